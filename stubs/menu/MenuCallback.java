package menu;

// Stand-in for the callback of a menu presenter.
public interface MenuCallback {
    boolean onSubMenuOpened(MenuModel menu);

    void onMenuClosed(MenuModel menu, boolean allMenus);
}

package menu;

// Stand-in for a menu of the bundled menu library.
public interface MenuModel {
    MenuModel getRoot();

    void close(boolean allMenus);
}

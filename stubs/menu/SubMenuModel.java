package menu;

// Stand-in for a submenu: the item that opens it and the menu it belongs to.
public abstract class SubMenuModel implements MenuModel {
    public MenuEntry item;
    public MenuModel parent;
}

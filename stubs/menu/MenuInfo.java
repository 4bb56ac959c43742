package menu;

// Stand-in for one shown menu of a cascading popup.
public class MenuInfo {
    public MenuModel menu;
}

package widgets;

import menu.MenuCallback;
import menu.MenuModel;

// Stand-in for the action-menu presenter: its root menu and the callback it reports to.
public class OverflowPresenter {
    public MenuModel menu;
    public MenuCallback callback;
}

package menu;

import android.os.Handler;

import java.util.List;

// Stand-in for a cascading popup menu: its handler and the menus it shows (MenuInfo).
public class CascadingPopup {
    public Handler handler;
    public List shownMenus;
}

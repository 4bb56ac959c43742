package widgets;

import android.view.MenuItem;

import menu.MenuEntry;
import menu.MenuModel;

// Stand-in for the hover listener of a popup menu list.
public interface HoverListener {
    void onHoverEnter(MenuModel menu, MenuEntry item);

    void onHoverExit(MenuModel menu, MenuItem item);
}

package menu;

import android.view.MenuItem;

// Stand-in for an item of the bundled menu library.
public interface MenuEntry extends MenuItem {
}

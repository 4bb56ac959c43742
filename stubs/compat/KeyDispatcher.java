// Stand-in for the key-dispatching component interface of the bundled support library.
package compat;

import android.view.KeyEvent;

/**
 * A component that dispatches key events itself.
 */
public interface KeyDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);
}

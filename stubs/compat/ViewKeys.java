// Stand-in for the unhandled-key dispatch of the bundled support library (before API 28).
package compat;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.lantazo.R;

import java.util.ArrayList;

/**
 * Unhandled key dispatch before API 28.
 */
public final class ViewKeys {

    /** Offers the event to the unhandled-key listeners of the view, the last added first. */
    public static boolean dispatchUnhandledKey(View v, KeyEvent event) {
        ArrayList listeners = (ArrayList) v.getTag(R.id.tag_unhandled_key_listeners);
        for (int i = listeners == null ? -1 : listeners.size() - 1; i >= 0; i--) {
            if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i)).onUnhandledKeyEvent(v, event)) {
                return true;
            }
        }
        return false;
    }
}

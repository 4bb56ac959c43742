/*
 * Exposes one flag that is true on API level 27 or newer.
 */
package widget.autoscroll;

import android.os.Build;

public interface ApiLevelCheck {
	final boolean sdk27Plus = Build.VERSION.SDK_INT >= 27;
}

/*
 * Static one-line wrappers for the UI mode service lookup, a drawable's layout direction and
 * StaticLayout builder creation.
 */
package widget.autoscroll;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.app.UiModeManager;

public abstract class ViewCompatHelper {

    public static Object getUiModeService(Context context) {
        // The lookup is by class, so the result is the UiModeManager itself, typed as Object.
        return context.getSystemService(UiModeManager.class);
    }

    public static void applyLayoutDirection(Drawable drawable, int layoutDirection) {
        drawable.setLayoutDirection(layoutDirection);
    }

    /**
     * This lays out text from index 0 to 'end', with 'paint' and 'width'.
     */
    public static StaticLayout.Builder buildStaticLayout(CharSequence text, int end, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, end, paint, width);
    }

}

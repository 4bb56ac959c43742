package widget;

import android.graphics.Typeface;

// Stand-in for the callback of a font loaded from resources.
public interface FontCallback {
    void onFontLoaded(Typeface typeface);
}

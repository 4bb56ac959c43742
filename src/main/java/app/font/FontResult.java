package app.font;

import android.graphics.Typeface;

/**
 * Result code 0 means success; any other code reaches onTypefaceRequestFailed.
 */
public final class FontResult {
    public final int resultCode;
    public final Typeface typeface;

    public FontResult(Typeface typeface, int resultCode) {
        this.typeface = typeface;
        this.resultCode = resultCode;
    }
}

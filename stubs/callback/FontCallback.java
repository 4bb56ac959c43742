package callback;

import android.graphics.Typeface;

// Stand-in for the callback of a font request: the typeface, or a failure reason.
public interface FontCallback {
    void onLoaded(Typeface typeface);

    void onFailed(int reason);
}

package app.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;

import androidx.collection.SimpleArrayMap;
import androidx.core.provider.FontRequest;

/**
 * Stand-in for the font request worker: its lock, the dispatchers waiting per key, and the loaded
 * typefaces. No font provider is bundled, so every fetch fails with -1 (provider not found).
 */
final class FontFetcher {
    static final Object lock = new Object();
    static final SimpleArrayMap pending = new SimpleArrayMap();
    static final LruCache<String, Typeface> cache = new LruCache<>(16);

    static FontResult fetchFont(Context context, FontRequest request, int style) {
        return new FontResult(null, -1);
    }
}

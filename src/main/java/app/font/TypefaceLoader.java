/*
 * Fetches a font through FontFetcher.fetchFont, stores any non-null typeface in FontFetcher.cache
 * under the given key, and then returns the FontResult, so the cache is filled before any caller
 * sees the result.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.Callable;

import androidx.core.provider.FontRequest;

public final class TypefaceLoader implements Callable {
    public final Context context;
    public final FontRequest request;
    public final int style;
    public final String key;

    public TypefaceLoader(Context context, FontRequest request, int style, String key) {
        this.context = context;
        this.request = request;
        this.style = style;
        this.key = key;
    }

    @Override
    public Object call() {
        FontResult result = FontFetcher.fetchFont(context, request, style);

        // A failed fetch returns its FontResult without touching the cache.
        if (result.typeface != null) {
            FontFetcher.cache.put(key, result.typeface);
        }
        return result;
    }
}

/*
 * Holds one font's URI, ttcIndex, weight, italic flag and result code; the constructor throws
 * NullPointerException for a null URI through uri.getClass().
 */
package app.font;

import android.net.Uri;

public final class FontInfo {
    public final boolean italic;
    public final int resultCode;
    public final int ttcIndex;
    public final Uri uri;
    public final int weight;

    public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
        uri.getClass();
        this.uri = uri;
        this.ttcIndex = ttcIndex;
        this.weight = weight;
        this.italic = italic;
        this.resultCode = resultCode;
    }
}

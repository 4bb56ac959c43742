/*
 * Forwards the CSV import's reads and existence checks unchanged to SecureFileStore.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The CSV imports' names for SecureFileStore.readStreamLines and fileExists.
 */
public final class FileUtils {
    /**
     * A given uri wins over the asset; failures give an empty list.
     */
    public static ArrayList<String> readLines(Context c, String assetName, Uri uri) {
        return SecureFileStore.readStreamLines(c, assetName, uri);
    }

    public static boolean exists(String path) { return SecureFileStore.fileExists(path); }
}

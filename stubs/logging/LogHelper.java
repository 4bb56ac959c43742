package logging;

import android.util.Log;

// Stand-in for the log helper of the bundled library.
public final class LogHelper {
    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}

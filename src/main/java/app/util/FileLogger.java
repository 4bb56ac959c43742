/*
 * Sends every message to the Android log at its priority and, between a successful open() and the
 * next close(), also appends it with a timestamp to a file in the temp folder. All the logging
 * names funnel into the one synchronized log method, which shares the class lock, the writer and
 * the writeEnabled flag with open, close and deleteLogs, so file lines never interleave with each
 * other or with closing. Messages logged before open or after close reach only the Android log.
 */
package app.util;

import android.util.Log;

import app.ledger.AppInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Tagged log lines go to android.util.Log and, while file logging is open, are also appended to
 * the log file AppInfo.tempDir/logFileName.
 */
public final class FileLogger {
    /**
     * All three names hold the same text, so code may use any of them as this class's own tag.
     */
    public static final String TAG = "FileLogger", logTag = TAG, prefix = TAG;
    public static final String logFileName = "debug.log";
    /**
     * True only between a successful open and the next close; log reads it under the class lock
     * before touching out.
     */
    public static boolean writeEnabled;
    private static Writer out;

    // Tags are built in static initializers, so this does no I/O: "a.b.Foo" gives "Foo".
    public static String simpleClassName(String className) {
        // With no dot, lastIndexOf gives -1, so the index becomes 0 and the whole name is
        // returned.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static String shortName(String className) { return simpleClassName(className); }
    public static String createTag(String className) { return simpleClassName(className); }
    public static String getTag(String className) { return simpleClassName(className); }
    public static String simpleName(String className) { return simpleClassName(className); }
    public static String getSimpleClassName(String className) { return simpleClassName(className); }
    public static String abbrClassName(String className) { return simpleClassName(className); }

    public static void debug(String tag, String msg) { log(Log.DEBUG, tag, msg); }
    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg); }
    public static void v(String tag, String msg) { log(Log.VERBOSE, tag, msg); }
    public static void error(String tag, String msg) { log(Log.ERROR, tag, msg); }
    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg); }
    public static void logmsg(String text) { log(Log.DEBUG, TAG, text); }

    public static void debugWithException(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void errorWithException(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(t));
    }

    public static void logException(String tag, String msg, Throwable t) { errorWithException(tag, msg, t); }

    private static synchronized void log(int priority, String tag, String msg) {
        // Concatenating with an empty string turns a null message into the text null.
        Log.println(priority, tag, "" + msg);
        if (writeEnabled) {
            try {
                // %tF and %<tT format the same millisecond value, as an ISO date and then as time
                // of day.
                out.write(String.format("%tF %<tT %s %s\n", System.currentTimeMillis(), tag, msg));
                out.flush();
            } catch (IOException ex) {
                Log.e(TAG, "write failed", ex);
            }
        }
    }

    public static synchronized void open() {
        try {
            // Opened in append mode, so earlier sessions' lines stay until deleteLogs removes the
            // file; if creating the writer throws, writeEnabled stays false.
            out = new FileWriter(new File(AppInfo.tempDir, logFileName), true);
            writeEnabled = true;
        } catch (IOException ex) {
            Log.e(TAG, "open failed", ex);
        }
    }

    public static synchronized void close() {
        if (writeEnabled) {
            // Cleared before closing, so later log calls stop writing even if close throws.
            writeEnabled = false;
            try {
                out.close();
            } catch (IOException ex) {
                Log.e(TAG, "close failed", ex);
            }
        }
    }

    // Startup clears the previous session's log, unless logging to it is open.
    public static synchronized void deleteLogs() {
        if (!writeEnabled) new File(AppInfo.tempDir, logFileName).delete();
    }
}

package androidx.fragment.app;

import app.util.FileLogger;

/**
 * String-building and logging helpers: tags are built by appending to a StringBuilder.
 */
public final class k_2 {
    public static String c(int n, String prefix) { return prefix + n; }

    public static String d(String a, String b) { return a + b; }

    public static String e(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }

    /** Builds the tag a + b, logs msg under it and returns it. */
    public static String f(StringBuilder sb, String a, String b, String msg) {
        String tag = e(sb, a, b);
        FileLogger.debug(tag, msg);
        return tag;
    }

    public static void j(StringBuilder sb, String a, String b, String msg) { f(sb, a, b, msg); }

    public static void g(int n, String label, String tag) { FileLogger.debug(tag, label + n); }

    public static void h(String label, String value, String tag) { FileLogger.debug(tag, label + value); }

    public static void i(StringBuilder sb, String s, String tag) { FileLogger.debug(tag, sb.append(s).toString()); }
}

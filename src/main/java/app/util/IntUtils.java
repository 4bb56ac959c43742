package app.util;

import java.util.Locale;

/**
 * Lenient int parsing and the zero-padded forms used as record keys.
 */
public final class IntUtils {
    public static final String TAG = "IntUtils", logTag = TAG, format = "%0";

    /** Returns dflt for null or text that is not an int; surrounding blanks are ignored. */
    public static int parseIntOr(int dflt, String s) {
        try {
            // A leading "+" is accepted; null throws NullPointerException, which is caught below
            // along with the format errors.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    public static int toInt(int dflt, String s) { return parseIntOr(dflt, s); }

    public static String intToStr(int i) { return String.valueOf(i); }

    private static String pad(int i, int width) {
        // This builds "%03d" for width 3, so 7 gives "007" and -5 gives "-05"; wider values are
        // not cut, so 1234 stays "1234". Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, format + width + "d", i);
    }

    public static String zeroPad2(int i) { return pad(i, 2); }
    public static String zeroPad3(int i) { return pad(i, 3); }
    public static String zeroPad4(int i) { return pad(i, 4); }
    public static String zeroPad5(int i) { return pad(i, 5); }
    public static String zeroPad6(int i) { return pad(i, 6); }

    /** Theme and settings keys are three digits, as zeroPad3. */
    public static String toKey(int i) { return pad(i, 3); }
    public static String format(int i) { return pad(i, 3); }

    /** Voucher keys are five digits, as zeroPad5. */
    public static String toPaddedKey(int i) { return pad(i, 5); }
}

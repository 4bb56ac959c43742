package app.util;

import app.ui.StringResources;

/**
 * Flags are stored as "1" and "0".
 */
public final class BooleanUtils {
    public static String toDbString(boolean b) { return b ? "1" : "0"; }

    /**
     * Same "1"/"0" text as toDbString; the result is a String, not a char.
     */
    public static String toDbChar(boolean b) { return toDbString(b); }

    /** Only "1" is true; "0", "-", "" and null are false. */
    public static boolean parseBoolean(String s) { return "1".equals(s); }

    /**
     * Text comes from the "yes" and "no" string resources, so it follows the language.
     */
    public static String toYesNo(boolean b) { return StringResources.getString(b ? "yes" : "no"); }
}

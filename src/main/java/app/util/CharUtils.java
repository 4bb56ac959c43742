package app.util;

public final class CharUtils {
    /** First character of s, or dflt when s is empty. */
    public static char parseChar(String s, char dflt) {
        // Only the first character counts: "abc" gives 'a'; null throws.
        return s.isEmpty() ? dflt : s.charAt(0);
    }
}

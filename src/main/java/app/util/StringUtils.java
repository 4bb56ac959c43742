package app.util;

import app.ledger.CompanyManager;

import java.util.Arrays;
import java.util.regex.Pattern;

public final class StringUtils {
    public static final String TAG = "StringUtils";

    /**
     * Makes free text safe inside a data line and a CSV line: the field and CSV delimiters
     * | ; , : ~ become their full-width forms and line breaks become blanks. Applying it twice
     * changes nothing more.
     */
    public static String toFullWidthSymbols(String s) {
        StringBuilder sb = new StringBuilder(s);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // 0xFEE0 is the offset from ASCII to the full-width forms: '|' U+007C becomes U+FF5C.
            if ("|;,:~".indexOf(c) >= 0) sb.setCharAt(i, (char) (c + 0xFEE0));
            else if (c == '\n' || c == '\r') sb.setCharAt(i, ' ');
        }
        return sb.toString();
    }

    public static String normalize(String s) { return toFullWidthSymbols(s); }

    public static String clean(String s) { return toFullWidthSymbols(s); }

    /** Stored values are shown as they are. */
    public static String toDisplayText(String s) { return s; }

    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    public static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }

    public static boolean isNotBlank(String s) { return !isBlank(s); }

    public static String capitalize(String s) {
        // Only the first character changes; null throws.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String[] concatArrays(String[] a, String[] b) {
        // The elements of a come first, then those of b.
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Splits on sep taken literally; trailing empty fields are kept. */
    public static String[] splitLiteral(String s, String sep) { return s.split(Pattern.quote(sep), -1); }

    /**
     * regex is a regular expression; limit -1 keeps trailing empty fields, so "a;b;" gives "a",
     * "b", "".
     */
    public static String[] splitIt(String regex, String s) { return s.split(regex, -1); }

    /** Splits a CSV line on the delimiter of the settings, which exports use too. */
    public static String[] splitCsv(String line) { return splitLiteral(line, CompanyManager.settings.delimiter); }

    public static String[] splitByDelimiter(String line) { return splitCsv(line); }

    /**
     * Signs and decimal points go too: "-12.5" becomes "125".
     */
    public static String stripNonNumeric(String s) { return s.replaceAll("\\D", ""); }

    /** Keeps digits, the minus sign and the characters that can separate decimals or groups. */
    public static String stripNonAmount(String s) { return s.replaceAll("[^-0-9.,\u2019 _#]", ""); }
}

package app.util;

import app.ledger.Company;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts are longs in minor units: with 2 decimals, 123456 is 1234.56 of the company's money.
 */
public final class MoneyUtils {
    /** Grouped, with the company's separators, for views and reports. */
    public static String formatGrouped(Company c, long v) { return c.getFormattedMoney(v); }

    /** Ungrouped with the company's decimal separator, for CSV; parseAmount reads it back. */
    public static String formatDisplay(Company c, long v) {
        // valueOf(v, decimals) places the point: -5 with 2 decimals is "-0.05", and 123456 with
        // ',' as separator is "1234,56".
        return BigDecimal.valueOf(v, c.decimalCount).toPlainString().replace('.', c.decimalSeparator);
    }

    /** The minor units as stored in a data line; 0 if they do not parse. */
    public static long parseMoney(String s) {
        try {
            // Only whole minor units count: "12.34" is no stored amount and gives 0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long parse(String s) { return parseMoney(s); }

    /**
     * Reads text written with the company's separators, grouped or not: group separators are
     * dropped and the decimal separator marks the decimals. Returns {0, minor units}, or
     * {1, 0} for text that is not an amount.
     */
    public static long[] parseViewAmount(Company c, String s) {
        try {
            // Group separators go first, then the decimal one becomes '.', as BigDecimal needs.
            String t = s.replace(String.valueOf(c.groupSeparator), "").replace(c.decimalSeparator, '.').trim();
            // Extra decimals round half up: with 2 decimals and ',' as decimal separator, "1,005"
            // gives 101. longValueExact rejects values past the long range.
            return new long[] {0, new BigDecimal(t).movePointRight(c.decimalCount)
                    .setScale(0, RoundingMode.HALF_UP).longValueExact()};
        } catch (ArithmeticException | NumberFormatException e) {
            return new long[] {1, 0};
        }
    }

    /**
     * Drops the flag, so invalid text and zero both give 0.
     */
    public static long parseViewMoney(Company c, String s) { return parseViewAmount(c, s)[1]; }

    public static long parseAmount(Company c, String s) { return parseViewAmount(c, s)[1]; }

    public static long fromCsv(Company c, String s) { return parseAmount(c, s); }
}

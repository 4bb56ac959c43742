package app.util;

import app.ledger.Company;
import app.ledger.CompanyManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates are shown as yyyy-MM-dd and stored in data lines as yyyyMMdd; both parsers take both forms.
 */
public final class DateUtils {
    public static final String format = "yyyy-MM-dd";
    /**
     * One shared SimpleDateFormat, which keeps state while parsing; parseDate locks on the
     * formatter it is given.
     */
    public static final DateFormat isoFormat = new SimpleDateFormat(format, Locale.ROOT);
    /**
     * All three names are the same object, so locking any of them locks the others.
     */
    public static final DateFormat dateFormat = isoFormat, csvDateFormat = isoFormat;
    /** Backup names: no '/', and they sort in time order. */
    public static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);

    // A new formatter per call, since these run on worker threads too.
    private static String fmt(String pattern, Date d) {
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }

    public static String formatIso(Date d) { return fmt(format, d); }

    public static String formatCompact(Date d) { return fmt("yyyyMMdd", d); }

    /** Non-digits are dropped first, so "2024-03-05" reads as "20240305"; null if it does not parse. */
    public static Date parseCompactDate(String s) {
        try {
            // Parsing is lenient: a month 13 rolls into the next year. A null s throws instead of
            // giving null.
            return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(s.replaceAll("\\D", ""));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Text that f does not read is tried in the compact form; null if neither reads it. */
    public static Date parseDate(String s, DateFormat f) {
        try {
            // A shared instance such as isoFormat is locked for the whole parse, since DateFormat
            // keeps state while parsing.
            synchronized (f) {
                return f.parse(s);
            }
        } catch (ParseException e) {
            return parseCompactDate(s);
        }
    }

    public static Date parse(String s, DateFormat f) { return parseDate(s, f); }

    /** In the active company's order, separator and year length, e.g. "05.03.24". */
    public static String formatByOrder(Date d) {
        Company c = CompanyManager.activeCompany;
        StringBuilder sb = new StringBuilder();
        // Any letter other than 'y' or 'm' prints the day; a separator goes only between parts.
        for (char k : c.dateOrder.toCharArray()) {
            if (sb.length() > 0) sb.append(c.dateSeparator);
            // A null date gives empty parts but keeps the separators.
            sb.append(fmt(k == 'y' ? (c.dateYearLength == 2 ? "yy" : "yyyy") : k == 'm' ? "MM" : "dd", d));
        }
        return sb.toString();
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    /** month is 1-based; out-of-range month or day values roll over as in Calendar. */
    public static Date buildDate(int year, int month, int day) {
        // Midnight in the default time zone; month 13 of one year is January of the next.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    public static int getCurrentYear() { return getYear(new Date()); }

    public static int getYear(Date d) { return cal(d).get(Calendar.YEAR); }

    /**
     * Calendar months are 0-based, hence the +1.
     */
    public static int getMonth(Date d) { return cal(d).get(Calendar.MONTH) + 1; }

    /**
     * Year 2024, month 3 gives 202403, so these values sort in time order.
     */
    public static int getYearMonth(Date d) { return getYear(d) * 100 + getMonth(d); }

    public static Date getStartOfYear(Date d) { return buildDate(getYear(d), 1, 1); }

    /**
     * Midnight at the start of 31 December, not its last moment.
     */
    public static Date getEndOfYear(Date d) { return buildDate(getYear(d), 12, 31); }

    private static Date set(Date d, int field, int value) {
        Calendar c = cal(d);
        // Calendar is lenient: setting year 2023 on 29 February gives 1 March. The time of day of
        // d is kept.
        c.set(field, value);
        return c.getTime();
    }

    public static Date withYear(Date d, int year) { return set(d, Calendar.YEAR, year); }

    public static Date firstDayOfMonth(Date d) { return set(d, Calendar.DAY_OF_MONTH, 1); }

    public static Date lastDayOfMonth(Date d) {
        // The time of day of d is kept; for February 2024 the maximum is 29.
        return set(d, Calendar.DAY_OF_MONTH, cal(d).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public static Date endOfMonth(Date d) { return lastDayOfMonth(d); }

    private static Date add(Date d, int field, int amount) {
        Calendar c = cal(d);
        // add clamps the day: 31 January plus one month is the last day of February.
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDays(Date d, int days) { return add(d, Calendar.DATE, days); }

    public static Date addMonths(Date d, int months) { return add(d, Calendar.MONTH, months); }

    /** Whole days from then to now. */
    public static int daysBetween(Date now, Date then) { return (int) getDateDiff(now, then); }

    public static long getDateDiff(Date now, Date then) {
        // Integer division truncates toward zero: 36 hours gives 1, minus 36 hours gives -1, and
        // 23 hours gives 0.
        return (now.getTime() - then.getTime()) / 86400000L;
    }

    public static long getDifferenceInMinutes(Date now, Date then) {
        return (now.getTime() - then.getTime()) / 60000L;
    }
}

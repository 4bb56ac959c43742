package app.ui;

import java.util.Date;

/**
 * Callback of a date picker dialog: the title, the initial date, the allowed range and how many
 * dates are still to be picked.
 */
public abstract class DateFieldBase {

    public final String title;
    public final Date date;
    public final Date minDate;
    public final Date maxDate;
    public int remaining;
    /** The picked date as an ISO string. */
    public String value;

    /**
     * remaining comes before the range here, unlike the field order. value is not set and starts
     * null.
     */
    public DateFieldBase(String title, Date date, int remaining, Date minDate, Date maxDate) {
        this.title = title;
        this.date = date;
        this.remaining = remaining;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /** Called with the picked date as an ISO string. */
    public abstract void onPicked(String iso);
}

/*
 * Receives the date chosen in an Android date picker for a DateFieldBase and stores it in the
 * field as an ISO-formatted string. If the field needs only this one date, its onPicked runs at
 * once; otherwise a DatePickedTask for the next date opens in a new dialog.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.util.DateUtils;
import app.util.FileLogger;
import com.lantazo.activity.BaseDataActivity;

import java.util.Calendar;
import java.util.Date;

public final class DateSetHandler implements DatePickerDialog.OnDateSetListener {

    public final DateFieldBase owner;
    public final BaseDataActivity activity;
    public final String reportTag;

    public DateSetHandler(DateFieldBase owner, String reportTag, BaseDataActivity activity) {
        this.owner = owner;
        this.reportTag = reportTag;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        // Month m is zero-based as Calendar expects; the time is set to one second past midnight.
        cal.set(y, m, d, 0, 0, 1);
        Date date = cal.getTime();
        DateFieldBase dfb = this.owner;
        String picked = DateUtils.formatIso(date);
        dfb.value = picked;
        if (dfb.remaining == 1) {
            dfb.onPicked(picked);
        } else {
            FileLogger.debug(this.reportTag, "onDateSet: second date");
            DateFieldBase field = this.owner;
            // The pre-decrement also lowers the owner's own remaining count, e.g. 2 becomes 1 for
            // both the owner and the new task.
            DatePickedTask secondField = new DatePickedTask(this, field.title, new Date(), --field.remaining, field.minDate, field.maxDate);
            DialogUtil.showDateDialog(this.activity, secondField);
        }
    }
}

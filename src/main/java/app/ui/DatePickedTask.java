/*
 * Date field for a further picked date: when picked, it calls onPicked on the first field with
 * that field's stored value, and the picked string goes unused.
 */
package app.ui;

import java.util.Date;

public final class DatePickedTask extends DateFieldBase {
    public final DateSetHandler owner;

    public DatePickedTask(DateSetHandler owner, String rptTag, Date date, int pending, Date lower, Date upper) {
        super(rptTag, date, pending, lower, upper);
        this.owner = owner;
    }

    @Override
    public final void onPicked(String picked) {
        DateSetHandler dsh = this.owner;
        DateFieldBase dfb = dsh.owner;
        dfb.onPicked(dfb.value);
    }
}

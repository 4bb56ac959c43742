/*
 * Handles a date picked in a report field: it writes the date to a click field chosen by mode,
 * then repairs the settings if the new value leaves them inconsistent. Modes 0 and 1 write fields
 * 1 and 2, then keep endDate on or after startDate. Other modes write field 12 or 13, then apply
 * the cty default when isCtyOk rejects the settings. modelToView runs only after such a repair.
 */
package app.ui;

import com.lantazo.activity.ActivityReport;
import com.lantazo.activity.BaseDataActivity;

import app.ledger.ReportSettings;
import app.util.DateUtils;

import java.util.Date;

public final class ReportCallback extends DateFieldBase {
    public final int mode;
    public final ActivityReport report;
    public final ReportSettings state;

    public ReportCallback(ActivityReport report, String tag, Date curDate, Date minDate, Date maxDate, ReportSettings state, int mode) {
        super(tag, curDate, 1, minDate, maxDate);
        this.mode = mode;
        this.report = report;
        this.state = state;
    }

    @Override
    public final void onPicked(String result) {
        BaseDataActivity activity;
        ReportSettings settings;
        switch (this.mode) {
            case 0:
                activity = this.report;
                activity.setClickValue(1, result);
                settings = this.state;
                // When endDate < startDate, the end is rebuilt from the new start. In mode 1 the
                // opposite happens: the start is rebuilt from the new end.
                if (settings.endDate.compareTo(settings.startDate) < 0) {
                    settings.endDate = DateUtils.lastDayOfMonth(settings.startDate);
                    activity.modelToView();
                    return;
                }
                return;
            case 1:
                activity = this.report;
                activity.setClickValue(2, result);
                settings = this.state;
                if (settings.endDate.compareTo(settings.startDate) < 0) {
                    settings.startDate = DateUtils.firstDayOfMonth(settings.endDate);
                    activity.modelToView();
                    return;
                }
                return;
            case 2:
                activity = this.report;
                activity.setClickValue(12, result);
                settings = this.state;
                // isCtyOk checks the whole settings object, so a value picked in either field 12
                // or field 13 can trigger the same reset.
                if (!ActivityReport.isCtyOk(settings)) {
                    ActivityReport.setCtyDefaultOn(settings);
                    activity.modelToView();
                    return;
                }
                return;
            default:
                activity = this.report;
                activity.setClickValue(13, result);
                settings = this.state;
                if (!ActivityReport.isCtyOk(settings)) {
                    ActivityReport.setCtyDefaultOn(settings);
                    activity.modelToView();
                    return;
                }
                return;
        }
    }
}

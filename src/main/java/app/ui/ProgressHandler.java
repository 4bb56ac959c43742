/*
 * Writes a picked value into one of the report's click fields, chosen by mode. Mode 0 sets field
 * 3, mode 1 sets field 6 and then refreshes field 9 with the settings' maximum row count, and any
 * other mode sets field 9.
 */
package app.ui;

import com.lantazo.activity.ActivityReport;

import app.ledger.ReportSettings;

public final class ProgressHandler extends KeyDispatchCallback {
    public final int mode;
    public final ActivityReport report;

    public ProgressHandler(ActivityReport report, int i) {
        this.mode = i;
        this.report = report;
    }

    @Override
    public final void onValue(int progress) {
        ActivityReport report;
        switch (this.mode) {
            case 0:
                report = this.report;
                report.setClickValue(3, String.valueOf(progress));
                return;
            case 1:
                ReportSettings settings = (ReportSettings) this.report.currentData;
                ActivityReport report2 = this.report;
                report2.setClickValue(6, String.valueOf(progress));
                // getMaxRows is read from the report's current settings only after field 6 has
                // been set.
                report2.setClickValue(9, String.valueOf(settings.getMaxRows()));
                return;
            default:
                report = this.report;
                report.setClickValue(9, String.valueOf(progress));
                return;
        }
    }
}

/*
 * Base for report screens with a collapsible navigation bar; subclasses supply the data reload and
 * the row jumps. onCreate takes a session id from TaskRegistry that onDestroy clears. When the
 * layout holds the bar, onCreate keeps and styles its step buttons. The View-taking methods are
 * click handlers: the step buttons call moveRange, which shifts the report period and reloads it
 * on a worker thread. updateNaviButtons shows those buttons only while a step stays inside the
 * fiscal year. With a visible bar, model must be assigned before onCreate reaches
 * updateNaviButtons, since that method reads it.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.R;
import com.lantazo.activity.BaseDataActivity;

import app.base.BaseActivity;
import app.ledger.CompanyManager;
import app.ledger.ReportSettings;
import app.ledger.VoucherSet;
import app.report.ReportBase;
import app.report.ReportTask;
import app.util.CallbackRunnable;
import app.util.DateUtils;
import app.util.FileLogger;

public abstract class NaviBarActivity extends BaseActivity {
    public static final String TAG = FileLogger.getTag(NaviBarActivity.class.getName());
    /**
     * Taken from TaskRegistry.newPasser in onCreate and released in onDestroy.
     */
    public int sessionId;
    public String helpPage;
    /**
     * Report shown by the screen; its settings hold the date range that moveRange shifts and
     * updateNaviButtons checks.
     */
    public ReportBase model;
    public View naviBar;
    public Button prevButton;
    public Button nextButton;
    /**
     * Bound to the looper of the thread running onCreate, the main thread.
     */
    public Handler handler;

    public abstract void refreshData();
    public abstract void goToPosition(int position);

    /**
     * event handler from navibar
     * @param v clicked view
     */
    public void top(View v) {
        goToPosition(0);
    }

    public void bottom(View v) {
        // Jumps to the last row; model must be a ReportTask here or the cast fails.
        int position = ((ReportTask) model).getRows().size() - 1;
        goToPosition(position);
    }

    public void back(View v) {
        onBackPressed();
    }

    public void expand(View v) {
        FileLogger.debug(TAG + "/expand", "x");
        ImageView iv = findViewById(R.id.rvab_expand);
        // After the toggle the buttons are recomputed, because updateNaviButtons does nothing
        // while the bar is hidden.
        if (naviBar.getVisibility() == View.VISIBLE) {
            naviBar.setVisibility(View.GONE);
            iv.setImageResource(R.drawable.ic_expand_more_white_24dp);
        }
        else {
            naviBar.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.ic_expand_less_white_24dp);
        }
        updateNaviButtons();
    }

    public void help(View v) {
        BaseDataActivity.openHelp(this, helpPage);
    }

    public void mbwd(View v) {
        moveRange(-1);
    }

    public void mfwd(View v) {
        moveRange(1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        String logTag = TAG + "/onCreate";
        super.onCreate(bundle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        handler = new Handler();
        sessionId = TaskRegistry.newPasser();
        // naviBar stays null when the layout has no bar at this point, and updateNaviButtons must
        // then not be called.
        if ((naviBar = findViewById(R.id.rvab_navibar)) != null) {
            FileLogger.debug(logTag, "navibar found");
            prevButton = naviBar.findViewById(R.id.rn_mbwd);
            nextButton = naviBar.findViewById(R.id.rn_mfwd);
            ColorTheme.tintIcons(this, R.id.rvab_back, R.id.rvab_expand);
            ColorTheme.styleJumpButtons(this, R.id.rn_top, R.id.rn_bottom);
            ColorTheme.styleStepButtons(this, 0, R.id.rn_mbwd, R.id.rn_mfwd);
            updateNaviButtons();
        }
        else {
            FileLogger.debug(logTag, "no navibar");
        }
        FileLogger.debug(logTag, "new");
    }

    @Override
    public final void onDestroy() {
        FileLogger.debug(TAG + "/onDestroy", "x");
        TaskRegistry.clearPasser(sessionId);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        FileLogger.debug(TAG + "/onPause", "x");
        super.onPause();
    }

    @Override
    public final void onResume() {
        FileLogger.debug(TAG + "/onResume", "x");
        super.onResume();
    }

    @Override
    public final void onStart() {
        FileLogger.debug(TAG + "/onStart", "x");
        super.onStart();
    }

    @Override
    public final void onStop() {
        FileLogger.debug(TAG + "/onStop", "x");
        super.onStop();
    }

    /**
     * Shifts both ends of the range by delta months, then starts CompanyTask on a background thread;
     * this method returns before the reload finishes.
     */
    public final void moveRange(int delta) {
        // Take delta 1 and a period from the 10th of one month to the 20th of the next: both ends
        // move one month later. A ledger report is then widened to the first day of its start
        // month and the last day of its end month.
        ReportSettings rs = model.settings;
        rs.startDate = DateUtils.addMonths(rs.startDate, delta);
        rs.endDate = DateUtils.addMonths(rs.endDate, delta);
        String logTag = TAG + "/setRangeToMonth";
        if (rs.isLedgerType()) {
            rs.startDate = DateUtils.firstDayOfMonth(rs.startDate);
            rs.endDate = DateUtils.lastDayOfMonth(rs.endDate);
        }
        FileLogger.debug(logTag, "rsdate="+DateUtils.formatIso(rs.startDate)+" redate="+DateUtils.formatIso(rs.endDate));
        String xwdTag = TAG + "/xwd";
        FileLogger.debug(xwdTag, "xwd: start");
        // The step buttons are not updated here, and the refreshed report must not be read right
        // after the call.
        CompanyTask task = new CompanyTask(this, xwdTag, 4);
        Thread thread = new Thread(new CallbackRunnable(task));
        thread.start();
    }

    public final void updateTitle() {
        String logTag = TAG + "/setTitle";
        FileLogger.debug(logTag, "x");
        ReportSettings rs = model.settings;
        View reportView = findViewById(R.id.rvab_reportview);
        // Both bars are optional, and each missing view is skipped.
        if (reportView != null) {
            reportView.setBackgroundColor(ColorTheme.barColor);
            FileLogger.debug(logTag, "setBbar: bar found");
            TextView titleView = reportView.findViewById(R.id.rvab_title);
            if (titleView != null) {
                String title = rs.buildTitle(1);
                titleView.setText(title);
                titleView.setTextColor(ColorTheme.barTextColor);
                // long titles and special view modes get a smaller font
                if (title.length() > 30 || rs.noteLines != 0) {
                    titleView.setTextSize(14.0F);
                }
            }
        }
        View naviBarView = findViewById(R.id.rvab_navibar);
        if (naviBarView != null) {
            naviBarView.setBackgroundColor(ColorTheme.naviBarColor);
        }
    }

    public final void updateNaviButtons() {
        // Needs a non-null naviBar; while the bar is hidden, the buttons keep their last
        // visibility.
        if (naviBar.getVisibility() == View.VISIBLE) {
            VoucherSet voucherSet = model.voucherSet;
            if (voucherSet == null) {
                // Uses the active company's journal for the fiscal-year bounds when the report has
                // no voucher set of its own.
                voucherSet = CompanyManager.activeCompany.journal;
            }
            // calculate visiblity
            int fyStart = DateUtils.getYearMonth(voucherSet.getFYStart());
            int fyEnd = DateUtils.getYearMonth(voucherSet.getFYEnd());
            ReportSettings rs = model.settings;
            int start = DateUtils.getYearMonth(rs.startDate);
            int end = DateUtils.getYearMonth(rs.endDate);
            boolean lgrtype = rs.isLedgerType();
            // Bounds are compared as year-month numbers. A ledger report may step back while its
            // first month is after the fiscal start, and other reports while their last month is.
            // Any report steps forward only while its last month is before the fiscal end, so a
            // range ending in the final fiscal month hides the next button.
            boolean mbwd = lgrtype ? start > fyStart : end > fyStart;
            boolean mfwd = end < fyEnd;
            if (prevButton != null) {
                prevButton.setVisibility(mbwd ? View.VISIBLE : View.GONE);
            }
            if (nextButton != null) {
                nextButton.setVisibility(mfwd ? View.VISIBLE : View.GONE);
            }
        }
    }

}

/*
 * Holds the views of one trial-balance row, styles them once on creation, and turns a click on an
 * account row into a statement screen. The click copies stored report settings, sets their dates
 * from the trial balance, and loads the account into a StatementReport. The report is then
 * registered in TaskRegistry, and its view class is started with the returned key as an extra.
 * Total rows have no account, and clicking them does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ledger.CompanyManager;
import app.ledger.DataStore;
import app.ledger.LedgerEntry;
import app.ledger.ReportSettings;
import app.report.ReportBase;
import app.report.ReportRowBase;
import app.report.ReportTask;
import app.report.StatementReport;
import app.report.TrialBalanceRow;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.MoneyUtils;

import com.lantazo.R;
import com.lantazo.activity.ActivityReportTbalance;

import java.util.ArrayList;

public final class ReportTbalanceHolder extends app.list.RowViewHolder implements View.OnClickListener {

    public final TextView anum;
    public final TextView debit;
    public final TextView credit;
    public final TextView balance;
    public final View sline;
    public final View eline;
    public final LinearLayout header;
    public final LinearLayout account;

    public final ReportTbalanceAdapter adapter;


    public ReportTbalanceHolder(ReportTbalanceAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        header = (LinearLayout) view.findViewById(R.id.rt_header);
        account = (LinearLayout) view.findViewById(R.id.rt_account);
        anum = (TextView) view.findViewById(R.id.rt_anum);
        debit = (TextView) view.findViewById(R.id.rt_debit);
        credit = (TextView) view.findViewById(R.id.rt_credit);
        balance = (TextView) view.findViewById(R.id.rt_balance);
        sline = view.findViewById(R.id.rt_sline);
        eline = view.findViewById(R.id.rt_eline);

        // The whole row view is the click target.
        view.setOnClickListener(this);

        ColorTheme.applyTextStyle(anum, debit, credit, balance);
        ColorTheme.applyHeaderStyle(view, R.id.rt_haccount, R.id.rt_hdebit, R.id.rt_hcredit,
                R.id.rt_hbalance);
        ColorTheme.applyLineStyle(view, R.id.rt_sline, R.id.rt_hline, R.id.rt_eline);
    }

    @Override
    public final void onClick(View view) {

        ActivityReportTbalance activity = adapter.activity;

        // Clicks do nothing until the adapter's activity field is set.
        if (activity != null) {
            // The row is read by its position from the activity's adapter list.
            int pos = getPosition();
            String logTag = "com.lantazo.activity.ActivityReportTbalance/onItemClick";
            FileLogger.debug(logTag, "pos=" + pos);

            ReportRowBase row = (TrialBalanceRow) activity.adapter.items.get(pos);
            LedgerEntry le = row.account;

            ReportTask task = row.owner;

            if (le != null) {
                FileLogger.debug(logTag, "to Ledger");
                DataStore ds = CompanyManager.activeCompany.population;
                ReportSettings settings = ((ReportBase) task).settings;

                String key = IntUtils.zeroPad2(1);
                // The statement settings are a copy of the stored table entry under key "01", so
                // the changes below do not touch the stored object.
                ReportSettings settings2 = (ReportSettings) ds.store.getByKey(key).copy();
                // The statement spans from the trial balance's year start to its end date, with a
                // single note line of the account label and its formatted balance.
                settings2.startDate = settings.getYearStart();
                settings2.endDate = settings.endDate;
                settings2.noteLines = 1;

                String title = le.label + " " +
                        MoneyUtils.formatGrouped(CompanyManager.activeCompany, row.getBalance());
                settings2.note = title;

                StatementReport sr2 = new StatementReport(activity, settings2);
                sr2.format = 0;

                // The list is created on first use, and the account is appended to its own
                // secondaryList before loadAccount runs.
                if (le.secondaryList == null) {
                    le.secondaryList = new ArrayList<>();
                }
                le.secondaryList.add(le);

                sr2.loadAccount(task, le);

                String passkeyname = settings.getReportTypeName();
                // TaskRegistry.put stores the report under this screen's name, the report type
                // name and the session id, and returns a key; the new screen receives only that
                // key, under the extra name REPORT_TYPES[1].
                String passkey = TaskRegistry.put("com.lantazo.activity.ActivityReportTbalance",
                        passkeyname, activity.sessionId, sr2);

                Intent intent = new Intent(activity, sr2.getViewClass());
                String extrakey = ReportSettings.REPORT_TYPES[1];
                intent.putExtra(extrakey, passkey);

                FileLogger.debug(logTag, "passerkeyname=" + passkeyname +
                        " passkey=" + passkey + " extrakey=" + extrakey);
                activity.startActivity(intent);
            }
        }
    }
}

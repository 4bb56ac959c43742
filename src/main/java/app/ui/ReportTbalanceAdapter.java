/*
 * Binds trial-balance rows to list items. Rows of type 0 show account text, debit, credit and
 * balance. Other rows show the same figures under a sigma as totals, with an end line. A row with
 * index 0 also reveals the column header. The holder created here reads the adapter's activity
 * field for clicks, and the company used for amount formatting is taken from the first bound row's
 * report settings.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ledger.Company;
import app.report.ReportBase;
import app.report.ReportRowBase;
import app.report.TrialBalanceRow;
import app.util.FileLogger;
import app.util.MoneyUtils;

import com.lantazo.R;
import com.lantazo.activity.ActivityReportTbalance;

import java.util.ArrayList;
import java.util.List;

public final class ReportTbalanceAdapter extends app.list.RowAdapter {

    static {
        FileLogger.simpleClassName(ReportTbalanceAdapter.class.getName());
    }

    public final LayoutInflater inflater;
    /**
     * Each element is cast to TrialBalanceRow when bound, so every element must be one.
     */
    public final List items;
    public ActivityReportTbalance activity;

    /**
     * Filled from the first bound row's report settings and reused for every later row.
     */
    public Company company;

    public ReportTbalanceAdapter(ActivityReportTbalance activity, ArrayList list) {
        this.inflater = LayoutInflater.from(activity);
        this.items = list;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(app.list.RowViewHolder rawholder, int position) {

        ReportTbalanceHolder holder = (ReportTbalanceHolder)rawholder;
        View header = holder.header;
        ReportRowBase row = (TrialBalanceRow) this.items.get(position);

        if(this.company == null) {
            this.company = ((ReportBase)row.owner).settings.parent;
        }

        // Both branches set visibility because holders are recycled, and a reused view must hide a
        // header left from an index-0 row.
        if(row.index == 0) {
            holder.sline.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            header.setBackgroundColor(ColorTheme.headerBackground);
        }
        else {
            holder.sline.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        }

        LinearLayout account = holder.account;
        TextView anum = holder.anum;
        TextView debit = holder.debit;
        TextView credit = holder.credit;
        TextView balance = holder.balance;
        View eline = holder.eline;

        // Rows flagged at creation are highlighted; the else branch resets the background left on
        // a recycled view.
        if(row.toggledAtCreation) {
            account.setBackgroundColor(ColorTheme.highlightBackground);
        }
        else {
            account.setBackgroundColor(ColorTheme.plainBackground);
        }

        // Only type 0 rows carry an account label; any other type is shown as a total row with the
        // end line visible.
        if (row.type == 0) {
            anum.setText(row.account.text);
            // debit fills the debit column and credit the credit column; the balance comes
            // from getBalance.
            long n = row.debit;
            debit.setText(MoneyUtils.formatGrouped(company, n));
            long n2 = row.credit;
            credit.setText(MoneyUtils.formatGrouped(company, n2));
            n = row.getBalance();
            balance.setText(MoneyUtils.formatGrouped(company, n));
            eline.setVisibility(View.GONE);
        }
        else {
            anum.setText("\u03a3");
            long n = row.debit;
            debit.setText(MoneyUtils.formatGrouped(company, n));
            long n2 = row.credit;
            credit.setText(MoneyUtils.formatGrouped(company, n2));
            n = row.getBalance();
            balance.setText(MoneyUtils.formatGrouped(company, n));
            eline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final app.list.RowViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.item_report_tbalance, parent, false);
        ColorTheme.applyItemStyle(view);

        return new ReportTbalanceHolder(this, view);
    }
}

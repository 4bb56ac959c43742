package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.R;
import com.lantazo.activity.ActivityReportJournal;

import app.ledger.Company;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.report.ReportBase;
import app.report.ReportRowBase;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

import app.list.RowAdapter;
import app.list.RowViewHolder;

/**
 * Adapter for the journal report. <p>
 *
 * The report rows are of three different types:
 * a row representing the voucher metadata (number, date, note);
 * a row with the details for an entry in the voucher (account, debit, credit, note);
 * a row with the total of the debit and credit in the previous entry column.
 */
public final class JournalReportAdapter extends RowAdapter {

    // The log tag for this class is computed but not kept.
    static {
        FileLogger.simpleClassName(JournalReportAdapter.class.getName());
    }

    /** The activity where the report list is shown */
    public ActivityReportJournal activity;

    /** The list of row items in the report list */
    public final List items;

    /** Inflater for view items in the report list */
    public final LayoutInflater inflater;

    /** The company information used for formatting amounts */
    public Company company;

    /**
     * The activity argument is used only to obtain the inflater; the activity and company fields
     * stay null until the caller assigns them.
     */
    public JournalReportAdapter(ActivityReportJournal activity, ArrayList items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    /**
     * Gets the count of row items shown in the report list.
     *
     * @return the count of row items shown in the report list
     */
    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Transfers data to the row holder from the element at a given position in the data set.
     *
     * @param holder the row holder into which the data is transferred
     * @param position the position in the data set
     */
    @Override
    public final void onBindViewHolder(RowViewHolder holder, int position) {
        final JournalViewHolder h = (JournalViewHolder) holder;
        final TextView rdno = h.voucherId;
        final TextView rddate = h.voucherDate;
        final TextView rdnote = h.voucherNote;
        final TextView rnum = h.entryAccount;
        final TextView rdamount = h.entryDebit;
        final TextView rcamount = h.entryCredit;
        final TextView rtext = h.entryNote;
        final View rline = h.entryTopLine;
        final View rxline = h.entryLine;
        final View rvisible = h.header;
        final View rinvisible = h.entry;
        final ReportRowBase r = (ReportRowBase) this.items.get(position);
        // The company is taken lazily from the first bound row's report settings and then reused
        // for every later row, so all rows must belong to reports sharing one company.
        if (this.company == null) this.company = ((ReportBase) r.owner).settings.parent;
        boolean intensify = r.toggledAtCreation;
        // Type 0 is a voucher header, type 1 is a voucher entry, and any other type is treated as
        // a sum row.
        if (r.type == 0) {
            rvisible.setVisibility(View.VISIBLE);
            rinvisible.setVisibility(View.GONE);
            // The background depends on toggledAtCreation, which lets a row stay highlighted after
            // its holder is recycled.
            rvisible.setBackgroundColor(intensify ? ColorTheme.highlightRowColor : ColorTheme.rowColor);
            final Voucher v = r.voucher;
            rdno.setText(String.valueOf(v.voucherNo));
            rddate.setText(DateUtils.formatIso(v.date));
            rdnote.setText(v.note);
            // Both separator lines are hidden explicitly because a recycled holder may still show
            // them from an earlier sum row.
            rline.setVisibility(View.GONE);
            rxline.setVisibility(View.GONE);
        } else if (r.type == 1) {
            rvisible.setVisibility(View.GONE);
            rinvisible.setVisibility(View.VISIBLE);
            final VoucherEntry e = r.extra;
            rinvisible.setBackgroundColor(
                    intensify ? ColorTheme.highlightRowColor : ColorTheme.rowColor);
            rnum.setText(e.accountCode);
            rdamount.setText(
                    MoneyUtils.formatGrouped(this.company, e.debitAmount));
            rcamount.setText(
                    MoneyUtils.formatGrouped(this.company, e.creditAmount));
            rtext.setText(e.note);
            rline.setVisibility(View.GONE);
            rxline.setVisibility(View.GONE);
        } else { // sum row
            rvisible.setVisibility(View.GONE);
            rinvisible.setVisibility(View.VISIBLE);
            rinvisible.setBackgroundColor(intensify ? ColorTheme.highlightRowColor : ColorTheme.rowColor);
            rnum.setText("\u03a3");
            rdamount.setText(
                    MoneyUtils.formatGrouped(this.company, r.debit));
            rcamount.setText(
                    MoneyUtils.formatGrouped(this.company, r.credit));
            rtext.setText("");
            // Only sum rows show the two separator lines, which mark off the totals from the
            // entries above.
            rline.setVisibility(View.VISIBLE);
            rxline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a {@link JournalViewHolder} inflating the layout <i>item_report_journal.xml</i>.
     *
     * @param parent  the parent into which the inflated layout is inserted
     * @return the <i>row holder</i> for the view inflated from the layout item_report_journal.xml
     *
     * @see JournalViewHolder
     */
    @Override
    public final RowViewHolder onCreateViewHolder(ViewGroup parent) {
        View myView = this.inflater.inflate(R.layout.item_report_journal, parent, false);
        // The theme is applied once when the view is created, not on every bind.
        ColorTheme.styleItemView(myView);
        return new JournalViewHolder(this, myView);
    }
}

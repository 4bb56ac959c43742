/*
 * Binds StatementRow items to recycled ledger row holders, where each row's type picks one of
 * three layouts (opening, entry or closing) and the values written into it. onBindViewHolder casts
 * the item at a position, shows one layout through set_visible_rows, fills its text views, and
 * formats amounts with a company taken lazily from the first bound row. Since holders are reused,
 * branches also set the visibility of shared views such as the entry line and balance row.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.R;
import com.lantazo.activity.ActivityReportLedger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ledger.Company;
import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.report.ReportBase;
import app.report.StatementReport;
import app.report.StatementRow;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.MoneyUtils;
import app.util.StringUtils;

import app.list.RowAdapter;
import app.list.RowViewHolder;

/**
 * Adapter for the ledger report.
 */
public final class LedgerReportAdapter extends RowAdapter {

    /** The log tag for messages from this class */
    public static final String LOG_TAG =
            FileLogger.simpleClassName(LedgerReportAdapter.class.getName());

    /** The activity where the report list is shown */
    public ActivityReportLedger activity;

    /** The list of row items in the report list */
    public final List items;

    /** Inflater for view items in the report list */
    public final LayoutInflater inflater;

    /** The company information used for formatting amounts */
    public Company company;

    /**
     * Only the inflater is taken from the activity; the activity field is not assigned here, and
     * company stays null until the first bind fills it.
     */
    public LedgerReportAdapter(ActivityReportLedger activity, ArrayList items) {
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    /**
     * Hidden layouts use GONE so they take no space; a shown layout gets the highlight colour when
     * the row was toggled at creation, otherwise the normal row colour.
     */
    public static void set_visibility(StatementRow r, View row, boolean visible) {
        if (visible) {
            row.setVisibility(View.VISIBLE);
            row.setBackgroundColor(r.toggledAtCreation ? ColorTheme.highlightRowColor : ColorTheme.rowColor);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Each call in onBindViewHolder passes one true flag, so a bound row shows exactly one of the
     * three layouts and a recycled holder loses whatever layout it showed before.
     */
    public static void set_visible_rows(
            LedgerRowHolder holder, StatementRow r, boolean open, boolean entry, boolean close
    ) {
        set_visibility(r, holder.openRow, open);
        set_visibility(r,holder.entryRow, entry);
        set_visibility(r, holder.closeRow, close);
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
        final LedgerRowHolder vh = (LedgerRowHolder) holder;
        final TextView cname = vh.accountNumber;
        final TextView aname = vh.accountName;
        final TextView eccid = vh.openId;
        final TextView ecdebit = vh.openDebit;
        final TextView eccredit = vh.openCredit;
        final TextView ecnote = vh.openNote;
        final TextView lcxno = vh.entryNumber;
        final TextView lcdebit = vh.entryDebit;
        final TextView lccredit = vh.entryCredit;
        final TextView lcdate = vh.entryDate;
        final TextView lcnote = vh.entryNote;
        final TextView xcxcid = vh.closeId;
        final TextView xcdebit = vh.closeDebit;
        final TextView xccredit = vh.closeCredit;
        final TextView xcnote = vh.closeNote;
        final View xline = vh.balanceRow;
        final TextView xbid = vh.balanceId;
        final TextView xbdebit = vh.balanceDebit;
        final TextView xbcredit = vh.balanceCredit;
        final View row_entry_line = vh.entryLine;

        String BIND_LOG = LOG_TAG + "/onBindViewHolder";
        FileLogger.debug(BIND_LOG, "onBindViewHolder: start position=" + position);

        // Items must be StatementRow objects; any other type fails this cast.
        final StatementRow r = (StatementRow) this.items.get(position);
        // The company is read once from the owning report's settings and reused for every later
        // row, so all rows format with the first bound row's company.
        if (this.company == null) this.company = ((ReportBase) r.owner).settings.parent;

        // Types 0 to 2 fill the opening, entry and closing layouts from the account, voucher and
        // row sums; types 3, 4 and 5 or above fill the same three layouts with labelled totals.
        if (r.type < 3) {
            row_entry_line.setVisibility(View.GONE);

            if (r.type == 0) {
                LedgerReportAdapter.set_visible_rows(vh, r, true, false, false);

                LedgerEntry a = r.account;
                cname.setText(a.text);
                aname.setText(a.label);
                eccid.setText("\u25bc");
                // The opening row puts the account's total in the debit column and its paid amount
                // in the credit column.
                ecdebit.setText(MoneyUtils.formatGrouped(this.company, a.total));
                eccredit.setText(MoneyUtils.formatGrouped(this.company, a.paid));
                ecnote.setText("");
            } else if (r.type == 1) {
                LedgerReportAdapter.set_visible_rows(vh, r, false, true, false);
                final Voucher voucher = r.voucher;
                final VoucherEntry rc = r.extra;
                lcxno.setText(String.valueOf(voucher.voucherNo));
                lcdebit.setText(MoneyUtils.formatGrouped(this.company, rc.debitAmount));
                lccredit.setText(MoneyUtils.formatGrouped(this.company, rc.creditAmount));
                Date vDate = voucher.date;
                // A voucher without a date is shown with the current date instead of passing null
                // to the formatter.
                if (vDate == null) vDate = new Date();
                // Keeps month and day without the separator
                String ds = DateUtils.dateFormat.format(vDate).substring(5);
                // Removes the character at index 2 of the tail, so a tail of the form MM-dd
                // becomes MMdd; the formatted date must be at least eight characters long or
                // substring throws.
                lcdate.setText(ds.substring(0, 2) + ds.substring(3));
                String note = voucher.note;
                // Combines notes: a blank voucher note yields the entry note, a blank entry note
                // leaves the voucher note, and two notes join with a slash, so Rent and May give
                // Rent/May.
                if (StringUtils.isBlank(note)) {
                    note = rc.note;
                } else if (!StringUtils.isBlank(rc.note)) {
                    note += "/" + rc.note;
                }
                lcnote.setText(note);
            } else {
                LedgerReportAdapter.set_visible_rows(vh, r, false, false, true);

                xcxcid.setText("\u25b2");
                xcdebit.setText(MoneyUtils.formatGrouped(this.company, r.debit));
                xccredit.setText(MoneyUtils.formatGrouped(this.company, r.credit));
                xcnote.setText("");
                // Only type 2 closing rows show the balance row; the type 5 branch hides it again
                // for recycled holders.
                xline.setVisibility(View.VISIBLE);
                xbid.setText(" \u03a3");
                xbdebit.setText("");

                // The balance is debit minus credit and can be negative: debit 500 and credit 800
                // give -300 in the credit column, with the debit column left empty.
                final long amnt = r.debit - r.credit;
                xbcredit.setText(MoneyUtils.formatGrouped(this.company, amnt));
            }
        } else {
            if (r.type == 3) {
                LedgerReportAdapter.set_visible_rows(vh, r, true, false, false);

                cname.setText(StringResources.getString("total"));
                aname.setText("");
                eccid.setText("\u25bc");
                ecdebit.setText(MoneyUtils.formatGrouped(this.company, r.debit));
                eccredit.setText(MoneyUtils.formatGrouped(this.company, r.credit));
                ecnote.setText(StringResources.getString("openingbalance"));
                row_entry_line.setVisibility(View.GONE);
            } else if (r.type == 4) {
                LedgerReportAdapter.set_visible_rows(vh, r, false, true, false);

                // Type 4 rows show the entry totals with no voucher number or date, so those
                // fields are cleared for recycled holders.
                lcxno.setText("");
                lcnote.setText(StringResources.getString("entries"));
                row_entry_line.setVisibility(View.GONE);
                lcdebit.setText(MoneyUtils.formatGrouped(this.company, r.debit));
                lccredit.setText(MoneyUtils.formatGrouped(this.company, r.credit));
                lcdate.setText("");
                row_entry_line.setVisibility(View.GONE);
            } else {
                LedgerReportAdapter.set_visible_rows(vh, r, false, false, true);

                // The balance row is hidden here because a recycled holder may still show it from
                // a type 2 row.
                xline.setVisibility(View.GONE);
                xcxcid.setText("\u25b2");
                xcdebit.setText(MoneyUtils.formatGrouped(this.company, r.debit));
                xccredit.setText(MoneyUtils.formatGrouped(this.company, r.credit));
                StringBuilder xnote = new StringBuilder(StringResources.getString(
                        "closingbalance"));
                // Mode 0 shows only the label; mode 1 signs the balance by the statement account's
                // extra value, mode 2 always uses debit minus credit, and any other value adds
                // nothing.
                final int mode = ((ReportBase) r.owner).settings.noteLines;
                if (mode != 0) {
                    // The owner must be a StatementReport whenever noteLines is not 0, or this
                    // cast fails.
                    final LedgerEntry statementAccount = ((StatementReport) r.owner).account;
                    if (mode == 1) {
                        long amnt;
                        // For extra 3 or 4 the sign flips: debit 200 and credit 500 append 300,
                        // while mode 2 with the same sums appends -300.
                        if ((statementAccount.extra == 3)
                                || (statementAccount.extra == 4)) {
                            amnt = r.credit - r.debit;
                        } else {
                            amnt = r.debit - r.credit;
                        }
                        xnote.append(" ").append(MoneyUtils.formatGrouped(this.company, amnt));
                    } else if (mode == 2) {
                        final long amnt = r.debit - r.credit;
                        xnote.append(" ").append(MoneyUtils.formatGrouped(this.company, amnt));
                    }
                }
                xcnote.setText(xnote.toString());
                // Of all the branches, only this one shows the entry line.
                row_entry_line.setVisibility(View.VISIBLE);
            }
        }
        FileLogger.debug(BIND_LOG, "onBindViewHolder: stop");
    }

    /**
     * Creates a {@link LedgerRowHolder} inflating the layout <i>item_report_ledger.xml</i>.
     *
     * @param parent  the parent into which the inflated layout is inserted
     * @return the <i>row holder</i> for the view inflated from the layout item_report_ledger.xml
     *
     * @see LedgerRowHolder
     */
    @Override
    public final RowViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false so the parent only supplies layout parameters and the view is
        // returned unattached.
        View myView = inflater.inflate(R.layout.item_report_ledger, parent, false);
        ColorTheme.styleItemView(myView);
        return new LedgerRowHolder(this, myView);
    }
}

package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;
import com.lantazo.activity.ActivityReportLedger;
import com.lantazo.activity.ActivityVoucher;

import app.ledger.ReportSettings;
import app.ledger.VoucherEntry;
import app.report.StatementRow;
import app.util.FileLogger;

import app.list.RowViewHolder;

/**
 * Row holder for the ledger report.
 */
public final class LedgerRowHolder extends RowViewHolder implements View.OnClickListener {

    /** Row layout for account and opening balance */
    public final LinearLayout openRow;

    /** Row layout for vouchers and their entries */
    public final LinearLayout entryRow;

    /** Row layout for the total amounts */
    public final LinearLayout closeRow;

    /** Row layout for the balance shown below the closing row */
    public final LinearLayout balanceRow;

    /** Shows the credit amount for the closing row */
    public final TextView closeCredit;

    /** Shows the debit amount for the closing row */
    public final TextView closeDebit;

    /** Shows an upward triangle in the closing row */
    public final TextView closeId;

    /** Shows the closing balance note, optionally followed by a balance amount */
    public final TextView closeNote;

    /** Shows the sum symbol in the balance row */
    public final TextView balanceId;

    /** Shows the debit amount for the balance row */
    public final TextView balanceDebit;

    /** Shows the credit amount for the balance row */
    public final TextView balanceCredit;

    /** Shows the amount for the credit column in the opening balance row */
    public final TextView openCredit;

    /** Shows the amount for the credit column in the entry row */
    public final TextView entryCredit;

    /** Shows the amount for the debit column in the entry row */
    public final TextView entryDebit;

    /** Shows the voucher date in the entry row */
    public final TextView entryDate;

    /** Shows the voucher and entry note, or the label for the entry totals */
    public final TextView entryNote;

    /** Shows the voucher number in the entry row */
    public final TextView entryNumber;

    /** Line shown together with the closing rows */
    public final View entryLine;

    /** Shows the debit amount for the opening balance row */
    public final TextView openDebit;

    /** Shows the note of the opening balance row */
    public final TextView openNote;

    /** Shows a downward triangle in the opening balance row */
    public final TextView openId;

    /** Shows the account number, or the total label */
    public final TextView accountNumber;

    /** Shows the account name */
    public final TextView accountName;

    /** The report adapter which has instantiated this row holder object */
    public final LedgerReportAdapter adapter;

    /**
     * Creates a row holder for a ledger report row.
     *
     * @param ad  the report adapter which has instantiated this row holder object
     * @param view the view inflated from the layout item_report_ledger.xml
     */
    public LedgerRowHolder(LedgerReportAdapter ad, View view) {
        // All views are looked up once here so binding does not have to search the view tree
        // again.
        super(view);
        this.adapter = ad;
        this.openRow = (LinearLayout) view.findViewById(R.id.rl_open);
        this.accountNumber = (TextView) view.findViewById(R.id.rl_anum);
        this.accountName = (TextView) view.findViewById(R.id.rl_aname);
        this.openId = (TextView) view.findViewById(R.id.rl_oid);
        this.openDebit = (TextView) view.findViewById(R.id.rl_odebit);
        this.openCredit = (TextView) view.findViewById(R.id.rl_ocredit);
        this.openNote = (TextView) view.findViewById(R.id.rl_onote);
        this.entryRow = (LinearLayout) view.findViewById(R.id.rl_entryrow);
        this.entryNumber = (TextView) view.findViewById(R.id.rl_evnum);
        this.entryDebit = (TextView) view.findViewById(R.id.rl_edebit);
        this.entryCredit = (TextView) view.findViewById(R.id.rl_ecredit);
        this.entryDate = (TextView) view.findViewById(R.id.rl_edate);
        this.entryNote = (TextView) view.findViewById(R.id.rl_enote);
        this.closeRow = (LinearLayout) view.findViewById(R.id.rl_close);
        this.closeId = (TextView) view.findViewById(R.id.rl_cid);
        this.closeDebit = (TextView) view.findViewById(R.id.rl_cdebit);
        this.closeCredit = (TextView) view.findViewById(R.id.rl_ccredit);
        this.closeNote = (TextView) view.findViewById(R.id.rl_cnote);
        this.balanceRow = (LinearLayout) view.findViewById(R.id.rl_balancerow);
        this.balanceId = (TextView) view.findViewById(R.id.rl_bid);
        this.balanceDebit = (TextView) view.findViewById(R.id.rl_bdebit);
        this.balanceCredit = (TextView) view.findViewById(R.id.rl_bcredit);
        this.entryLine = view.findViewById(R.id.rl_eline);

        // The whole row is clickable; onClick opens a voucher only for entry rows.
        view.setOnClickListener(this);

        ColorTheme.styleTextViews(
                this.accountNumber,
                this.accountName,
                this.openId,
                this.openDebit,
                this.openCredit,
                this.openNote,
                this.entryNumber,
                this.entryDebit,
                this.entryCredit,
                this.entryDate,
                this.entryNote,
                this.closeId,
                this.closeDebit,
                this.closeCredit,
                this.closeNote,
                this.balanceId,
                this.balanceDebit,
                this.balanceCredit);

        // The header cells have no fields of their own; they are styled by id here and not touched
        // again.
        ColorTheme.styleTextViewsById(
                view,
                R.id.rl_hid,
                R.id.rl_hdebit,
                R.id.rl_hcredit,
                R.id.rl_hdate,
                R.id.rl_hnote);

        // rl_eline is styled here together with the other lines, and it is also kept as entryLine
        // so its visibility can be switched per row.
        ColorTheme.styleLinesById(
                view,
                R.id.rl_topline,
                R.id.rl_eline,
                R.id.rl_hline);
    }

    @Override
    public final void onClick(View v) {
        final ActivityReportLedger activity = this.adapter.activity;
        if (activity != null) {
            // The current adapter position is read at click time, not when the holder was bound,
            // so the correct row is used even after the list changes.
            final int pos = this.getPosition();
            FileLogger.debug("com.lantazo.activity.ActivityReportLedger/onItemClick", "pos=" + pos);
            // The row is read from the activity's adapter rather than this.adapter; the two must
            // refer to the same list.
            final StatementRow row = (StatementRow) activity.adapter.items.get(pos);
            // Only type 1 rows, the voucher entries, open the voucher screen; other rows ignore
            // the click.
            if (row.type == 1) {
                FileLogger.debug("com.lantazo.activity.ActivityReportLedger/onItemClick", "to ActivityVoucher");
                Intent intent = new Intent(activity, ActivityVoucher.class);
                // Every extra is passed as a String, so the receiving activity must parse vnum and
                // eonum back to numbers.
                intent.putExtra(
                        "caller",
                        ReportSettings.REPORT_TYPES[1]);
                intent.putExtra(
                        "vnum",
                        String.valueOf(row.voucher.voucherNo));
                final VoucherEntry entry = row.extra;
                // The entry number is optional; without it, only the voucher is identified.
                if (entry != null) {
                    intent.putExtra(
                            "eonum",
                            String.valueOf(entry.entryNum));
                }
                activity.startActivity(intent);
            }
        }
    }
}

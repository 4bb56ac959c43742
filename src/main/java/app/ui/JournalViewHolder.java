/*
 * Holds the views of one journal report row, with a voucher header part and an entry part, and
 * opens the voucher when a row is tapped. The constructor finds the views, registers the holder as
 * click listener, and applies theme fonts plus column and line visibility. onClick reads the
 * JournalRow at the holder's position from the activity's adapter. It then starts ActivityVoucher
 * with the voucher number and, when present, the entry number.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ledger.ReportSettings;
import app.list.RowViewHolder;
import app.report.JournalRow;
import app.util.FileLogger;
import com.lantazo.R;
import com.lantazo.activity.ActivityReportJournal;
import com.lantazo.activity.ActivityVoucher;

public final class JournalViewHolder extends RowViewHolder implements View.OnClickListener {

	public final JournalReportAdapter adapter;
	public final LinearLayout header;
	public final TextView voucherId;
	public final TextView voucherDate;
	public final TextView voucherNote;
	public final LinearLayout entry;
	public final View entryTopLine;
	public final TextView entryAccount;
	public final TextView entryDebit;
	public final TextView entryCredit;
	public final TextView entryNote;
	public final View entryLine;

	public JournalViewHolder(JournalReportAdapter a, View v) {
		super(v);
		adapter = a;
		header = (LinearLayout) v.findViewById(R.id.rj_voucher);
		voucherId = (TextView) v.findViewById(R.id.rj_vid);
		voucherDate = (TextView) v.findViewById(R.id.rj_vdate);
		voucherNote = (TextView) v.findViewById(R.id.rj_vnote);
		entry = (LinearLayout) v.findViewById(R.id.rj_entry);
		entryTopLine = v.findViewById(R.id.rj_elinetop);
		entryAccount = (TextView) v.findViewById(R.id.rj_eaccount);
		entryDebit = (TextView) v.findViewById(R.id.rj_edebit);
		entryCredit = (TextView) v.findViewById(R.id.rj_ecredit);
		entryNote = (TextView) v.findViewById(R.id.rj_enote);
		entryLine = v.findViewById(R.id.rj_eline);

		v.setOnClickListener(this);

		ColorTheme.applyFonts(voucherId, voucherDate, voucherNote, entryAccount, entryDebit, entryCredit, entryNote);
		ColorTheme.applyColumnVisibility(v, R.id.rj_haccount, R.id.rj_hcredit, R.id.rj_hdebit, R.id.rj_hnote);
		ColorTheme.applyLineVisibility(v, R.id.rj_topline, R.id.rj_eline, R.id.rj_elinetop, R.id.rj_hline);
	}

	@Override
	public final void onClick(View v) {
		ActivityReportJournal acty;
		JournalRow row;
		Intent i;
		final String TAG = "com.lantazo.activity.ActivityReportJournal/onItemClick";
		acty = adapter.activity;
		// The adapter's activity may be null; taps are then ignored.
		if (acty != null) {
			int pos = getPosition();
			FileLogger.debug(TAG, "pos=" + pos);
			row = (JournalRow) acty.adapter.items.get(pos);
			// Rows of type 2 never open a voucher.
			if (row.type != 2) {
				FileLogger.debug(TAG, "to ActivityVoucher");
				i = new Intent(acty, ActivityVoucher.class);
				// caller carries REPORT_TYPES[0]; the numbers below are sent as decimal strings,
				// not ints.
				i.putExtra("caller", ReportSettings.REPORT_TYPES[0]);
				int voucherNum = row.voucher.voucherNo;
				i.putExtra("vnum", String.valueOf(voucherNum));
				// eonum is added only for rows with an extra entry, so the receiving screen can
				// find it absent.
				if (row.extra != null) {
					i.putExtra("eonum", String.valueOf(row.extra.entryNum));
				}
				acty.startActivity(i);
			}
		}
	}

}

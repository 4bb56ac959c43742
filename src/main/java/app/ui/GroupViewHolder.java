/*
 * Holds the views of one row in the group report list and opens a drill-down when a group row is
 * tapped. The constructor finds the header and data-row views, registers the holder as its own
 * click listener, applies theme fonts and line visibility, and pads rows on wide screens. onClick
 * reads the tapped ReportRow from the activity's adapter. For a group entry it builds a
 * StatementReport over that account from copied report settings, registers it in TaskRegistry and
 * starts the report's view activity with the registry key as an extra.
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
import app.list.RowViewHolder;
import app.report.ReportBase;
import app.report.ReportRow;
import app.report.ReportTask;
import app.report.StatementReport;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.MoneyUtils;
import com.lantazo.R;
import com.lantazo.activity.ActivityReportGrpreport;

public final class GroupViewHolder extends RowViewHolder implements View.OnClickListener {

	public final ReportGroupAdapter adapter;
	public final LinearLayout header;
	public final TextView headerName;
	public final TextView currentYear;
	public final TextView previousYear;
	public final LinearLayout dataRow;
	public final TextView accountName;
	public final TextView currentBalance;
	public final TextView previousBalance;
	public final View startLine;
	public final View endLine;

	public GroupViewHolder(ReportGroupAdapter a, View v) {
		super(v);
		this.adapter = a;
		final String TAG = ReportGroupAdapter.TAG + "/GroupViewHolder";
		int i;
		header = (LinearLayout) v.findViewById(R.id.rb_header);
		headerName = (TextView) v.findViewById(R.id.rb_hname);
		currentYear = (TextView) v.findViewById(R.id.rb_cyear);
		previousYear = (TextView) v.findViewById(R.id.rb_pyear);
		dataRow = (LinearLayout) v.findViewById(R.id.rb_datarow);
		accountName = (TextView) v.findViewById(R.id.rb_name);
		currentBalance = (TextView) v.findViewById(R.id.rb_cbalance);
		previousBalance = (TextView) v.findViewById(R.id.rb_pbalance);
		startLine = v.findViewById(R.id.rb_sline);
		endLine = v.findViewById(R.id.rb_eline);
		v.setOnClickListener(this);
		ColorTheme.applyFonts(headerName, currentYear, previousYear, accountName, currentBalance, previousBalance);
		ColorTheme.applyLineVisibility(v, R.id.rb_sline, R.id.rb_eline, R.id.rb_hline);
		// Extra padding is added only when ScreenUtil.isWide, meaning a width over 610; at density
		// 2, toPixels(4) gives 8 px above and below.
		if (ScreenUtil.isWide()) {
			i = ScreenUtil.toPixels(4);
			FileLogger.debug(TAG, "px=" + i);
			header.setPadding(0, i, 2, i);
			dataRow.setPadding(0, i, 2, i);
		}
	}

	@Override
	public final void onClick(View view) {
		final String TAG = "com.lantazo.activity.ActivityReportGrpreport/onItemClick";
		ActivityReportGrpreport activity = adapter.activity;
		// With no activity set on the adapter, taps do nothing.
		if (activity != null) {
			int pos = getPosition();
			FileLogger.debug(TAG, "pos=" + pos);
			ReportRow row = (ReportRow) activity.adapter.items.get(pos);
			LedgerEntry le = row.account;
			ReportTask task = row.owner;
			// Only group entries drill down; accounts, totals and rows without an entry ignore the
			// tap.
			if (le != null && le.isGroup()) {
				FileLogger.debug(TAG, "to Ledger");
				DataStore store = CompanyManager.activeCompany.population;
				ReportSettings old = ((ReportBase) task).settings;
				String keyword = ReportSettings.LOG_TAG;
				String key = IntUtils.zeroPad2(1);
				// The settings stored under the IntUtils.zeroPad2(1) key serve as a template; the
				// copy takes the dates of the tapped report and a one-line note of the label and
				// the formatted balance.
				ReportSettings report = (ReportSettings) store.store.find(key).copy();
				report.startDate = old.startDate;
				report.endDate = old.endDate;
				report.noteLines = 1;
				report.note = le.label+" "+MoneyUtils.formatGrouped(CompanyManager.activeCompany, row.getBalance());
				StatementReport t = new StatementReport(activity, report);
				t.format = 0;
				t.loadAccount(task, le);
				String keyName = old.getReportTypeName();
				// The StatementReport travels through TaskRegistry; only the returned key goes in
				// the Intent, under the name REPORT_TYPES[1].
				key = TaskRegistry.put("com.lantazo.activity.ActivityReportGrpreport", keyName, activity.sessionId, t);
				Intent intent = new Intent(activity, t.getViewClass());
				String extraKey = ReportSettings.REPORT_TYPES[1];
				intent.putExtra(extraKey, key);
				FileLogger.debug(TAG, "passerkeyname="+keyName+" passkey="+key+" extrakey="+extraKey);
				activity.startActivity(intent);
			}
		}
	}

}

/*
 * Binds ReportRow items of a group report to GroupViewHolder views. On the first bind, the ledger
 * used for money formatting is taken from the row owner's settings. Each row with index 0 starts a
 * report and shows its header: the report name, the end date and, when comparing, the previous
 * period's end date. Every data row gets indent, typeface and background by entry kind, and the
 * closing line shows only under the last item.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ledger.Company;
import app.ledger.LedgerEntry;
import app.ledger.ReportSettings;
import app.list.RowAdapter;
import app.list.RowViewHolder;
import app.report.AccountReport;
import app.report.ReportBase;
import app.report.ReportRow;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.MoneyUtils;
import com.lantazo.R;
import com.lantazo.activity.ActivityReportGrpreport;

import java.util.ArrayList;
import java.util.List;

public final class ReportGroupAdapter extends RowAdapter {

	/**
	 * Also the prefix of the log tag in GroupViewHolder.
	 */
	public final static String TAG = FileLogger.simpleClassName(ReportGroupAdapter.class.getName());
	public final LayoutInflater inflater;
	/**
	 * Not set by the constructor; while it is null, GroupViewHolder.onClick does nothing.
	 */
	public ActivityReportGrpreport activity;
	public Company ledger;
	public AccountReport currentReport;

	/**
	 * List of ReportRow objects; its size gives getItemCount and its last index marks the row with
	 * the end line.
	 */
	public final List items;

	public ReportGroupAdapter(ActivityReportGrpreport activity, ArrayList items) {
		this.inflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public final int getItemCount() {
		return this.items.size();
	}

	@Override
    public final void onBindViewHolder(RowViewHolder holder, int i) {
		GroupViewHolder h = (GroupViewHolder) holder;
		View layout = h.header;
		LedgerEntry le;
		LinearLayout dataRow;
		TextView accountName;
		TextView currentBalance;
		TextView previousBalance;
		View startLine;
		View endLine;

		startLine = h.startLine;

		ReportRow row = (ReportRow) this.items.get(i);
		// The ledger is resolved once, from the first row bound, and kept for all later rows.
		if (this.ledger == null) {
			ReportBase base = (ReportBase) row.owner;
			this.ledger = base.settings.parent;
		}
		le = row.account;
		switch (row.index) {
			case 0: this.currentReport = (AccountReport) row.owner;
				startLine.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
				ReportSettings r = this.currentReport.settings;
				h.headerName.setText(r.name);
				h.currentYear.setText(DateUtils.formatIso(r.endDate));
				if (this.currentReport.comparing) {
					h.previousYear.setText(DateUtils.formatIso(this.currentReport.previousSettings.endDate));
				} else {
					h.previousYear.setText("");
				}
				layout.setBackgroundColor(ColorTheme.accentColor);
				break;
			// Rows after the first of a report hide the header and start line that an earlier
			// binding of this holder may have shown.
			default:
				startLine.setVisibility(View.GONE);
				layout.setVisibility(View.GONE);
				break;
		}
		dataRow = h.dataRow;
		accountName = h.accountName;
		currentBalance = h.currentBalance;
		previousBalance = h.previousBalance;
		// The toggled colour applies only to rows with no entry or with a non-account entry, and
		// only if the row was toggled when created; totals and subtotals may be recoloured below.
		boolean doTrans = (le == null || !le.isAccount()) ? row.toggledAtCreation : false;
		dataRow.setBackgroundColor(doTrans ? ColorTheme.toggledColor : ColorTheme.normalColor);
		// The row's own report gives the settings, whichever header row was bound last.
		ReportSettings opts = ((AccountReport) row.owner).settings;
		// Indent level is 2 with no entry, the report's toLevel for accounts and the entry's own
		// level otherwise, plus one for subtotals; a level-2 subtotal gets 3, so 30 px of left
		// padding.
		int level;
		if (le == null) {
			level = 2;
		} else if (le.isAccount()) {
			level = opts.toLevel;
		} else {
			level = le.level;
		}
		if (le != null && le.isSubtotal()) {
			++level;
		}
		int padding = 10*level;
		if (le == null) {
			accountName.setText("");
			currentBalance.setText("");
			previousBalance.setText("");
		} else if (le.isGroup()) {
			accountName.setPadding(padding, 0, 0, 0);
			accountName.setText(le.label);
			if (le.level == 2) {
				accountName.setTypeface(null, Typeface.BOLD);
			} else {
				accountName.setTypeface(null, Typeface.NORMAL);
			}
			currentBalance.setTypeface(null, Typeface.NORMAL);
			previousBalance.setTypeface(null, Typeface.NORMAL);
			ColorTheme.applyFonts(accountName, currentBalance, previousBalance);
			// Unchecked groups show their name but leave both balance columns blank.
			if (le.checked) {
				currentBalance.setText(MoneyUtils.formatGrouped(this.ledger, row.getBalance()));
				previousBalance.setText(row.formatCompBalance());
			} else {
				currentBalance.setText("");
				previousBalance.setText("");
			}
		} else if (le.isAccount()) {
			accountName.setPadding(padding, 0, 0, 0);
			accountName.setText(le.label);
			currentBalance.setText(MoneyUtils.formatGrouped(this.ledger, row.getBalance()));
			previousBalance.setText(row.formatCompBalance());
			accountName.setTypeface(null, Typeface.NORMAL);
			currentBalance.setTypeface(null, Typeface.NORMAL);
			previousBalance.setTypeface(null, Typeface.NORMAL);
			accountName.setTextColor(ColorTheme.accentColor);
			currentBalance.setTextColor(ColorTheme.accentColor);
			previousBalance.setTextColor(ColorTheme.accentColor);
		} else {
			accountName.setPadding(padding, 0, 0, 0);
			accountName.setText(le.label);
			currentBalance.setText(MoneyUtils.formatGrouped(this.ledger, row.getBalance()));
			if (le.level == 2) {
				accountName.setTypeface(null, Typeface.BOLD);
				currentBalance.setTypeface(null, Typeface.BOLD);
				previousBalance.setTypeface(null, Typeface.BOLD);
			} else {
				accountName.setTypeface(null, Typeface.NORMAL);
				currentBalance.setTypeface(null, Typeface.NORMAL);
				previousBalance.setTypeface(null, Typeface.NORMAL);
			}
			previousBalance.setText(row.formatCompBalance());
			ColorTheme.applyFonts(accountName, currentBalance, previousBalance);
			// Only level-1 totals and subtotals change the background set earlier; other rows keep
			// the normal or toggled colour.
			if (le.isTotal() && le.level == 1) {
				dataRow.setBackgroundColor(ColorTheme.totalColor);
			} else if (le.isSubtotal()) {
				dataRow.setBackgroundColor(ColorTheme.subtotalColor);
			}
		}
		endLine = h.endLine;
		// The end line closes the list, so only the last item shows it.
		if (i == this.items.size() - 1) {
			endLine.setVisibility(View.VISIBLE);
		} else {
			endLine.setVisibility(View.GONE);
		}
	}

	@Override
	public final RowViewHolder onCreateViewHolder(ViewGroup parent) {
		// Inflated without attaching to parent; the list attaches the returned holder's view.
		View view = this.inflater.inflate(R.layout.item_report_group, parent, false);
		ColorTheme.applyTheme(view);
		return new GroupViewHolder(this, view);
	}

}

/*
 * Builds a journal report of the vouchers dated within the settings' start and end dates, then
 * writes it as CSV or HTML lines. run prepares an ascending voucher set and calls generate.
 * generate first builds typed rows (0 voucher header, 1 voucher entry, 2 total) and then walks
 * this.rows to write each row in the selected format. Entry rows go through rowWriter so their
 * amounts reach the running totals, while header rows are added directly and add nothing to them.
 * writeTitle and writeColumnHeader supply the HTML title block and the five-column header.
 */
package app.report;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Date;

import app.ledger.ReportSettings;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.ledger.VoucherSet;
import app.ui.StringResources;
import app.util.DateUtils;
import app.util.FileLogger;

/**
 * This class generates reports related to journal.
 */
public final class JournalReport extends ReportBase
	implements ReportTask {

	public static final String TAG = FileLogger.shortName(JournalReport.class.getName());

	public JournalReport(Activity context, ReportSettings x) {
		super(context, x);
	}

	@Override
	public final void generate() {
		FileLogger.d(TAG + "/reset", "x");

		String m = "createRows";
		FileLogger.d(TAG + "/" + m, "x");
		startRows();
		for (Object o : this.voucherSet.store.items) {
			Voucher voucher = (Voucher) o;
			Date d = voucher.date;
			Date d1 = this.settings.startDate;
			Date d2 = this.settings.endDate;
			// A voucher is kept when its date equals either bound or lies strictly between them,
			// so both the start and end dates are inclusive.
			if (d.equals(d1) || d.equals(d2)
				|| d.after(d1) && d.before(d2)) {
				// The voucher header row is added straight to the row list rather than through
				// addEntry, so only the entry rows below it contribute to the totals.
				toggle();
				this.rowWriter.report.rows.add(new JournalRow(this, 0, null, voucher, null));
				for (Object o1 : voucher.entries.store.items) {
					VoucherEntry e = (VoucherEntry) o1;
					this.rowWriter.addEntry(new JournalRow(this, 1, null, voucher, e));
				}
			}
		}
		toggle();
		// The single total row is added after the loop even when no voucher matched, so every
		// report ends with a total row.
		this.rowWriter.addTotalRow(new JournalRow(this, 2, null, null, null));
		endRows();
		FileLogger.d(TAG + "/" + m, "-");

		// Format 2 selects CSV; otherwise lines are written only when isHtml() is true, and for
		// any other format generate builds rows but writes no lines.
		if (this.format == 2) { // CSV
			m = "csv";
			FileLogger.d(TAG + "/" + m, "x");
			startLines();
			for (Object o : this.rows) {
				JournalRow r2 = (JournalRow) o;
				if (r2.type == 0) {
					addCsvLine(new String[][]{r2.voucher.getFields()});
				} else if (r2.type == 1) {
					addCsvLine(new String[][]{r2.extra.getFields()});
				} else {
					String[][] s = new String[1][];
					String[] s1 = new String[3];
					s[0] = s1;
					s1[0] = "T";
					// The CSV total row holds the debit and then the credit,
					// in the order set by ReportTotals.addTotalRow.
					s1[1] = formatAmountPlain(r2.debit);
					s1[2] = formatAmountPlain(r2.credit);
					addCsvLine(s);
				}
			}
			endLines();
		} else if (isHtml()) {
			m = "print";
			FileLogger.d(TAG + "/" + m, "x rlpp=" + this.settings.linesPerPage);
			ReportHtml.startReport(this.settings);
			startLines();
			for (Object o : this.rows) {
				JournalRow r2 = (JournalRow) o;
				if (r2.type == 0) {
					// The whole voucher block is passed before its header line: two plus the entry
					// count, e.g. 5 for a voucher with three entries.
					checkPageBreak(2 + r2.voucher.entries.size2());
					addLine(ReportHtml.topRow(
								ReportHtml.styledCell(String.valueOf(r2.voucher.voucherNo), "al"),
								ReportHtml.styledCell(DateUtils.formatByOrder(r2.voucher.date), "nw"),
								ReportHtml.cell(""),
								ReportHtml.cell(""),
								ReportHtml.styledCell(text(r2.voucher.note), "nw")));
				} else if (r2.type == 1) {
					addLine(ReportHtml.row(
								ReportHtml.styledCell(String.valueOf(r2.extra.entryNum), "al"),
								ReportHtml.cell(text(r2.extra.accountCode)),
								ReportHtml.amountCell(formatAmount(r2.extra.debitAmount)),
								ReportHtml.amountCell(formatAmount(r2.extra.creditAmount)),
								ReportHtml.styledCell(text(r2.extra.note), "nw")));
				} else {
					// The HTML total row reads rowWriter directly instead of the row's stored
					// debit and credit.
					addLine(ReportHtml.topRow(ReportHtml.styledCell(StringResources.getString("total"), "al"),
								ReportHtml.cell(""),
								ReportHtml.amountCell(formatAmount(this.rowWriter.totalDebit)),
								ReportHtml.amountCell(formatAmount(this.rowWriter.totalCredit)),
								ReportHtml.cell("")
							));
				}
			}
			endLines();
		}
	}

	@Override
	public final void writeColumnHeader() {
		addLine(ReportHtml.row(ReportHtml.headerCell(StringResources.getString("id"), "al"),
			ReportHtml.headerCell(StringResources.getString("date") + "/" + StringResources.getString("account"), "al"),
			ReportHtml.headerCell(StringResources.getString("debit"), "ar"),
			ReportHtml.headerCell(StringResources.getString("credit"), "ar"),
			ReportHtml.headerCell(StringResources.getString("note"), "al")));
	}

	@Override
	public final void writeTitle() {
		addLine(ReportHtml.pageHeader(this.settings, this.pageCount));
		addLine(ReportHtml.dateRange(this.settings));
		addLine(ReportHtml.row(""));
	}

	/** Encodes plain text for use in report HTML. */
	private static String text(String s) {
		// String.valueOf turns a null argument into the text "null", so a missing value prints as
		// that word instead of throwing.
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	/** Task for creating journal report. */
	@Override
	public final void run() {
		FileLogger.d(TAG + "/run", "x");
		ReportSettings s = this.settings;
		FileLogger.d(TAG + "/reinit", "x");
		this.settings = s;
		VoucherSet d = s.parent.journal;
		this.voucherSet = d.duplicate(d.company);
		this.voucherSet.store.descending = false;
		// With descending cleared, sort puts the vouchers in ascending order, which is the order
		// generate walks and prints them in.
		this.voucherSet.sort();
		generate();
	}
}

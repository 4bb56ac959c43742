/*
 * Builds account statements: for each account it lists an opening row, the voucher entries dated
 * in the settings' range and a closing balance row, then adds opening, period and grand total
 * rows, and writes the result as CSV or HTML. run builds the account subtree and an ascending
 * voucher set, passes the set to accountBook.addEntries and calls generate. loadAccount builds the
 * same row layout for the sub-accounts of one account, using another task's voucher set, with no
 * date filter and without writing lines. Row types are 0 opening, 1 entry, 2 closing, 3 opening
 * total, 4 period total and 5 grand total; rowWriter keeps the running sums across them.
 */
package app.report;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.ledger.AccountTree;
import app.ledger.Company;
import app.ledger.LedgerEntry;
import app.ledger.ReportSettings;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.ledger.VoucherSet;
import app.ui.StringResources;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.StringUtils;

/**
 * This class generates reports where balances of accounts are extracted from journal report.
 */
public final class StatementReport extends ReportBase
	implements ReportTask {
	public static final String TAG = FileLogger.shortName(StatementReport.class.getName());

	/** Account whose sub-accounts are listed by loadAccount. */
	public LedgerEntry account;

	public StatementReport(Activity context, ReportSettings x) {
		super(context, x);
	}

	@Override
	public final void generate() {
		FileLogger.d(TAG + "/reset", "x");
		// calcClosingBalances runs before any row is built; the loop below reads each account's
		// total and paid after it.
		this.accountBook.calcClosingBalances(this.settings, this.voucherSet);

		String m = "createRows";
		FileLogger.d(TAG + "/" + m, "x");
		startRows();
		for (Object o : this.accountBook.store.items) {
			LedgerEntry a = (LedgerEntry) o;
			List<VoucherEntry> list = null;
			// Entries are collected only when parentNode holds items, and each entry's voucher
			// date must fall on or between the start and end dates.
			if (a.parentNode != null && a.parentNode.size2() != 0) {
				list = new ArrayList<VoucherEntry>();
				for (Object o1 : a.parentNode.store.items) {
					VoucherEntry x = (VoucherEntry) o1;
					Date d = x.findVoucher(this.voucherSet).date;
					Date d1 = this.settings.startDate;
					Date d2 = this.settings.endDate;
					if (d.equals(d1) || d.equals(d2)
						|| d.after(d1) && d.before(d2)) {
						list.add(x);
					}
				}
				// An empty list becomes null, so later code needs one test: null means the account
				// has no entries in range.
				if (list.size() == 0) { // if no primary rows
					list = null;
				}
			}
			// An account with no in-range entries and zero total and paid gets no rows at all.
			if (list != null || a.total != 0 || a.paid != 0) {  // if any row
				toggle();
				StatementRow r = new StatementRow(this, 0, a, null, null);
				// The opening row is added before addAccount, which sets the running balance to
				// the account's total and paid and adds them to the opening subtotal and grand
				// total. Example: total 100, paid 0 and one debit entry of 30 give a closing row
				// of 130/0 and summary rows of 100/0, 30/0 and 130/0.
				this.rowWriter.report.rows.add(r);
				this.rowWriter.addAccount(a);
				r.subRows = list;
				if (list != null) {
					for (VoucherEntry x : list) {
						Voucher v = x.findVoucher(this.voucherSet);
						this.rowWriter.addEntry(new StatementRow(this, 1, a, v, x));
					}
				}
				// addBalanceRow reads the running balance only after all entries are added, so the
				// closing row shows the opening amounts plus the entries.
				this.rowWriter.addBalanceRow(new StatementRow(this, 2, a, null, null));
			}
		}

		// The three summary rows are added even when no account produced rows.
		toggle();
		StatementRow r = new StatementRow(this, 3, null, null, null);
		this.rowWriter.report.rows.add(r);
		// The debit is stored before the credit, in the same order that
		// ReportTotals uses.
		r.debit = this.rowWriter.subtotalDebit;
		r.credit = this.rowWriter.subtotalCredit;
		r = new StatementRow(this, 4, null, null, null);
		this.rowWriter.report.rows.add(r);
		// The period total sums only entry rows, never opening balances.
		r.debit = this.rowWriter.periodDebit;
		r.credit = this.rowWriter.periodCredit;
		this.rowWriter.addTotalRow(new StatementRow(this, 5, null, null, null));
		endRows();
		FileLogger.d(TAG + "/" + m, "-");
		// CSV tags: A for opening, C for closing, and TO, TE and TC for the opening, entry and
		// grand totals; entry rows use the entry's own fields.
		if (this.format == 2) { // CSV
			m = "csv";
			FileLogger.d(TAG + "/" + m, "x");
			startLines();
			for (Object row : this.rows) {
				StatementRow r2 = (StatementRow) row;
				LedgerEntry a = r2.account;
				if (r2.type == 0) {
					addCsvLine(new String[][]{new String[]{"A", a.text,
								formatAmountPlain(a.total), formatAmountPlain(a.paid)}});
				} else if (r2.type == 1) {
					addCsvLine(new String[][]{r2.extra.getFields()});
				} else if (r2.type == 2) {
					addCsvLine(new String[][]{new String[]{"C", a.text,
								formatAmountPlain(r2.debit), formatAmountPlain(r2.credit)}});
				} else if (r2.type == 3) {
					long d = r2.debit;
					addCsvLine(new String[][]{new String[]{"TO",
								formatAmountPlain(d), formatAmountPlain(r2.credit)}});
				} else if (r2.type == 4) {
					long d = r2.debit;
					addCsvLine(new String[][]{new String[]{"TE",
								formatAmountPlain(d), formatAmountPlain(r2.credit)}});
				} else {
					long d = r2.debit;
					addCsvLine(new String[][]{new String[]{"TC",
								formatAmountPlain(d), formatAmountPlain(r2.credit)}});
				}
			}
			endLines();
		} else if (isHtml()) {
			m = "print";
			FileLogger.d(TAG + "/" + m, "x");
			ReportHtml.startReport(this.settings);
			startLines();
			for (Object row : this.rows) {
				StatementRow r2 = (StatementRow) row;
				LedgerEntry a = r2.account;
				if (r2.type == 0) {
					// subRows is null when the account had no in-range entries, so the block is
					// then counted as 2.
					int len = (r2.subRows == null) ? 0 : r2.subRows.size();
					checkPageBreak(2 + len);
					addLine(ReportHtml.topRow(
								ReportHtml.styledCell(text(a.text), "al"),
								ReportHtml.headerCell(StringResources.getString("open"), "al"),
								ReportHtml.amountCell(formatAmount(a.total)),
								ReportHtml.amountCell(formatAmount(a.paid)),
								ReportHtml.styledCell(text(a.label), "nw")));
				} else if (r2.type == 1) {
					Voucher v = r2.voucher;
					VoucherEntry x = r2.extra;
					// voucher note followed by entry note
					StringBuilder note = new StringBuilder();
					note.append(v.note);
					// The notes are joined with "/" only when both are nonempty: voucher "rent"
					// and entry "fee" give "rent/fee", while an empty voucher note gives just
					// "fee".
					if (!StringUtils.isEmpty(x.note)) {
						if (note.length() > 0) {
							note.append("/");
						}
						note.append(x.note);
					}
					addLine(ReportHtml.row(
								ReportHtml.styledCell(String.valueOf(x.voucherNum), "al"),
								ReportHtml.styledCell(DateUtils.formatByOrder(v.date), "nw"),
								ReportHtml.amountCell(formatAmount(x.debitAmount)),
								ReportHtml.amountCell(formatAmount(x.creditAmount)),
								ReportHtml.styledCell(text(note.toString()), "nw")));
				} else if (r2.type == 2) {
					// The closing amounts are the running debit and credit stored by
					// addBalanceRow, and the note column shows the row's getBalance.
					addLine(ReportHtml.row(
								ReportHtml.styledCell(text(a.text), "al"),
								ReportHtml.styledCell(StringResources.getString("close"), "al"),
								ReportHtml.amountCell(formatAmount(r2.debit)),
								ReportHtml.amountCell(formatAmount(r2.credit)),
								ReportHtml.styledCell(StringResources.getString("balance") + ": " + formatAmount(r2.getBalance()), "nw")));
				} else if (r2.type == 3) {
					addLine(ReportHtml.topRow(
								ReportHtml.styledCell("", "al"),
								ReportHtml.styledCell(StringResources.getString("total"), "al"),
								ReportHtml.amountCell(formatAmount(r2.debit)),
								ReportHtml.amountCell(formatAmount(r2.credit)),
								ReportHtml.styledCell(StringResources.getString("openingbalance"), "nw")));
				} else if (r2.type == 4) {
					addLine(ReportHtml.row(
								ReportHtml.styledCell("", "al"),
								ReportHtml.styledCell("", "al"),
								ReportHtml.amountCell(formatAmount(r2.debit)),
								ReportHtml.amountCell(formatAmount(r2.credit)),
								ReportHtml.styledCell(StringResources.getString("entries"), "nw")));
				} else {
					addLine(ReportHtml.row(
								ReportHtml.styledCell("", "al"),
								ReportHtml.styledCell("", "al"),
								ReportHtml.amountCell(formatAmount(r2.debit)),
								ReportHtml.amountCell(formatAmount(r2.credit)),
								ReportHtml.styledCell(StringResources.getString("closingbalance"), "nw")));
				}
			}
			endLines();
		}
	}

	public final void loadAccount(ReportTask task, LedgerEntry a) {
		String method = "run2";
		FileLogger.d(TAG + "/" + method, "v");
		ReportSettings s = this.settings;
		this.account = a;
		// The voucher set comes from the given task, which must be a ReportBase or the cast throws
		// ClassCastException; this report keeps its own settings.
		this.voucherSet = ((ReportBase) task).voucherSet;
		this.settings = s;

		startRows();
		List<LedgerEntry> list = a.secondaryList;
		// A null secondaryList still produces the three summary rows.
		if (list != null) {
			for (LedgerEntry a2 : list) {
				// Each sub-account's debit and credit are copied into total and paid because
				// addAccount and the opening row read those fields.
				a2.total = a2.debit;
				a2.paid = a2.credit;
				List<VoucherEntry> list2 = a2.primaryList;
				int len = 0;
				if (list2 != null) len = list2.size();
				// Entries from primaryList are used as they are, with no date filter; a
				// sub-account with no entries and zero debit and credit is skipped.
				if (len != 0 || a2.debit != 0 || a2.credit != 0) {
					toggle();
					StatementRow r = new StatementRow(this, 0, a2, null, null);
					this.rowWriter.report.rows.add(r);
					this.rowWriter.addAccount(a2);
					if (list2 != null) {
						r.subRows = list2;
						for (VoucherEntry x : list2) {
							Voucher v = x.findVoucher(this.voucherSet);
							this.rowWriter.addEntry(new StatementRow(this, 1, a2, v, x));
						}
					}
					this.rowWriter.addBalanceRow(new StatementRow(this, 2, a2, null, null));
				}
			}
		}
		toggle();
		StatementRow r = new StatementRow(this, 3, null, null, null);
		this.rowWriter.report.rows.add(r);
		r.debit = this.rowWriter.subtotalDebit;
		r.credit = this.rowWriter.subtotalCredit;
		r = new StatementRow(this, 4, null, null, null);
		this.rowWriter.report.rows.add(r);
		r.debit = this.rowWriter.periodDebit;
		r.credit = this.rowWriter.periodCredit;
		this.rowWriter.addTotalRow(new StatementRow(this, 5, null, null, null));
		// Only rows are built here; no CSV or HTML lines are written.
		endRows();
		FileLogger.d(TAG + "/" + method, "-");

	}

	@Override
	public final void writeColumnHeader() {
		addLine(ReportHtml.row(ReportHtml.headerCell(StringResources.getString("id"), "al"),
			ReportHtml.headerCell(StringResources.getString("date"), "al"),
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
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	/** Task for creating statement report. */
	@Override
	public final void run() {
		FileLogger.d(TAG + "/run", "x");
		ReportSettings s = this.settings;
		String m = "reinit";
		FileLogger.d(TAG + "/" + m, "x");
		this.settings = s;
		Company y = s.parent;
		AccountTree at = y.ledger;
		// accountBook comes from the company's ledger, and it receives the sorted voucher set
		// through addEntries before generate runs.
		this.accountBook = at.createSubtree(at.company);
		VoucherSet d = y.journal;
		this.voucherSet = d.duplicate(d.company);
		// Clearing descending before sort puts the vouchers in ascending order.
		this.voucherSet.store.descending = false;
		this.voucherSet.sort();
		this.accountBook.addEntries(this.voucherSet);
		FileLogger.d(TAG + "/" + m, "voucherSet size="
			+ this.voucherSet.size2());
		generate();
	}
}

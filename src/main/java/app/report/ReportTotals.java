package app.report;

import app.ledger.LedgerEntry;
import app.ledger.VoucherEntry;

/**
 * This class holds running total for report rows.
 */
public final class ReportTotals {
	/**
	 * These are running sums with no reset method, so a new instance is needed for each report
	 * pass.
	 */
	public final ReportBase report; // point to report being processed
	// sums of account opening balances
	public long subtotalDebit;
	public long subtotalCredit;
	// running balance of the current account
	public long balanceDebit;
	public long balanceCredit;
	// sums of voucher entries
	public long periodDebit;
	public long periodCredit;
	// grand totals
	public long totalDebit;
	public long totalCredit;

	/** Creates totals for the given report. */
	public ReportTotals(ReportBase base) {
		this.report = base;
	}

	public final void addBalanceRow(ReportRowBase row) {
		this.report.rows.add(row);
		// The row stores the current balance at the time of the call, so it must come after all of
		// this account's entries.
		row.debit = this.balanceDebit;
		row.credit = this.balanceCredit;
	}

	/** Updates total with account balance information. */
	public final void addAccount(LedgerEntry a) {
		long d = a.total;
		long c = a.paid;
		// The balance is assigned rather than added, which starts a new running balance for each
		// account.
		this.balanceDebit = d;
		this.balanceCredit = c;
		this.subtotalDebit += d;
		this.subtotalCredit += c;
		this.totalDebit += d;
		this.totalCredit += c;
	}

	/** Updates total with voucher entry information. */
	public final void addEntry(ReportRowBase row) {
		this.report.rows.add(row);
		VoucherEntry e = row.extra;
		long d = e.debitAmount;
		long c = e.creditAmount;
		// Each entry adds to three totals at once: the account balance, the period total and the
		// grand total.
		this.balanceDebit += d;
		this.balanceCredit += c;
		this.periodDebit += d;
		this.periodCredit += c;
		this.totalDebit += d;
		this.totalCredit += c;
	}

	public final void addTotalRow(ReportRowBase row) {
		this.report.rows.add(row);
		// The grand total equals the opening subtotals plus the period totals.
		row.debit = this.totalDebit;
		row.credit = this.totalCredit;
	}
}

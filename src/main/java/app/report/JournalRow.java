package app.report;

import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

/**
 * This class contains information needed to create an entry in a journal report.
 */
public final class JournalRow extends ReportRowBase {
	/**
	 * Row type 0 is a voucher header, 1 is a voucher entry and 2 is the total row.
	 */
	static final String TAG = FileLogger.shortName(JournalRow.class.getName());

	/**
	 * Header rows pass only the voucher, entry rows also pass the VoucherEntry, and total rows
	 * pass neither.
	 */
	public JournalRow(ReportTask rt, int type, LedgerEntry e, Voucher v, VoucherEntry x) {
		super(rt, type, e, v, x);
	}
}

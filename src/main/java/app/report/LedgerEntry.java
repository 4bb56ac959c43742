package app.report;

import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

/**
 * This class contains information needed to create an entry in a journal report.
 */
public final class LedgerEntry extends ReportRowBase {
	/**
	 * Row type 0 is a voucher header, 1 is a voucher entry and 2 is the total row.
	 */
	static final String TAG = FileLogger.shortName(LedgerEntry.class.getName());

	public LedgerEntry(ReportTask rt, int type, app.ledger.LedgerEntry e, Voucher v, VoucherEntry x) {
		super(rt, type, e, v, x);
	}
}

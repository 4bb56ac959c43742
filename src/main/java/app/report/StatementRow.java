package app.report;

import java.util.List;

import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

/**
 * This class contains information needed to include a row in a statement report.
 */
public final class StatementRow extends ReportRowBase {
	static final String TAG = FileLogger.shortName(StatementRow.class.getName());
	/**
	 * This list is null when the account has no entries in the date range, and callers check for
	 * null before sizing it.
	 */
	public List<VoucherEntry> subRows; // associated voucher entries

	public StatementRow(ReportTask rt, int type, LedgerEntry a, Voucher v, VoucherEntry x) {
		super(rt, type, a, v, x);
	}
}

/*
 * Concrete row for the trial balance that adds nothing to ReportRowBase; TrialBalanceReport builds
 * it with type 0 for account rows and type 1 for the total.
 */
package app.report;

import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

public final class TrialBalanceRow extends ReportRowBase {
    static {
        FileLogger.simpleClassName(TrialBalanceRow.class.getName());
    }


    public TrialBalanceRow(ReportTask owner, int type, LedgerEntry account, Voucher voucher, VoucherEntry extra) {
        super(owner, type, account, voucher, extra);
    }
}

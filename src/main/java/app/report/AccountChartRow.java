package app.report;

import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

/**
 * AccountChartReport reads only the account field of these rows.
 */
public final class AccountChartRow extends ReportRowBase {

    static {
        FileLogger.simpleClassName(AccountChartRow.class.getName());
    }

    /**
     * Adds no state; AccountChartReport passes index 0 and null voucher arguments.
     */
    public AccountChartRow(ReportTask reportTask, int i, LedgerEntry account, Voucher v, VoucherEntry vE) {
        super(reportTask, i, account, v, vE);
    }
}

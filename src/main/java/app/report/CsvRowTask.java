package app.report;

import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

public final class CsvRowTask extends ReportRowBase {

    static {
        FileLogger.simpleClassName(CsvRowTask.class.getName());
    }

    /**
     * Adds no state; CsvExportTask passes index 0 and null voucher arguments.
     */
    public CsvRowTask(ReportTask reportTask, int i, LedgerEntry account, Voucher v, VoucherEntry vE) {
        super(reportTask, i, account, v, vE);
    }
}

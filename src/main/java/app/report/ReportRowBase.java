/*
 * Common row data for reports: the row type, optional account, voucher and entry references, and
 * debit and credit amounts. The constructor reads the owner's toggled flag and takes the next
 * rowCount, so the owner must be a ReportBase on which startRows has run.
 */
package app.report;

import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.util.FileLogger;

public abstract class ReportRowBase {
    static {
        FileLogger.simpleClassName(ReportRowBase.class.getName());
    }

    public final boolean toggledAtCreation;
    public final ReportTask owner;
    public final LedgerEntry account;
    public final Voucher voucher;
    public final VoucherEntry extra;
    public final int type;
    public long credit;
    public long debit;
    public int index;

    public ReportRowBase(ReportTask owner, int type, LedgerEntry account, Voucher voucher, VoucherEntry extra) {
        this.owner = owner;
        this.type = type;
        this.account = account;
        this.voucher = voucher;
        this.extra = extra;
        // The cast throws ClassCastException if owner is not a ReportBase.
        toggledAtCreation = ((ReportBase)owner).toggled;
        index = ((ReportBase)owner).rowCount++;
    }

    /**
     * Positive when debit exceeds credit: debit 500 and credit 200 give 300, and the reverse gives
     * -300.
     */
    public long getBalance() {
        return debit - credit;
    }
}

/*
 * Runs one of three confirmed actions, chosen by kind: deleting an account, deleting a voucher, or
 * asking again before an ActionTask. The two constructors store different types in target and
 * task, and run casts them back, so kind must match what was stored. The ActivityCompany
 * constructor always sets kind 2, which lands in the default branch.
 */
package app.ui;


import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityCompany;
import com.lantazo.activity.ActivityVoucher;
import com.lantazo.activity.BaseDataActivity;

import app.ledger.CompanyManager;
import app.ledger.DataLine;
import app.ledger.DataStore;
import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.ledger.Voucher;
import app.callback.ChoiceCallback;
import app.util.FileLogger;
import app.util.IntUtils;

public final class ConfigTask extends ChoiceCallback {
    public final int kind;
    public final Object target;
    public final String tag;
    public final Object task;

    public ConfigTask(ActivityCompany activity, String msg, ActionTask task) {
        super(0);
        this.kind = 2;
        this.target = activity;
        this.tag = msg;
        this.task = task;
    }

    /**
     * The line and activity must match kind: 0 needs an ActivityAccount with a LedgerEntry, and 1
     * needs an ActivityVoucher with a Voucher.
     */
    public ConfigTask(BaseDataActivity activity, String tag, DataLine line, int kind) {
        super(0);
        this.kind = kind;
        this.task = activity;
        this.tag = tag;
        this.target = line;
    }

    @Override
    public final void run() {
        String tag = this.tag;
        Object task = this.task;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                FileLogger.debug(tag, "yes");
                LedgerEntry account = (LedgerEntry) target;
                // The account is removed from the active company's ledger by its display name, and
                // resetAndSave on the account screen handles the rest.
                CompanyManager.activeCompany.ledger.remove(account.getDisplayName());
                ActivityAccount activity = (ActivityAccount) task;
                activity.resetAndSave();
                return;
            case 1:
                FileLogger.debug(tag, "yes");
                Voucher voucher = (Voucher) target;
                CompanyManager.activeCompany.journal.remove(IntUtils.zeroPad5(voucher.voucherNo));
                ActivityVoucher activity2 = (ActivityVoucher) task;
                String resetTag = ActivityVoucher.TAG + "/resetAndSave";
                FileLogger.debug(resetTag, "x");
                // Index is read before the reload and voucher-set reset so the same position can be
                // shown afterwards.
                int index = ((DataLine) activity2.currentData).index;
                CompanyManager.activeCompany.journal.reload();
                // Saving runs asynchronously after the journal reload, and resetVoucherSet
                // rebuilds voucherSet, so the size read below counts the list without the removed
                // voucher.
                CompanyManager.companySet.saveAsync(CompanyManager.activeCompany);
                activity2.resetVoucherSet(null);
                // If the removed voucher was the last row, index equals size and the new last
                // record is shown.
                int size = activity2.voucherSet.store.items.size();
                DataStore store = activity2.voucherSet;
                // Show the same row again, or the last record if that row is gone
                activity2.scrollToCurrent(index >= size ? store.store.last() : (Record) store.store.items.get(index));
                FileLogger.debug(resetTag, "-");
                return;
            default:
                // Shows a dialog on the ActivityCompany, built from the "confirm" and "again"
                // strings plus a question mark, and passes the same ActionTask on to it.
                DialogUtil.showConfirmDialog((ActivityCompany) target, MessageUtil.joinMessage(StringResources.getString("confirm"), StringResources.getString("again"), "?"), tag, (ActionTask) task);
                return;
        }
    }
}

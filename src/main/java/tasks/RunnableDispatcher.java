package tasks;

import app.ledger.LedgerEntry;
import app.util.FileLogger;
import com.lantazo.activity.ActivityAccount;

/**
 * Opens the given account on the account screen once its list has been laid out.
 */
public final class RunnableDispatcher implements Runnable {
    public final ActivityAccount activity;
    public final String tag;
    public final LedgerEntry entry;

    public RunnableDispatcher(ActivityAccount activity, String tag, LedgerEntry entry, int kind) {
        this.activity = activity;
        this.tag = tag;
        this.entry = entry;
    }

    @Override
    public void run() {
        FileLogger.debug(tag, "open account");
        // The entry was captured at construction, so a selection change between posting and
        // running does not alter which account opens.
        activity.setCurrentAccount(entry);
    }
}

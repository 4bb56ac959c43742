/*
 * Moves the account activity's current entry in response to a key result. Mode 0 jumps to the
 * first entry of the account set's store, mode 1 to the last, mode 2 to the entry after the
 * current lookup key, and any other mode to the entry before it. When a lookup returns null the
 * current account stays as it is, so stepping past either end does nothing. The message passed to
 * onResult is not read.
 */
package app.ui;

import app.ledger.LedgerEntry;
import com.lantazo.activity.ActivityAccount;

/**
 * アカウントをロードするキー入力コールバック。
 */
public final class AccountLoadCallback extends KeyDispatchCallback {

    /**
     * Fixed at construction; it selects which of the four navigation branches onResult runs.
     */
    public final int mode;
    public final ActivityAccount account;

    /**
     * コンストラクタ。
     * @param target 対象アクティビティ
     * @param mode モード
     */
    public AccountLoadCallback(
            final ActivityAccount target,
            final int mode
    ) {
        super();
        this.mode = mode;
        this.account = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResult(final String message) {
        switch (mode) {
        case 0 -> {
            final var account_ = account;
            final var data = (LedgerEntry) account_.accountSet.store.first();
            if (data != null) {
                account_.setCurrentAccount(data);
            }
        }
        case 1 -> {
            final var account_ = account;
            final var data = (LedgerEntry) account_.accountSet.store.last();
            if (data != null) {
                account_.setCurrentAccount(data);
            }
        }
        case 2 -> {
            final var account_ = account;
            // This branch and the default one read currentData, so a current entry must already be
            // set before the callback fires.
            final var data = (LedgerEntry) account_.accountSet.findNext(account_.currentData.getLookupKey());
            if (data != null) {
                account_.setCurrentAccount(data);
            }
        }
        default -> {
            final var account_ = account;
            final var data = (LedgerEntry) account_.accountSet.findPrevious(account_.currentData.getLookupKey());
            if (data != null) {
                account_.setCurrentAccount(data);
            }
        }
        }
    }
}

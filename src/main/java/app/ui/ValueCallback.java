/*
 * Finishes the account insert that AccountSwitchCallback handed to a number dialog. The chosen
 * value becomes the entry's level, and the entry is then inserted between the owner's first and
 * second entries on the owner's activity.
 */
package app.ui;

import app.ledger.LedgerEntry;
import app.util.FileLogger;
import com.lantazo.activity.ActivityAccount;

/**
 * 日記帳勘定科目に数値をセットするコールバック。
 */
public final class ValueCallback extends KeyDispatchCallback {

    public final AccountSwitchCallback owner;
    public final LedgerEntry entry;

    /**
     * コンストラクタ。
     * @param owner アクティビティ
     * @param entry エントリ
     */
    public ValueCallback(
            final AccountSwitchCallback owner,
            final LedgerEntry entry
    ) {
        this.owner = owner;
        this.entry = entry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onValue(final int value) {
        final var tag = owner.logTag;
        FileLogger.debug(tag, "value=" + value);
        final var account = entry;
        // The level is set on the entry object built by AccountSwitchCallback, so the insert
        // receives exactly that entry with the picked level.
        account.level = value;
        ActivityAccount.insertAccount(owner.account, owner.first, account, owner.second);
    }
}

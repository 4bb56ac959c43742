/*
 * Continues creating a new account entry once the user picks a kind from a choice list. The chosen
 * item's text is parsed as a character into type2 on a copy of the activity's current data, and
 * group is reset to 0. Plain accounts are inserted between first and second straight away. Other
 * kinds look up level bounds: they either take the single allowed level or open a number dialog,
 * and its ValueCallback finishes the insert.
 */
package app.ui;

import app.callback.ChoiceCallback;
import app.ledger.LedgerEntry;
import app.util.CharUtils;
import com.lantazo.activity.ActivityAccount;

import java.util.ArrayList;

/**
 * 日記帳勘定科目の新規作成の続きを処理するコールバック。
 */
public final class AccountSwitchCallback extends ChoiceCallback {

    public final ActivityAccount account;
    public final LedgerEntry first;
    public final LedgerEntry second;
    /**
     * minValues, maxValues and defaultValues are indexed 1 for groups, 2 for subtotals and 3 for
     * anything else, so each array needs at least four slots; index 0 is not read here.
     */
    public final int[] minValues;
    public final String logTag;
    public final int[] maxValues;
    public final int[] defaultValues;
    public final ArrayList items;

    /**
     * コンストラクタ。
     *
     * @param account アクティビティ
     * @param items 選択肢
     * @param first 実行元勘定科目
     * @param second 実行対象勘定科目
     * @param minValues 選択肢ごとの下限値
     * @param maxValues 選択肢ごとの上限値
     * @param defaultValues 選択肢ごとの初期値
     * @param logTag ログに出力するタグ
     */
    public AccountSwitchCallback(
            final ActivityAccount account,
            final ArrayList items,
            final LedgerEntry first,
            final LedgerEntry second,
            final int[] minValues,
            final int[] maxValues,
            final int[] defaultValues,
            final String logTag
    ) {
        super(0);
        this.account = account;
        this.items = items;
        this.first = first;
        this.second = second;
        this.minValues = minValues;
        this.maxValues = maxValues;
        this.defaultValues = defaultValues;
        this.logTag = logTag;
    }

    @Override
    public final void onItemSelected(final int which) {
        final var account = this.account;
        final var entry = (LedgerEntry) account.currentData.copy();
        entry.group = 0;
        // which must be a valid index into items, and the element at that index must be a String
        // for the cast.
        entry.type2 = CharUtils.parseChar((String) items.get(which), 'A');
        if (entry.isAccount()) {
            ActivityAccount.insertAccount(account, first, entry, second);
        } else {
            final var type = entry.isGroup() ? 1 : entry.isSubtotal() ? 2 : 3;
            final var minLevel = minValues[type];
            final var maxLevel = maxValues[type];
            final var initialValue = defaultValues[type];
            // When the bounds are equal there is nothing to choose. For example, min 2 and max 2
            // set level 2 and insert without a dialog.
            if (minLevel == maxLevel) {
                entry.level = minLevel;
                ActivityAccount.insertAccount(account, first, entry, second);
            } else {
                final var callback = new ValueCallback(this, entry);
                // The insert happens later, in ValueCallback.onValue, and only if the number
                // dialog delivers a value.
                DialogUtil.showNumberDialog(account, minLevel, maxLevel, initialValue, callback);
            }
        }
    }
}

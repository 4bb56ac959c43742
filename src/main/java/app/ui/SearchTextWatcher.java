/*
 * Filters the account list of ActivitySearchAccount whenever a watched text changes and redraws
 * it. It reads both the search field and the name field rather than the changed text, so the
 * result is the same whichever field fired. A blank field sets no condition, so two blank fields
 * list every account.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.lantazo.activity.ActivitySearchAccount;

import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.util.FileLogger;
import app.util.StringUtils;

public final class SearchTextWatcher implements TextWatcher {
    public final ActivitySearchAccount activity;
    public final String logTag;
    public SearchTextWatcher(ActivitySearchAccount act) {
        this.activity = act;
        logTag = ActivitySearchAccount.TAG + "/MyTextWatcher";
    }

    @Override
    public final void afterTextChanged(Editable text) {
        FileLogger.debug(this.logTag, "afterTextChanged: " + text.toString());
        String TAG = ActivitySearchAccount.TAG + "/search";
        FileLogger.debug(TAG, "x");
        ActivitySearchAccount act = this.activity;
        // The results are rebuilt from scratch in the store's order.
        act.results.clear();
        String s = act.searchEdit.getText().toString();
        String s2 = act.nameEdit.getText().toString();
        boolean bSearch = StringUtils.isNotBlank(s);
        boolean bSearchName = StringUtils.isNotBlank(s2);
        String vkeyLC = s2.toLowerCase();
        for (Object item : act.accountSet.store.items) {
            LedgerEntry entry = (LedgerEntry) item;
            if (entry.isAccount()) {
                // check query text
                if (bSearch) {
                    // The search text must match the start of entry.text, case-sensitively.
                    if (!entry.text.startsWith(s)) continue;
                }
                // check name condition
                if (bSearchName) {
                    // Names match by prefix ignoring case, with both sides lowercased in the
                    // default locale.
                    String vkeys = entry.label.toLowerCase();
                    if (!vkeys.startsWith(vkeyLC)) continue;
                }
                act.results.add(entry);
            }
        }
        FileLogger.debug(TAG, "itemList.size=" + act.results.size());
        act.adapter.notifyDataSetChanged();
    }

    /**
     * necessary implementation but unused
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start,  int count, int after) {}

    /**
     * necessary implementation but unused
     */
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}

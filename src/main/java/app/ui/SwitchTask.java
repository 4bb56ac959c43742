/*
 * Runs one confirmed action picked by kind, casting argument to a different type for each: pruning
 * accounts, refilling a ledger from a session, starting a company TaskThread, applying a theme,
 * deleting vouchers or copying vouchers. The two account cases save the company asynchronously,
 * then finish and restart ActivityAccount so it shows the changed ledger.
 */
package app.ui;

import android.content.Intent;


import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityCompany;
import com.lantazo.activity.ActivityTheme;
import com.lantazo.activity.ActivityVoucher;

import app.ledger.AccountTree;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.LedgerEntry;
import app.ledger.RecordList;
import app.ledger.TaskThread;
import app.ledger.ThemeData;
import app.callback.ChoiceCallback;
import app.util.CallbackRunnable;
import app.util.FileLogger;

import java.util.ArrayList;

public final class SwitchTask extends ChoiceCallback {
    public final int kind;
    public final Object argument;

    /**
     * Kinds 0 and 4 expect a MenuActionHandler, 1 and any kind above 4 a ConfirmDeleteAction, 2 a
     * CompanyDataMenuListener, and 3 an ActivityTheme.
     */
    public SwitchTask(int kind, Object obj) {
        super(0);
        this.kind = kind;
        this.argument = obj;
    }

    @Override
    public final void run() {
        String msg;
        switch (this.kind) {
            case 0:
                MenuActionHandler menuActionHandler = (MenuActionHandler) this.argument;
                FileLogger.debug((String) menuActionHandler.secondArg, "yes");
                ActivityAccount activity = (ActivityAccount) menuActionHandler.thirdArg;
                String delTag = ActivityAccount.TAG + "/delAccounts";
                FileLogger.debug(delTag, "x");
                AccountTree ledger = CompanyManager.activeCompany.ledger;
                String resetTag = AccountTree.TAG + "/resetToEmpty";
                FileLogger.debug(resetTag, "x");
                // The kept entries are collected first because clearAll empties the same list being
                // read.
                ArrayList<LedgerEntry> kept = new ArrayList<>();
                RecordList records = ledger.store;
                ArrayList items = records.items;
                // Keep only the entries with a group number, then rebuild the ledger from them
                for (int i = 0; i < items.size(); i++) {
                    LedgerEntry entry = (LedgerEntry) items.get(i);
                    // Entries with group 0 are dropped: from entries with groups 0, 3, 0 and 7,
                    // only the two with 3 and 7 remain.
                    if (entry.group != 0) {
                        kept.add(entry);
                    }
                }
                ledger.clearAll();
                for (int i = 0; i < kept.size(); i++) {
                    // Kept entries are added straight to the store's list, and reload then runs on
                    // the refilled store before the save.
                    records.add(kept.get(i));
                }
                ledger.reload();
                FileLogger.debug(resetTag, "-");
                CompanyManager.companySet.saveAsync(CompanyManager.activeCompany);
                // The activity finishes and starts ActivityAccount again, while the save runs in
                // the background.
                activity.finish();
                activity.startActivity(new Intent(activity, ActivityAccount.class));
                FileLogger.debug(delTag, "-");
                return;
            case 1:
                ConfirmDeleteAction confirmDeleteAction = (ConfirmDeleteAction) this.argument;
                msg = confirmDeleteAction.tag;
                FileLogger.debug(msg, "yes");
                Company activeCompany = confirmDeleteAction.request;
                // Replaces the company's ledger with a copy of the session's ledger.
                activeCompany.ledger.clearAll();
                activeCompany.ledger.mergeFrom(confirmDeleteAction.session.ledger.createSubtree(activeCompany), activeCompany);
                CompanyManager.companySet.saveAsync(activeCompany);
                ActivityAccount activityAccount = (ActivityAccount) confirmDeleteAction.activity;
                activityAccount.finish();
                activityAccount.startActivity(new Intent(activityAccount, ActivityAccount.class));
                return;
            case 2:
                CompanyDataMenuListener menuListener = (CompanyDataMenuListener) this.argument;
                FileLogger.debug(menuListener.label, "reset company");
                CompanyManager manager = CompanyManager.companySet;
                ActivityCompany company = menuListener.company;
                Company target = menuListener.target;
                // The TaskThread gets a CallbackTask built around this object and runs inside a
                // CallbackRunnable on a new Thread, so run returns before that work ends.
                CallbackTask callback = new CallbackTask(0, this);
                TaskThread resetTask = new TaskThread(manager, company, target, callback, 1);
                new Thread(new CallbackRunnable(resetTask)).start();
                return;
            case 3:
                ActivityTheme activity2 = (ActivityTheme) this.argument;
                // The theme is applied from the activity's stored ThemeData before the screen
                // closes.
                ViewUtils.refreshTheme(activity2, (ThemeData) activity2.getDbData());
                activity2.finish();
                return;
            case 4:
                MenuActionHandler handler = (MenuActionHandler) this.argument;
                msg = (String) handler.secondArg;
                FileLogger.debug(msg, "yes");
                // Deleting and copying vouchers are handed to static ActivityVoucher helpers after
                // the handler's or action's tag is logged.
                ActivityVoucher.deleteVouchers((ActivityVoucher) handler.thirdArg);
                return;
            default:
                ConfirmDeleteAction action = (ConfirmDeleteAction) this.argument;
                msg = action.tag;
                FileLogger.debug(msg, "yes");
                ActivityVoucher.copyVouchers((ActivityVoucher) action.activity, action.request, action.session);
                return;
        }
    }
}

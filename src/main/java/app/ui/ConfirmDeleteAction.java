/*
 * Runs after the user asks to delete, for the account screen (mode 0) or the voucher screen (any
 * other mode). Both branches first have the session's ledger check the accounts against the
 * request's journal. If that returns a key, an ActionRunnable carrying the key is posted to the
 * activity's handler and nothing else happens. Otherwise a ConfirmDialogTask is posted with a
 * SwitchTask that holds this object, apart from one voucher case handled directly.
 */
package app.ui;

import app.api.ActionRunnable;
import app.ledger.Company;
import app.task.ConfirmDialogTask;
import app.util.FileLogger;
import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityVoucher;
import com.lantazo.activity.BaseDataActivity;

/**
 * ユーザがデータの削除を確認する。
 */
public final class ConfirmDeleteAction extends KeyDispatchCallback {

    /**
     * Fixed at construction. activity and otherActivity must both be ActivityAccount for mode 0
     * and both ActivityVoucher otherwise, matching the casts in onResult.
     */
    public final int mode;
    public final BaseDataActivity activity;
    public final String tag;
    public final Company session;
    public final Company request;
    public final BaseDataActivity otherActivity;

    public ConfirmDeleteAction(
            final BaseDataActivity activity,
            final String tag,
            final Company session,
            final Company request,
            final BaseDataActivity otherActivity,
            final int mode
    ) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.tag = tag;
        this.session = session;
        this.request = request;
        this.otherActivity = otherActivity;
    }

    @Override
    public final void onResult(final String passwordHash) {
        switch (mode) {
        case 0 : {
            final ActivityAccount activity1 = (ActivityAccount) activity;
            FileLogger.debug(tag, "run x");
            var key = session.ledger.checkAccounts(request.journal);
            // A returned key skips the confirmation dialog entirely; the key goes to the posted
            // runnable instead.
            if (key != null) {
                activity1.handler.post(new ActionRunnable(this, key, 6));
            } else {
                final var title = MessageUtil.joinMessage(StringResources.getString("confirm"), StringResources.getString("delete"), StringResources.getString("accounts"));
                final var handler = activity1.handler;
                final var activity2 = (ActivityAccount) otherActivity;
                // The dialog task is given otherActivity, while the posting goes through the first
                // activity's handler.
                handler.post(new ConfirmDialogTask(DialogUtil.tag + "/confirmDialogThread", activity2, title, new SwitchTask(1, this)));
                FileLogger.debug(tag, "run -");
            }
            break;
        }
        default : {
            final ActivityVoucher activity1 = (ActivityVoucher) activity;
            FileLogger.debug(tag, "run x");
            var key = session.ledger.checkAccounts(request.journal);
            if (key != null) {
                activity1.handler.post(new ActionRunnable(this, key, 14));
            } else {
                // With fewer than two journal entries the vouchers are copied at once without a
                // confirmation dialog.
                if (session.journal.size2() < 2) {
                    ActivityVoucher.copyVouchers(activity1, request, session);
                } else {
                    final var title = MessageUtil.joinMessage(StringResources.getString("confirm"), StringResources.getString("delete"), StringResources.getString("vouchers"));
                    final var handler = activity1.handler;
                    final var activity2 = (ActivityVoucher) otherActivity;
                    // Same steps as mode 0, but with the vouchers title and a SwitchTask built
                    // with 5 instead of 1.
                    handler.post(new ConfirmDialogTask(DialogUtil.tag + "/confirmDialogThread", activity2, title, new SwitchTask(5, this)));
                }
                FileLogger.debug(tag, "run -");
            }
            break;
        }
        }
    }
}

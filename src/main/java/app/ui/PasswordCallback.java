/*
 * Hashes the entered password and compares the result with the stored hash; a match only logs.
 * tries[0] counts misses across re-showings of self[0], and main.finish ends the app.
 */
package app.ui;

import app.ledger.CompanyManager;
import app.util.FileLogger;
import app.util.SecureFileStore;
import com.lantazo.activity.ActivityMain;

/**
 * Start-up password prompt: a wrong password asks again, up to three tries; then, or on cancel,
 * the app closes.
 */
public final class PasswordCallback extends TextCallback {
    public final ActivityMain activity;
    public final String tag;
    public final int[] tries;
    public final ActivityMain main;
    public final TextCallback[] self;

    public PasswordCallback(ActivityMain activity, String title, String message, String tag,
                            int[] tries, ActivityMain main, TextCallback[] self) {
        // Input type 3 is multi-line text per TextCallback; the message fills the value slot and
        // the initial text is empty.
        super(title, message, "", 3);
        this.activity = activity;
        this.tag = tag;
        this.tries = tries;
        this.main = main;
        this.self = self;
    }

    @Override
    public void onInputResult(String password) {
        if (SecureFileStore.hashPassword(password).equals(CompanyManager.settings.password)) {
            FileLogger.debug(tag, "ok");
        } else if (++tries[0] < 3) {
            FileLogger.debug(tag, "wrong password");
            DialogUtil.showEditDialog(activity, self[0]);
        } else {
            main.finish();
        }
    }

    @Override
    public void onCancel() {
        main.finish();
    }
}

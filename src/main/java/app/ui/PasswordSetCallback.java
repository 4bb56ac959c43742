/*
 * Text-input callback with two uses, picked by constructor. Built from the settings activity (mode
 * 0), it range-checks a numeric entry and stores it as click value 2. Built from a
 * PasswordInputCallback (mode 1), it compares the re-entered text with the first entry held in
 * extra. On a match it stores the password's hash in the shared settings and refreshes the
 * settings view.
 */
package app.ui;

import app.util.FileLogger;
import app.util.IntUtils;
import app.util.SecureFileStore;
import com.lantazo.activity.ActivitySettings;

/**
 * パスワード設定時のコールバック。
 */
public final class PasswordSetCallback extends TextCallback {

    /**
     * Holds the log tag in mode 0 and the first password in mode 1; target likewise is the
     * settings activity in mode 0 and a PasswordInputCallback in mode 1.
     */
    public final String extra;
    public final Object target;
    public final int mode;

    /**
     * コンストラクタ。
     * @param target 呼び出し元
     * @param title     タイトルのテキスト
     * @param message   メッセージのテキスト
     * @param text      初期テキスト
     * @param logTag    ログに使用するタグ
     */
    public PasswordSetCallback(
            final ActivitySettings target,
            final String title,
            final String message,
            final String text,
            final String logTag
    ) {
        super(title, message, text, 2);
        this.mode = 0;
        this.target = target;
        this.extra = logTag;
    }

    /**
     * コンストラクタ。
     * @param target 呼び出し元
     * @param title     タイトルのテキスト
     * @param message   メッセージのテキスト
     * @param firstPassword 1回目に入力したパスワード
     */
    public PasswordSetCallback(
            final PasswordInputCallback target,
            final String title,
            final String message,
            final String firstPassword
    ) {
        super(title, message, "", 3);
        this.mode = 1;
        this.target = target;
        this.extra = firstPassword;
    }

    @Override
    public final void onInputResult(final String value) {
        switch (mode) {
        case 0 :
            final var activity = (ActivitySettings) target;
            final var text = value;
            String log = "ok: ret=" + value;
            FileLogger.debug(extra, log);
            // The fallback -1 lies outside the accepted range, so it always leads to the error
            // toast.
            int lportNumber = IntUtils.parseIntOr(-1, text);
            // Accepted values are 0 or 1024 through 65534. For example, "8080" is stored, while
            // "80" and "65535" show the error toast.
            if ((lportNumber == 0) || (lportNumber > 1023 && lportNumber < 65535)) {
                activity.setClickValue(2, text);
            } else {
                MessageUtil.showErrorToast(activity, StringResources.getString("illegal"));
            }
            break;
        default:
            final var dlg = (PasswordInputCallback) target;
            final var _activity = dlg.settings;
            final var tag = dlg.logTag;
            FileLogger.debug(tag, "ok");
            final var password = extra;
            // The match is exact and case-sensitive. A mismatch shows an error and leaves the
            // stored password as it was.
            if (password.equals(value)) {
                // The hash, not the entered text, is what goes into the shared AppSettings.
                final var hash = SecureFileStore.hashPassword(password);
                dlg.appSettings.password = hash;
                FileLogger.debug(tag, "password set");
                _activity.modelToView();
            } else {
                MessageUtil.showErrorToast(_activity, StringResources.getString("illegal"));
            }
        }
    }
}

/*
 * First step of setting a password from the settings screen. A blank entry sets the stored
 * password to an empty string at once. Any other entry opens a second edit dialog through
 * PasswordSetCallback, which carries the first entry so the two can be compared there.
 */
package app.ui;

import app.ledger.AppSettings;
import app.util.FileLogger;
import app.util.StringUtils;
import com.lantazo.activity.ActivitySettings;

/**
 * パスワード入力時のコールバック。
 */
public final class PasswordInputCallback extends TextCallback {

    /**
     * Shared with PasswordSetCallback, which writes the hashed password here when the two entries
     * match.
     */
    public final AppSettings appSettings;
    public final String logTag;
    public final ActivitySettings settings;

    /**
     * コンストラクタ。
     * @param activitySettings      設定アクティビティ
     * @param title     タイトルのテキスト
     * @param message   メッセージのテキスト
     * @param logTag    ログに使用するタグ
     * @param settings  現在の設定
     */
    public PasswordInputCallback(
            final ActivitySettings activitySettings,
            final String title,
            final String message,
            final String logTag,
            final AppSettings settings
    ) {
        super(title, message, "", 3);
        this.settings = activitySettings;
        this.logTag = logTag;
        this.appSettings = settings;
    }

    @Override
    public final void onInputResult(final String value) {
        FileLogger.debug(logTag, "ok");
        if (StringUtils.isBlank(value)) {
            appSettings.password = "";
        } else {
            final var message = MessageUtil.joinMessage(StringResources.getString("input"), StringResources.getString("lspassw"), StringResources.getString("again"));
            final var firstPassword = value;
            // The title is reused from this callback, while the new message asks for the password
            // again.
            final var callback = new PasswordSetCallback(this, title, message, firstPassword);
            DialogUtil.showEditDialog(settings, callback);
        }
    }
}

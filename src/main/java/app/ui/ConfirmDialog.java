/*
 * Yes/no confirmation dialog built on BaseDialog. onCreate loads the layout and styles the
 * buttons, background, frame, title and message. The caller sets the public callback and
 * callbackTag fields before the user answers. Only the yes button acts: it calls the callback's
 * onConfirmed and then shows callbackTag as a toast, while no and other views only log.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.callback.ChoiceCallback;
import app.util.FileLogger;
import com.lantazo.R;

/**
 * ユーザへの確認をするダイアログ。
 */
public final class ConfirmDialog extends BaseDialog {

    /** クラス名。 */
    public static final String TAG = FileLogger.simpleClassName(ConfirmDialog.class.getName());

    /**
     * Optional. When non-null, this text is shown as a plain toast after a yes answer, once the
     * callback has run.
     */
    public String callbackTag;
    public ChoiceCallback callback;

    /**
     * コンストラクタ。
     * @param activity 呼び出し元アクティビティ
     * @param title タイトルのテキスト
     * @param message メッセージのテキスト
     */
    public ConfirmDialog(
            final Activity activity,
            final String title,
            final String message
    ) {
        super(activity, title, message);
    }

    @Override
    public final void onButtonClick(final View view) {
        final var tag = TAG + "/buttonClick";
        switch (view.getId()) {
        case R.id.dc_bno -> FileLogger.debug(tag, "no");
        case R.id.dc_byes -> {
            FileLogger.debug(tag, "yes");
            // The callback and the toast are each skipped on their own when their field is null.
            if (callback != null) {
                callback.onConfirmed();
            }
            if (callbackTag != null) {
                final var message = callbackTag;
                MessageUtil.showPlainToast(activity, message);
            }
        }
        default -> {}
        }
    }

    @Override
    public final void onItemClick(final int which) {}

    /**
     * 画面作成時に呼び出される。
     * @param savedInstanceState  保存された前回の状態値
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        // button
        styleButton(R.id.dc_byes, StringResources.getString("yes"));
        styleButton(R.id.dc_bno, StringResources.getString("no"));

        // main
        setBackgroundColors(new int[]{R.id.dc_main}, ViewUtils.mainBackgroundColor);

        // frame
        styleFrame(R.id.dc_border);

        // title
        setTitleView(R.id.dc_title);

        // message2
        setMessageView(R.id.dc_message2);
    }
}

/*
 * Text-entry dialog. The caller must set callback before the dialog is created, because onCreate
 * fills the edit field from callback.text and picks the keyboard from callback.inputType. OK
 * passes the field's current text to callback.onInputResult, and cancel calls callback.onCancel.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.util.FileLogger;
import com.lantazo.R;

/**
 * ユーザのテキスト入力画面。
 */
public final class EditDialog extends BaseDialog {

    /** クラス名。 */
    public static final String TAG = FileLogger.simpleClassName(EditDialog.class.getName());

    /**
     * Must be non-null before onCreate and when either button is pressed; no null check guards its
     * use.
     */
    public TextCallback callback;
    /**
     * Assigned in onCreate, so the OK handler relies on onCreate having run.
     */
    public EditText editText;

    /**
     * コンストラクタ。
     *
     * @param activity  呼び出し元アクティビティ
     * @param title     タイトルのテキスト
     * @param message   メッセージのテキスト
     */
    public EditDialog(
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
        case R.id.de_bno :
            FileLogger.debug(tag, "cancel");
            callback.onCancel();
            break;
        case R.id.de_byes :
            FileLogger.debug(tag, "ok");
            callback.onInputResult(editText.getText().toString());
            break;
        default :
        }
    }

    /**
     * リスナーに指定された特定のビューが選択されたときに呼び出される。
     *
     * @param which アイテム位置
     */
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
        setContentView(R.layout.dialog_edit);
        // button
        styleButton(R.id.de_byes, "ok");
        styleButton(R.id.de_bno, StringResources.getString("cancel"));
        // main
        setBackgroundColors(new int[]{R.id.de_main}, ViewUtils.mainBackgroundColor);
        // frame
        styleFrame(R.id.de_border);
        // title
        setTitleView(R.id.de_title);
        // message2
        setMessageView(R.id.de_message2);

        // edit
        editText = (EditText) findViewById(R.id.de_edit);
        editText.setText(callback.text);
        editText.setTextColor(ViewUtils.buttonTextColor);
        // inputType codes: 3 is multi-line text, 2 single-line text, 1 whole numbers and 0 numbers
        // with the decimal flag; any other value falls back to plain text.
        final var edittextType = switch (callback.inputType) {
            case 3 -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            case 2 -> InputType.TYPE_CLASS_TEXT;
            case 1 -> InputType.TYPE_CLASS_NUMBER;
            case 0 -> InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            default -> InputType.TYPE_CLASS_TEXT;
        };
        editText.setInputType(edittextType);
    }
}

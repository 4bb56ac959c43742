/*
 * Dialog that lists items in a ListView and reports the chosen position. The caller fills items,
 * and optionally listener, subtitle and enableCheck, before onCreate. onCreate builds a
 * NumberListAdapter over items and registers an ItemClickListener tied to this dialog. onItemClick
 * checks the position, logs the item and passes the index to listener.onItemSelected; the cancel
 * button only logs.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.ChoiceCallback;
import listeners.ItemClickListener;
import app.util.FileLogger;
import com.lantazo.R;

import java.util.ArrayList;

/**
 * リストから項目を選択するダイアログ。
 */
public final class ListDialog extends BaseDialog {

    /** クラス名。 */
    public static final String TAG = FileLogger.simpleClassName(ListDialog.class.getName());

    /**
     * Read only in onCreate, where it decides whether the adapter is checkable.
     */
    public boolean enableCheck;
    public ChoiceCallback listener;
    /**
     * Must be set before onCreate. onItemClick casts the chosen element to String, so the elements
     * must be Strings.
     */
    public ArrayList items;
    public ListView listView;
    public String subtitle;

    /**
     * コンストラクタ。
     *
     * @param activity  呼び出し元アクティビティ
     * @param title     タイトルのテキスト
     * @param message   メッセージのテキスト
     */
    public ListDialog(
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
        case R.id.dc_bcancel -> FileLogger.debug(tag, "cancel");
        default -> {}
        }
    }

    @Override
    public final void onItemClick(final int which) {
        final var tag = TAG + "/itemClick";
        FileLogger.debug(tag, "x position=" + which);
        // Negative positions and null elements are ignored, and no listener call is made for them.
        if (which >= 0 && items.get(which) != null) {
            final var item = (String) items.get(which);
            FileLogger.debug(tag, "item=" + item);
            if (listener != null) {
                listener.onItemSelected(which);
            }
        }
    }

    /**
     * 画面作成時に呼び出される。
     * @param savedInstanceState  保存された前回の状態値
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list);

        // main
        setBackgroundColors(new int[]{R.id.dc_main}, ViewUtils.mainBackgroundColor);

        // message1
        final var message1 = (TextView) findViewById(R.id.dc_message1);
        // With no subtitle the line is set to GONE, so it takes up no space in the layout.
        if (subtitle == null) {
            message1.setVisibility(View.GONE);
        } else {
            message1.setText(subtitle);
            setBackgroundColors(new int[]{R.id.dc_message1}, ViewUtils.messageBackgroundColor);
            setTextColors(new int[]{R.id.dc_message1}, ViewUtils.messageTextColor);
        }

        // mlayout
        setBackgroundColors(new int[]{R.id.dc_mlayout}, ViewUtils.messageBackgroundColor);

        // button
        styleButton(R.id.dc_bcancel, StringResources.getString("cancel"));

        // frame
        styleFrame(R.id.dc_border);

        // title
        setTitleView(R.id.dc_title);

        // message2
        setMessageView(R.id.dc_message2);

        // ListView
        listView = (ListView) findViewById(R.id.dc_ListView);
        final var array = new NumberListAdapter(activity, 0, items);
        // The adapter starts as not checkable and is switched on only when enableCheck is set.
        array.checkable = false;
        FileLogger.debug(NumberListAdapter.TAG + "/ArrayAdapterDialogList", "x");
        if (enableCheck) {
            array.checkable = true;
        }
        listView.setAdapter(array);
        listView.setOnItemClickListener(new ItemClickListener(8, this));
    }
}

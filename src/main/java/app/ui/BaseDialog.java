/*
 * Base for the app's dialogs. It stores the title and message text, creates a Handler on the main
 * looper, and offers helpers that colour the frame, title, message and buttons from the ViewUtils
 * palette. Each helper finds views by ID, so subclasses call them from onCreate after
 * setContentView. onClick and animateClick do not act directly; each posts a runnable with a 300
 * ms delay, and subclasses supply the abstract onButtonClick and onItemClick.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ActionRunnable;
import app.api.IndexedActionRunnable;
import app.util.FileLogger;

/**
 * 各種ダイアログの抽象親クラス。
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /** クラス名。 */
    public static final String TAG = FileLogger.simpleClassName(BaseDialog.class.getName());
    /** 親アクティビティ。 */
    public final Activity activity;
    /** ハンドラ。 */
    public final Handler handler;
    /**
     * Set once at construction; setMessageView and setTitleView copy these texts into their views.
     */
    public final String messageText;
    public final String titleText;

    /**
     * コンストラクタ。
     *
     * @param activity  親アクティビティ
     * @param title     タイトルのテキスト
     * @param message   メッセージのテキスト
     */
    public BaseDialog(final Activity activity, final String title, final String message) {
        super(activity);
        this.activity = activity;
        titleText = title;
        messageText = message;
        // Bound to the main looper, so the posted click runnables run on the UI thread whichever
        // thread built the dialog.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * クリックがあったとき、色をフェードさせて、リスナー関数を呼び出す。
     * @param view ビュー
     * @param which 値
     */
    public final void animateClick(final View view, final int which) {
        FileLogger.debug(TAG + "/baseItemClick", "x");
        // The fade runs from 30% to full opacity over 300 ms, matching the post delay below. With
        // noAnimation set there is no fade, but the action still waits the same 300 ms.
        if (!ViewUtils.noAnimation) {
            final var aAnime = new AlphaAnimation(0.3f, 1.0f);
            aAnime.setDuration(300);
            view.startAnimation(aAnime);
        }
        final var run = new IndexedActionRunnable(this, which, 1);
        handler.postDelayed(run, 300);
    }

    /**
     * フレームの色を設定する。
     * @param layoutId レイアウトID
     */
    public final void styleFrame(final int layoutId) {
        // Requires layoutId to name a LinearLayout in the current content view; unlike the colour
        // helpers, a missing view is not skipped here.
        final var layout = (LinearLayout) findViewById(layoutId);
        final var gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // All eight radii are zero, which gives square corners. The border is a 4-pixel stroke in
        // the message text colour over the frame colour.
        gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable.setColor(ViewUtils.frameColor);
        gradientDrawable.setStroke(4, ViewUtils.messageTextColor);
        layout.setBackground(gradientDrawable);
    }

    /**
     * メッセージテキスト部の色を設定する。
     * @param textId メッセージテキストID
     */
    public final void setMessageView(final int textId) {
        // Expects a TextView with this ID in the content view; the colours go through the array
        // helpers using a one-element array.
        final var textView = (TextView) findViewById(textId);
        textView.setText(messageText);
        setBackgroundColors(new int[]{textId}, ViewUtils.messageBackgroundColor);
        setTextColors(new int[]{textId}, ViewUtils.messageTextColor);
    }

    /**
     * タイトル部の色を設定する。
     * @param textId タイトルのテキストID
     */
    public final void setTitleView(final int textId) {
        final var textView = (TextView) findViewById(textId);
        textView.setText(titleText);
        setBackgroundColors(new int[]{textId}, ViewUtils.titleBackgroundColor);
        setTextColors(new int[]{textId}, ViewUtils.titleTextColor);
    }

    /**
     * リスナーに指定された特定のビューが選択されたときに呼び出される。
     *
     * @param which アイテム位置
     */
    public abstract void onItemClick(int which);

    /**
     * 背景色を設定する。
     *
     * @param ViewIds 設定されるビューのID
     * @param colorId 色
     */
    public final void setBackgroundColors(final int[] ViewIds, final int colorId) {
        // IDs not found in the current content view are skipped, so callers may pass IDs that a
        // given layout lacks.
        for (final var ViewId : ViewIds) {
            final var view = findViewById(ViewId);
            if (view != null) {
                view.setBackgroundColor(colorId);
            }
        }
    }

    /**
     * ボタンのスタイルを設定する。
     *
     * @param buttonId ボタンID
     * @param text ボタンのテキスト
     */
    public final void styleButton(final int buttonId, final String text) {
        // A missing button is skipped entirely. A null text keeps the layout's own label, while
        // the colours and this dialog as click listener are still applied.
        final var button = (TextView) findViewById(buttonId);
        if (button != null) {
            if (text != null) {
                button.setText(text);
            }
            button.setTextColor(ViewUtils.buttonTextColor);
            button.setBackgroundColor(ViewUtils.buttonBackgroundColor);
            button.setOnClickListener(this);
            // ボタン色の変化
            final var oldDrawable = button.getBackground();
            final var newDrawable = button.getBackground().getConstantState().newDrawable();
            newDrawable.mutate();
            newDrawable.setColorFilter(Color.argb(50, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
            final var stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, newDrawable);
            // The empty state set matches every state. StateListDrawable uses the first entry that
            // matches, so this one must come after the pressed entry.
            stateListDrawable.addState(new int[]{}, oldDrawable);
            button.setBackground(stateListDrawable);
        }
    }

    /**
     * テキストの色を設定する。
     *
     * @param viewIds 設定されるビューのID
     * @param colorId 色
     */
    public final void setTextColors(final int[] viewIds, final int colorId) {
        // Each view found is cast to TextView; IDs that are not found are skipped.
        for (final var viewId: viewIds) {
            final var view = (TextView) findViewById(viewId);
            if (view != null) {
                view.setTextColor(colorId);
            }
        }
    }

    /**
     * リスナーに指定された特定のビューが選択されたときに呼び出される。
     * ボタンクリック後の処理を遅延実行する。
     * @param view ビュー
     */
    @Override
    public final void onClick(final View view) {
        // This uses the same 300 ms delay as animateClick, so the button's work runs on the main
        // looper after this method has returned.
        final var runnable = new ActionRunnable(this, view, 16);
        handler.postDelayed(runnable, 300);
    }

    /**
     * リスナーに指定された特定のビューが選択されたときに呼び出される。
     * @param view ビュー
     */
    public abstract void onButtonClick(final View view);
}

/*
 * Carries an activity, a title and a callback, so the confirm dialog can be posted and shown later
 * on the UI thread; the callback receives the answer.
 */
package app.task;

import android.app.Activity;

import app.callback.ChoiceCallback;
import app.ui.DialogUtil;
import app.util.FileLogger;

/**
 * Shows a confirm dialog when run on the UI thread.
 */
public final class ConfirmDialogTask implements Runnable {
    public final String tag;
    public final Activity activity;
    public final String title;
    public final ChoiceCallback callback;

    public ConfirmDialogTask(String tag, Activity activity, String title, ChoiceCallback callback) {
        this.tag = tag;
        this.activity = activity;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileLogger.debug(tag, "x");
        // No message text is passed, so the title and the callback define the dialog.
        DialogUtil.showConfirmDialog(activity, title, null, callback);
    }
}

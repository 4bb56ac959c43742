/*
 * Base screen for help pages: onCreate takes a TaskRegistry handle that onDestroy releases, and
 * the help button opens helpPage through BaseDataActivity.openHelp. The lifecycle methods are
 * final, so subclasses can only set helpPage and add to onCreate.
 */
package com.lantazo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.base.BaseActivity;

import app.ui.TaskRegistry;

import app.util.FileLogger;

public abstract class BaseHelpActivity extends BaseActivity {

    public static final String logTag = FileLogger.simpleClassName(BaseHelpActivity.class.getName());

    public int passerId;
    /**
     * Page name for openHelp; it is not set here, so subclasses must assign it before help is
     * pressed.
     */
    public String helpPage;

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        String logStr = logTag + "/onCreate";
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        passerId = TaskRegistry.newPasser();

        FileLogger.debug(logStr, "new");
    }

    @Override
    public final void onResume() {
        FileLogger.debug(logTag + "/onResume", "x");
        super.onResume();
    }

    @Override
    public final void onStart() {
        FileLogger.debug(logTag + "/onStart", "x");
        super.onStart();
    }

    @Override
    public final void onPause() {
        FileLogger.debug(logTag + "/onPause", "x");
        super.onPause();
    }

    @Override
    public final void onStop() {
        FileLogger.debug(logTag + "/onStop", "x");
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        FileLogger.debug(logTag + "/onDestroy", "x");
        TaskRegistry.clearPasser(passerId);
        super.onDestroy();
    }

    /**
     * Reuses the data screen's help path, which starts the local server if needed.
     */
    public void help(final View view) {
        BaseDataActivity.openHelp(this, helpPage);
    }
}

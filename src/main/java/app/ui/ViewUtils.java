package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ledger.ThemeData;
import app.util.FileLogger;

/**
 * View setup of dialogs, list items and search screens with the colours of {@link ColorTheme}.
 */
public class ViewUtils extends ColorTheme {

    /**
     * This hides only ColorTheme.TAG. The colour fields are shared, so ViewUtils.dialogBg is the
     * same field that activate sets.
     */
    public static final String TAG = FileLogger.simpleClassName(ViewUtils.class.getName());

    /** Style selectors of applyStyle. */
    public static final int fieldStyle = 0, listStyle = 1, headerStyle = 2;

    /** Set to drop the fade of a clicked dialog item. */
    public static boolean noAnimation;

    public static void refreshTheme(Activity a, ThemeData t) {
        activate(a, t);
    }

    // fieldStyle: field text on field background; listStyle: bar background and text; headerStyle: bar text
    public static void applyStyle(Activity a, int style, int... ids) {
        // Any style other than fieldStyle uses bar colours. headerStyle keeps the current
        // background and takes only the bar text colour.
        if (style != headerStyle) {
            paint(a, style == fieldStyle ? fieldBackground : barBackground, 0, ids);
        }
        // Mode 1 runs after mode 0, so text views get the background first and then their text
        // colour.
        paint(a, style == fieldStyle ? fieldTextColor : barText, 1, ids);
    }

    public static void setupHeaderText(Activity a, int style, int id) {
        applyStyle(a, style, id);
    }

    // textId 0: the bar has no text view
    public static void setupListNavBar(Activity a, ListView list, int layoutId, int textId) {
        FileLogger.debug(TAG + "/setupListNavBar", "x");
        // The list is painted directly and must not be null.
        list.setBackgroundColor(backgroundColor);
        applyStyle(a, listStyle, layoutId, textId);
    }

    public static void setupNavButtons(Activity a, int... ids) {
        applyButtons(a, ids);
    }

    public static void setupYearButtons(Activity a, int... ids) {
        applyButtons(a, ids);
    }

    public static void setupRoot(View root) {
        applyItemStyle(root);
    }

    public static void setupContainer(View root, int containerId) {
        applyItemStyle(root, containerId);
    }

    public static void styleItemContainer(View root, int containerId) {
        applyItemStyle(root, containerId);
    }

    public static void setupView(View root, int id) {
        applyHeaderStyle(root, id);
    }

    public static void setupLines(View root, int... ids) {
        applyLineStyle(root, ids);
    }

    public static void setupSeparators(View root, int... ids) {
        applyLineStyle(root, ids);
    }

    public static void setupTextView(TextView view) {
        applyTextStyle(view);
    }
}

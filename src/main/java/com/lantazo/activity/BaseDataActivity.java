/*
 * Base screen for editing one Record at a time, binding views to its fields by index. Subclasses
 * register field views through the add methods in the same order as the record's view indexes,
 * then modelToView fills them and copyViewsToModel writes editable ones back. Modification is
 * judged by comparing currentData with getDbData, and save, cancel and back all copy the views
 * first so that check sees unsaved edits. editState (0 new, 1 old) decides which navigation
 * buttons show, and onSaveInstanceState writes a restoreline that restoreInstanceState applies
 * later. The remaining methods size and color layouts on wide screens, run CSV import and export
 * through request codes 51 and 52, and open help pages from a local server.
 */
package com.lantazo.activity;

import app.help.HelpServer;
import app.ledger.CompanyManager;
import app.ledger.Record;
import app.ui.ColorTheme;
import app.ui.ConfirmAction;
import app.ui.SaveConfirmDialog;
import app.ui.DialogUtil;
import app.ui.FieldBinding;
import app.ui.KeyDispatchCallback;
import app.ui.MessageUtil;
import app.ui.ScreenUtil;
import app.ui.ServerStartAction;
import app.ui.StringResources;
import app.ui.TaskRegistry;
import app.util.CallbackRunnable;
import app.util.FileLogger;
import app.util.SecureFileStore;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseDataActivity extends Activity {

    public static final String logTag = FileLogger.simpleClassName(BaseDataActivity.class.getName());
    /**
     * Simple runtime class name, set in onCreate and used as the help page name by help().
     */
    public String className;
    /**
     * Handle from TaskRegistry.newPasser in onCreate, given back in onDestroy.
     */
    public int passerId;

    /**
     * Bound by initViews; updateNavVisibility treats a null firstButton as not yet bound and skips
     * its work.
     */
    public android.widget.ImageButton firstButton;
    public android.widget.ImageButton prevButton;
    public android.widget.ImageButton nextButton;
    public android.widget.ImageButton lastButton;
    public android.widget.ImageButton sigmaButton;
    public android.widget.ImageButton saveButton;
    public android.widget.ImageButton cancelButton;
    public android.widget.ImageButton insertButton;
    public android.widget.ImageButton deleteButton;

    // fields
    public ArrayList fieldViews;

    // states
    public int editState; // 0:new 1:old

    /**
     * The record being edited; previousData is the one it replaced in setCurrentData and savedData
     * is a copy taken when it was set, both used as fallbacks in resetCurrentData.
     */
    public Record currentData;
    public Record savedData;
    public Record previousData;

    /**
     * Subclasses report the stored version of currentData here, or null when it is not stored;
     * isModified, restoreInstanceState and resetCurrentData all depend on this.
     */
    public abstract boolean save();
    public abstract Record getDbData();

    /**
     * Static so the path chosen in startExportCsv is still at hand when handleActivityResult
     * receives code 52 and copies this file to the picked document.
     */
    public static String exportFileName;

    /**
     * Colors the title bar found under lx and sets its text, using the small text appearance when
     * the title has a line break so two lines fit.
     */
    public final void applyTitle (final int lx, final String title) {
        String logStr = logTag + "/setTitle";

        final View ll = findViewById(lx);
        if (ll != null) {
            ll.setBackgroundColor(ColorTheme.barBackground);
            final TextView tvtitle = (TextView) ll.findViewById(R.id.tb_title);
            if (tvtitle == null) {
                FileLogger.debug(logStr, "title is null");
            } else {
                tvtitle.setText(title);
                if (title.indexOf('\n') >= 0) {
                    //noinspection deprecation
                    tvtitle.setTextAppearance(this, android.R.style.TextAppearance_Small);
                }
                tvtitle.setTextColor(ColorTheme.barText);
            }

            ColorTheme.styleTitleButtons(this, R.id.tb_back, R.id.tb_search, R.id.tb_menu, R.id.tb_help);
        } else {
            FileLogger.debug(logStr, "tblayout is null");
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void applyTailer(final int layoutid) {
        // Shows the footer layout, which may start hidden, and puts the app name in its text view.
        String logStr = logTag + "/setTailer";
        final View ll = findViewById(layoutid);
        if (ll != null) {
            ll.setBackgroundColor(ColorTheme.barBackground);
            ll.setVisibility(View.VISIBLE);
            final TextView tvappname = (TextView) ll.findViewById(R.id.tt_appname);
            if (tvappname == null) {
                FileLogger.debug(logStr, "tvappname is null");
            } else {
                tvappname.setText("LantaZo v1.0.5");
                tvappname.setTextColor(ColorTheme.barText);
            }
        } else {
            FileLogger.debug(logStr, "layout is null");
        }
    }

    /**
     * A null value leaves the view untouched; otherwise the text goes through
     * StringUtils.toDisplayText first.
     */
    public final void setTextValue(final int tx, final String value) {
        if (value != null) {
            final TextView tv = (TextView) findViewById(tx);
            if (tv != null) {
                tv.setText(StringUtils.toDisplayText(value));
                tv.setTextColor(ColorTheme.valueText);
            }
        }
    }

    /**
     * On wide screens only, enlarges text two levels deep: TextViews inside child rows get 32sp on
     * tablets or the large appearance otherwise, image buttons tagged "mnub" become squares of
     * ScreenUtil.getTextSize, and direct TextView children get the large appearance.
     */
    public final void applyTextSize(final int layoutid) {
        String logStr = logTag + "/setTextSize";
        if (!ScreenUtil.isWide()) {
            return;
        }

        // two level deep, we have to find TextViews or ImageButtons
        final ViewGroup lx = (LinearLayout) findViewById(layoutid);
        for (int i = 0; i < lx.getChildCount(); i++) {
            View oo = lx.getChildAt(i);
            if (oo instanceof LinearLayout) {
                ViewGroup row = (LinearLayout) oo;
                for (int j = 0; j < row.getChildCount(); j++) {
                    View cell = row.getChildAt(j);
                    if (cell instanceof TextView) {
                        final TextView rv = (TextView) cell;
                        if (ScreenUtil.isTablet()) {
                            rv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                        } else {
                            //noinspection deprecation
                            rv.setTextAppearance(this, android.R.style.TextAppearance_Large);
                        }
                    } else if (cell instanceof ImageButton) {
                        final String tag = (String) cell.getTag();
                        if ((tag != null) && tag.equals("mnub")) {
                            final ImageButton bt = (ImageButton) cell;
                            ViewGroup.LayoutParams xl = bt.getLayoutParams();
                            xl.height = ScreenUtil.getTextSize();
                            xl.width = ScreenUtil.getTextSize();
                            bt.setLayoutParams(xl);
                        }
                    }
                }
            } else {
                if (oo instanceof TextView) {
                    final TextView rv = (TextView) oo;
                    //noinspection deprecation
                    rv.setTextAppearance(this, android.R.style.TextAppearance_Large);
                }
            }
        }

        FileLogger.debug(logStr, "-");
    }

    /**
     * Alternates row colors over visible LinearLayout children not tagged "tailer", counting only
     * those rows, so a hidden row does not break the pattern. For rows A visible, B hidden, C
     * visible, A gets rowEven and C gets rowOdd.
     */
    public final void applyRowColors(final int rowid) {
        final ViewGroup lx = (LinearLayout) findViewById(rowid);
        int n = 0;
        for (int i = 0; i < lx.getChildCount(); i++) {
            final View oo = lx.getChildAt(i);
            if (oo.getVisibility() == View.VISIBLE) {
                if (oo instanceof LinearLayout) {
                    final String s = (String) oo.getTag();
                    if ((s == null) || !s.equals("tailer")) {
                        final int rowColor;
                        // even rows
                        if ((n % 2) == 0) {
                            rowColor = ColorTheme.rowEven;
                        } else { // odd rows
                            rowColor = ColorTheme.rowOdd;
                        }
                        oo.setBackgroundColor(rowColor);
                        // The color is also kept under the tag_id_cbg key so other code can read
                        // the row's base background; the plain tag checked above is a separate
                        // slot and stays as it was.
                        oo.setTag(R.string.tag_id_cbg, rowColor);
                        n++;
                    }
                }
            }
        }
    }

    /**
     * Wide screens only: converts xdp to pixels and puts that as top and bottom padding on each
     * direct child tagged "setp".
     */
    public final void applyRowPaddingFixed(final int xdp, final int layoutid) {
        String logStr = logTag + "/setRowSizeData2";
        if (!ScreenUtil.isWide()) {
            return;
        }

        FileLogger.debug(logStr, "x pad=" + xdp);

        int px = ScreenUtil.toPixels(xdp);
        FileLogger.debug(logStr, "padx=" + px);

        final ViewGroup ll = (LinearLayout) findViewById(layoutid);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View oo = ll.getChildAt(i);
            final String otag = (String) oo.getTag();
            if ((otag != null) && otag.equals("setp")) {
                oo.setPadding(0, px, 0, px);
            }
        }
        FileLogger.debug(logStr, "-");
    }

    /**
     * Wide screens only: pads "setp" rows by half of what screenWidth exceeds 620 by, per row,
     * plus 2. nrows must not be zero, since the int division would throw.
     */
    public final void applyRowPadding(final int nrows, final int layoutid) {
        String logStr = logTag + "/setRowSizeData";
        if (!ScreenUtil.isWide()) {
            return;
        }

        int xdp = 2;
        FileLogger.debug(logStr, "x rownum=" + nrows + " pdef=" + xdp);

        final int fdp = 620;
        // The subtraction and division run in int before the float store, so the remainder is
        // lost. With screenWidth 1000 and nrows 4: 380 / 4 = 95, h = 47.5, then (int) 47.5 + 2
        // gives xdp 49.
        float h = (ScreenUtil.screenWidth - fdp) / nrows;
        h = h / 2;
        xdp = (int) h + xdp;
        int px = ScreenUtil.toPixels(xdp);
        FileLogger.debug(logStr, "pdp=" + xdp + " ppx=" + px);

        final ViewGroup ll = (LinearLayout) findViewById(layoutid);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View oo = ll.getChildAt(i);
            final String otag = (String) oo.getTag();
            if ((otag != null) && otag.equals("setp")) {
                oo.setPadding(0, px, 0, px);
            }
        }
        FileLogger.debug(logStr, "-");
    }

    /**
     * Wide screens only: sets the height of each child tagged "seth" to ((screenWidth - 620) /
     * nrows) + 48 dp, converted to pixels. With screenWidth 1000 and nrows 5 that is 76 + 48 = 124
     * dp; nrows of zero throws.
     */
    public final void applyMenuRowHeight(final int nrows, final int layoutid) {
        String logStr = logTag + "/setRowSizeMenu";
        if (!ScreenUtil.isWide()) {
            return;
        }

        final int hdpdef = 48;
        FileLogger.debug(logStr, "x rownum=" + nrows + " hdpdef=" + hdpdef);
        final int fdp = 620;
        int hdp = ((ScreenUtil.screenWidth - fdp) / nrows) + hdpdef;
        int hpx = ScreenUtil.toPixels(hdp);
        FileLogger.debug(logStr, "hdp=" + hdp + " hpx=" + hpx);

        final ViewGroup ll = (LinearLayout) findViewById(layoutid);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View oo = ll.getChildAt(i);
            final String otag = (String) oo.getTag();
            if ((otag != null) && otag.equals("seth")) {
                final ViewGroup.LayoutParams xl = oo.getLayoutParams();
                xl.height = hpx;
                oo.setLayoutParams(xl);
            }
        }
        FileLogger.debug(logStr, "-");
    }

    /**
     * Wide screens only: makes each image button inside the child rows a square of (screenHeight /
     * 9) - 2 dp, converted to pixels; screenHeight 900 gives 98 dp.
     */
    public final void resizeButtons(final int layoutid) {
        String logStr = logTag + "/setBBSize";
        if (!ScreenUtil.isWide()) {
            return;
        }

        final int fdp = 9; // nbuts
        int xpx = ScreenUtil.screenHeight;
        int xdp = (xpx / fdp) - 2;
        xpx = ScreenUtil.toPixels(xdp);
        FileLogger.debug(logStr, "xdp=" + xdp + " xpx=" + xpx);

        // two level deep, we have to find ImageButtons
        final ViewGroup lx = (LinearLayout) findViewById(layoutid);
        for (int i = 0; i < lx.getChildCount(); i++) {
            final View oo = lx.getChildAt(i);
            if (oo instanceof LinearLayout) {
                ViewGroup row = (LinearLayout) oo;
                for (int j = 0; j < row.getChildCount(); j++) {
                    final View cell = row.getChildAt(j);
                    if (cell instanceof ImageButton) {
                        final ImageButton bt = (ImageButton) cell;
                        final ViewGroup.LayoutParams xl = bt.getLayoutParams();
                        xl.height = xpx;
                        xl.width = xpx;
                        bt.setLayoutParams(xl);
                    }
                }
            }
        }
        FileLogger.debug(logStr, "-");
    }

    /**
     * Must run before updateNavVisibility or setButtonsVisible can do their work, since it binds
     * the button fields they use. Any id missing from the layout leaves its field null.
     */
    public final void initViews(final int buttonLayout) {
        ColorTheme.styleButtonBar(this, ColorTheme.buttonBarBackground, buttonLayout);

        firstButton = findViewById(R.id.nb_fst);
        prevButton = findViewById(R.id.nb_bwd);
        nextButton = findViewById(R.id.nb_fwd);
        lastButton = findViewById(R.id.nb_lst);
        sigmaButton = findViewById(R.id.db_sigma);
        saveButton = findViewById(R.id.db_save);
        cancelButton = findViewById(R.id.db_cancel);
        insertButton = findViewById(R.id.db_ins);
        deleteButton = findViewById(R.id.db_del);

        ColorTheme.styleNavButtons(this, R.id.nb_fst, R.id.nb_bwd, R.id.nb_fwd, R.id.nb_lst, R.id.db_sigma, R.id.db_save,
                R.id.db_cancel, R.id.db_ins, R.id.db_del);
    }

    /**
     * Restores the current record from the saved restoreline and sets the edit state:
     * old if the record is found in the db data, otherwise new, or the restore is undone
     * when the restored key is blank.
     **/
    public final void restoreInstanceState(final Bundle savedInstanceState) {
        // Pairs with onSaveInstanceState, which stores currentData.toKeyString() under
        // "restoreline". currentData must already be set and savedInstanceState must not be null.
        String logStr = logTag + "/restoreInstanceState";
        FileLogger.debug(logStr, "x");
        if (currentData == null) {
            FileLogger.error(logStr, "currob is null");
            return;
        }

        final String script = savedInstanceState.getString("restoreline");
        if (script == null) {
            FileLogger.debug(logStr, "no restoreline found");
        } else {
            FileLogger.debug(logStr, script);

            // copy currob to oldob - just in case
            final Record olddataob = currentData.copy();

            // apply the saved restoreline
            currentData.parseDataLine(script);
            // if key can be found set state: old
            final Record dbdataob = getDbData();

            // A stored record exists for the restored data, so the restore is kept as an edit of
            // an existing record.
            if (dbdataob != null) {
                final String s = currentData.getLookupKey();
                FileLogger.debug(logStr, "mapkey=" + s);
                markStateOld();

            } else {

                final String key = currentData.getLookupKey();
                FileLogger.debug(logStr, "dbdataob is null mapkey=" + key);
                if (StringUtils.isBlank(key)) {
                    // no key: restore changes are canceled here
                    currentData.copyFrom(olddataob);
                    FileLogger.debug(logStr, "restore canceled, state=old, mapkey=" + currentData.getLookupKey());
                    markStateOld();

                } else {
                    // key not stored yet: restored edit of a new record
                    FileLogger.debug(logStr, "restore ok, state=new");
                    markStateNew();
                }
            }
        }
    }

    /**
     * Request code 51 routes the picked file to importCsvFromUri in handleActivityResult.
     */
    public final void importCsv() {
        String logStr = logTag + "/importCsv";
        FileLogger.debug(logStr, "x");

        DialogUtil.startFilePicker(51, this, "*/*");

        FileLogger.debug(logStr, "-");
    }

    /**
     * Opens the system create-document screen, suggesting the file's own name as the title; code
     * 52 later makes handleActivityResult copy filepath to the chosen location.
     */
    public final void startExportCsv(final String filepath) {
        String logStr = logTag + "/exportCsvFromFile";
        FileLogger.debug(logStr, "x");

        final Intent exportFile = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportFile.setType("text/csv");
        exportFile.addCategory(Intent.CATEGORY_OPENABLE);
        final File file = new File(filepath);
        final String logfileName = file.getName();
        exportFile.putExtra(Intent.EXTRA_TITLE, logfileName);
        exportFileName = filepath;
        startActivityForResult(exportFile, 52);
        FileLogger.debug(logStr, "-");
    }

    /**
     * Receives the file picked after importCsv; this base version only logs an error, so import
     * does nothing unless a subclass overrides it.
     */
    public void importCsvFromUri(final Uri logfileUri) {
        String logStr = logTag + "/importCsvFromUri";
        FileLogger.error(logStr, "This must be overridden!");
    }

    /**
     * Views are copied into the model first so isModified sees unsaved edits; finishing asks for
     * confirmation only when something changed.
     */
    public void back (View view) {
        FileLogger.debug(logTag + "/back", "x");
        copyViewsToModel();
        if (isModified()) {
            confirmBack();
        } else {
            finish();
        }
    }

    /**
     * Static form of the export copy for callers that track the path themselves: on RESULT_OK with
     * a document uri it copies filepath there, and in every other case shows a "failed" error
     * toast.
     */
    public static void writeFileResult(final Activity ac, final int resultCode, final Intent data,
            final String filepath) {
        String logStr = logTag + "/onActivityResultWriteFile";
        FileLogger.debug(logStr, "x");

        if (resultCode == Activity.RESULT_OK) {
            if ((data != null) && (data.getData() != null)) {
                SecureFileStore.copyFileToUri(ac, filepath, data.getData());
            } else {
                FileLogger.debug(logStr, "data failed");
                MessageUtil.showErrorToast(ac, StringResources.getString("failed"));
            }
        } else {
            FileLogger.debug(logStr, "resultCode failed");
            MessageUtil.showErrorToast(ac, StringResources.getString("failed"));
        }
    }

    /**
     * Handles results for codes 51 (import from the picked uri) and 52 (copy exportFileName to the
     * created document), then returns the "key" string extra of data, or null. Any non-OK result
     * returns null before either step runs, and other request codes only get the key lookup.
     */
    public final String handleActivityResult (final int requestCode, final int resultCode, final Intent data) {
        String logStr = logTag + "/onActivityResultBase";
        FileLogger.debug(logStr, "requestCode=" + requestCode + " resultCode=" + resultCode);

        if (resultCode != RESULT_OK) {
            FileLogger.debug(logStr, "resultCode not ok " + resultCode);
            return null;
        }

        switch (requestCode) {
            case 51:
            case 52: // file copy result
                FileLogger.debug(logStr, "import csv");
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        final Uri uri = data.getData();
                        if (uri != null) {
                            FileLogger.debug(logStr, "uri=" + uri.toString());
                            if (requestCode == 51) {
                                importCsvFromUri(uri);

                            } else { // exportFile
                                SecureFileStore.copyFileToUri(this, exportFileName, uri);
                            }

                        } else {
                            FileLogger.debug(logStr, "uri is null");
                        }

                    } else {
                        FileLogger.debug(logStr, "data is null");
                    }

                } else {
                    FileLogger.debug(logStr, "resultCode not ok " + resultCode);
                }
                break;
        }

        final String key = (data != null) ? data.getStringExtra("key") : null;
        if (key == null) {
            FileLogger.debug(logStr, "key is null");
        }
        return key;
    }

    /**
     * className is the runtime subclass name, so each screen opens the help page named after its
     * own class.
     */
    public void help(final View view) {
        openHelp(this, className);
    }

    public void search(final View view) {
        FileLogger.debug(logTag + "/search", "x");
    }

    public void menu(View view) {
        FileLogger.debug(logTag + "/menu", "x");
        // responsibility of the subclasses
    }

    /**
     * New records hide first, previous, next, last, insert and delete, since a record not yet
     * stored has no place in the list; save, cancel and sigma are not touched.
     */
    public void updateNavVisibility() {
        String logStr = logTag + "/setVisibility";
        FileLogger.debug(logStr, "x");

        if (firstButton == null) {
            // buttons are not bound before initViews
            return;
        }

        int vis;
        if (isNew()) {
            vis = View.GONE;
        } else {
            vis = View.VISIBLE;
        }
        firstButton.setVisibility(vis);
        prevButton.setVisibility(vis);
        nextButton.setVisibility(vis);
        lastButton.setVisibility(vis);
        insertButton.setVisibility(vis);
        deleteButton.setVisibility(vis);
    }

    /**
     * Save is shown every time; needs initViews first because the button fields would otherwise be
     * null.
     */
    public final void setButtonsVisible(final boolean showCancel, final boolean showInsert, final boolean showDelete) {
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        insertButton.setVisibility(showInsert ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * With fx of zero or more, currentData must be set, because fx indexes its field names for the
     * log. TextViews become editable and get the edit background, image buttons become clickable
     * with the green background, and other views and null are only logged or ignored.
     */
    public final void enableView(final View view, final int fx) {
        String logStr = logTag + "/enable";
        FileLogger.debug(logStr, fx < 0 ? "?" : currentData.getFieldNames()[fx]);
        if (view != null) {
            if (view instanceof TextView) {
                FileLogger.debug(logStr, "TextView found");
                view.setBackgroundColor(ColorTheme.editBackground);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            } else if (view instanceof ImageButton) {
                view.setBackgroundResource(R.drawable.rbgreen);
                view.setClickable(true);
            } else {
                FileLogger.debug(logStr, "View not processed");
            }
        }
    }

    public final boolean isNew() {
        return editState == 0;
    }

    /**
     * Writes each bound view from currentData by index, then refreshes button visibility for the
     * current editState.
     */
    public void modelToView () {
        String logStr = logTag + "/modelToView";
        FileLogger.debug(logStr, "x");

        if (currentData == null) {
            FileLogger.error(logStr, "currob is null");
            return;
        }
        for (int ix = 0; ix < fieldViews.size(); ix++) {
            FieldBinding ov = (FieldBinding) fieldViews.get(ix);

            final String s = currentData.getViewValue(this, ix);
            ov.setText(s);
        }

        updateNavVisibility();
    }

    /**
     * Views are copied first; a changed record asks to confirm dropping the edits through
     * ConfirmAction with 0, otherwise a "no modification" toast shows.
     */
    public void cancel(View view) {
        String logStr = logTag + "/cancel";
        FileLogger.debug(logStr, "x");

        // we come here from mbcancel and ibcancel button onclicks with a modified view
        copyViewsToModel();
        if (isModified()) {
            logStr = logTag + "/confirmCancel";
            FileLogger.debug(logStr, "x");
            DialogUtil.showConfirmDialog(this, StringResources.getString("confirmcancel"), null,
                    new ConfirmAction(0, this, logStr));

        } else {
            MessageUtil.showPlainToast(this, StringResources.getString("nomodif"));
        }
    }

    /**
     * When the views match the stored record the callback runs at once with null; otherwise a
     * save-or-cancel dialog takes the callback and decides what is passed.
     */
    public final void checkModification(final KeyDispatchCallback dispatchSave) {
        String logStr = logTag + "/checkModification";
        FileLogger.debug(logStr, "x");
        copyViewsToModel();
        if (isModified()) {
            final String dialogTag = DialogUtil.tag;
            FileLogger.debug(dialogTag + "/confirmDialogSaveCancel", "x");
            final SaveConfirmDialog dialog = new SaveConfirmDialog(this, StringResources.getString("confirm"),
                    MessageUtil.joinMessage(MessageUtil.joinMessage(StringResources.getString("data"),
                            StringResources.getString("modified")), ": ",
                            MessageUtil.joinMessage(StringResources.getString("save"), StringResources.getString("or"),
                                    StringResources.getString("cancel")), "?"));
            dialog.callback = dispatchSave;
            dialog.show();
        } else {
            dispatchSave.onResult(null);
        }
    }

    /**
     * Same confirm text as cancel, but ConfirmAction gets 1 instead of 0.
     */
    public void confirmBack() {
        String logStr = logTag + "/confirmBack";
        FileLogger.debug(logStr, "x");
        DialogUtil.showConfirmDialog(this, StringResources.getString("confirmcancel"), null,
                new ConfirmAction(1, this, logStr));
    }

    /**
     * Returns true only when the data changed, passed isValid and was saved. Invalid data shows
     * one error toast per line from getLines, and unchanged data shows the "no modification"
     * toast; both return false.
     */
    public final boolean saveCurrentData() {
        String logStr = logTag + "/basesave";
        FileLogger.debug(logStr, "x");

        copyViewsToModel();
        if (isModified()) {
            if (currentData.isValid()) {
                FileLogger.debug(logStr, "ok");
                currentData.save();
                return true;

            } else {
                FileLogger.debug(logStr, "found errors");
                ArrayList<String> errlist = currentData.getLines();
                for (String err : errlist) {
                    MessageUtil.showErrorToast(this, err);
                }
            }

        } else {
            MessageUtil.showPlainToast(this, StringResources.getString("nomodif"));
        }
        return false;
    }

    /**
     * Puts back the first available of the stored record, the previous record and the saved copy.
     * If all three are null currentData stays as it is, yet the state is still set to old and the
     * views are redrawn.
     */
    public void resetCurrentData() {
        String logStr = logTag + "/resetCurrentData";
        FileLogger.debug(logStr, "x");
        final Record clearRow = getDbData();
        if (clearRow != null) {
            currentData.copyFrom(clearRow);

        } else if (previousData != null) {
            currentData.copyFrom(previousData);

        } else if (savedData != null) {
            currentData.copyFrom(savedData);
        }
        markStateOld();
        modelToView();
    }

    public final boolean isOld() {
        return editState == 1;
    }

    public void markStateNew() {
        String logStr = logTag + "/setStateNew";
        FileLogger.debug(logStr, "state=new");
        editState = 0;
    }

    public void markStateOld() {
        String logStr = logTag + "/setStateOld";
        FileLogger.debug(logStr, "state=old");
        editState = 1;
    }

    /**
     * previousData always takes the outgoing currentData, even when rec is null; savedData is only
     * replaced when rec is not null.
     */
    public final void setCurrentData (final Record rec) {
        previousData = currentData;
        currentData = rec; // here we set currob
        if (rec != null) {
            savedData = rec.copy();
        }
    }

    /**
     * Finishes this screen before starting a new instance of ct, so the restart creates a fresh
     * activity with an empty fieldViews.
     */
    public final void restartActivity(final BaseDataActivity ac, final Class ct) {
        String logStr = logTag + "/restartActivity";
        FileLogger.debug(logStr, "x");

        finish();

        Intent intent = new Intent(ac, ct);
        startActivity(intent);
        FileLogger.debug(logStr, "-");
    }

    /**
     * Only bindings of type 2, which addEditText creates, are written back. When setViewValue
     * rejects a text, the view is reset to the model's current value so the screen never shows
     * input the model did not take.
     */
    public void copyViewsToModel () {
        String logStr = logTag + "/viewToModel";
        FileLogger.debug(logStr, "x");

        for (int vi = 0; vi < fieldViews.size(); vi++) {
            FieldBinding ov = (FieldBinding) fieldViews.get(vi);

            if (ov.type == 2) {
                final String vs = ov.getText();
                if (!currentData.setViewValue(vi, this, vs)) {
                    FileLogger.debug(logStr, "error found");
                    ov.setText(currentData.getViewValue(this, vi));
                }
            }
        }
    }

    /**
     * New records always count as modified. For old ones a missing stored record also counts as
     * modified; otherwise the Record comparison decides. The field dumps in between only log.
     */
    public boolean isModified () {
        String logStr = logTag + "/isModified";
        FileLogger.debug(logStr, "x");

        if (isNew()) {
            return true;

        } else {
            final Record dbob = getDbData();
            if (dbob != null) {
                dbob.appendFields(dbob, "dataobOld");
            }
            final String vlabel = logTag + "/viewListToLog";
            for (int i = 0; i < fieldViews.size(); i++) {
                FileLogger.debug(vlabel, "vi=" + i + " view=" + ((FieldBinding) fieldViews.get(i)).getText());
            }

            currentData.appendFields(currentData, "dataobNew");
            if (dbob == null) {
                FileLogger.debug(logStr, "ret=true");
                return true;

            } else if (currentData.isModified(dbob)) {
                FileLogger.debug(logStr, "ret=true");
                return true;

            } else {
                FileLogger.debug(logStr, "ret=false");
                return false;
            }
        }
    }

    /**
     * Binds an editable field as type 2. When the id is not found nothing is added, so every later
     * binding sits one index lower than its record field.
     */
    public final EditText addEditText(final int tx) {
        String logStr = logTag + "/addEditTextView";
        final EditText tv = (EditText) findViewById(tx);

        if (tv == null) {
            FileLogger.error(logStr, "cannot find " + tx + " i=" + fieldViews.size());

        } else {
            FieldBinding vo = new FieldBinding(2, tv);
            fieldViews.add(vo);
        }
        return tv;
    }

    /**
     * Binds a display-only field as type 1, which copyViewsToModel never writes back.
     */
    public final TextView addTextView(final int tx) {
        String logStr = logTag + "/addTextView";
        TextView tv = (TextView) findViewById(tx);

        if (tv == null) {
            FileLogger.error(logStr, "cannot find " + tx + " i=" + fieldViews.size());

        } else {
            FieldBinding vo = new FieldBinding(1, tv);
            fieldViews.add(vo);
        }
        return tv;
    }

    /**
     * Binds a toggle field as type 4; like type 1 it is skipped by copyViewsToModel, so its value
     * reaches the model through setClickValue.
     */
    public final void addToggleView (final int tx) {
        String logStr = logTag + "/addToggleView";
        final TextView tv = (TextView) findViewById(tx);

        if (tv == null) {
            FileLogger.error(logStr, "cannot find " + tx + " i=" + fieldViews.size());

        } else {
            FieldBinding vo = new FieldBinding(4, tv);
            fieldViews.add(vo);
        }
    }

    /**
     * mapix is both the record's view index and the binding position. The result of setViewValue
     * is not checked; the view is always redrawn from the model, so a rejected value leaves the
     * old text.
     */
    public final void setClickValue(int mapix, final String vals) {
        FileLogger.debug(logTag + "/setClickValue", "value=" + vals);

        currentData.setViewValue(mapix, this, vals);
        ((FieldBinding) fieldViews.get(mapix)).setText(currentData.getViewValue(this, mapix));
    }

    /**
     * Starts the help server on the configured port in a new thread only when HelpServer.running
     * is false, then opens the browser at a localhost address made from that port and helpPage
     * plus ".html" without waiting for the thread.
     */
    public static void openHelp (final Activity ac, final String helpPage) {
        final String logStr = logTag + "/help";
        FileLogger.debug(logStr, "x");
        int websock = CompanyManager.settings.port;
        if (HelpServer.running) {
            FileLogger.debug(logStr, "TinyHelpServer running");

        } else {
            FileLogger.debug(logStr, "starting TinyHelpServer");
            final ServerStartAction cx = new ServerStartAction(websock);
            final Thread tx = new Thread(new CallbackRunnable(cx));
            tx.start();
        }

        final Uri webadr = Uri.parse("http://localhost:" + websock + "/" + helpPage + ".html");
        FileLogger.debug(logStr, "uri=" + webadr.toString());
        DialogUtil.openInBrowser(ac, webadr);
    }

    @Override
    public void onCreate (final Bundle savedInstanceState) {
        String logStr = logTag + "/onCreate";
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // fieldViews must exist before subclasses call the add methods, so they must call
        // super.onCreate first.
        passerId = TaskRegistry.newPasser();
        // Screens start in the old state; restoreInstanceState or a subclass switches to new.
        editState = 1;
        fieldViews = new ArrayList();
        className = getClass().getSimpleName();
        FileLogger.debug(logStr, "new from " + className);
    }

    @Override
    public void onResume() {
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
    public void onDestroy() {
        FileLogger.debug(logTag + "/onDestroy", "x");
        // Releases the handle taken in onCreate.
        TaskRegistry.clearPasser(passerId);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        String logStr = logTag + "/onSaveInstanceState";
        FileLogger.debug(logStr, "x");
        if (outState != null) {
            // super runs only for a non-null bundle; with null, nothing is saved.
            super.onSaveInstanceState(outState);
        } else {
            FileLogger.debug(logStr, "outState is null");
            return;
        }

        // transfer changed data to restoreline for this model
        if (currentData == null) {
            FileLogger.debug(logStr, "currob is null");
            return;
        }

        // Holds edits not yet saved so restoreInstanceState can put them back after the activity
        // is recreated.
        outState.putString("restoreline", currentData.toKeyString());
    }

}

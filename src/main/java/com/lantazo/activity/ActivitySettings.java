package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.ColorTheme;
import app.ui.ChoiceListener;
import app.ui.PasswordSetCallback;
import app.ui.PasswordInputCallback;
import app.ui.NumberPickCallback;
import app.ui.DialogCallback;
import app.ui.TaskRegistry;
import app.ui.StringResources;
import app.ui.DialogUtil;
import app.ui.MessageUtil;

import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.Record;
import app.ledger.AppSettings;
import app.ledger.ThemeData;

import app.util.BooleanUtils;
import app.util.SecureFileStore;
import app.util.IntUtils;
import app.util.FileLogger;
import app.util.StringUtils;

/**
 * Settings screen for global application preferences.
 *
 * <p>This activity manages application-wide configuration values such as:
 * <ul>
 *     <li>Language</li>
 *     <li>Theme</li>
 *     <li>Server port</li>
 *     <li>Email address</li>
 *     <li>CSV delimiter</li>
 *     <li>Database password and encryption</li>
 *     <li>Local backup settings</li>
 *     <li>Cloud backup period</li>
 * </ul>
 */
public class ActivitySettings extends BaseDataActivity {

    /** Log tag for this activity. */
    public static final String TAG = FileLogger.simpleClassName(ActivitySettings.class.getName());

    /**
     * Applies navigation visibility rules for settings mode.
     *
     * <p>The settings screen edits a single data object rather than a list of records.
     * Therefore, record-browsing and record-modification buttons are hidden.
     */
    @Override
    public final void updateNavVisibility() {
        // The base rules run first; the record navigation and edit buttons are then hidden,
        // because this screen edits a single settings object.
        super.updateNavVisibility();
        this.firstButton.setVisibility(View.GONE);
        this.prevButton.setVisibility(View.GONE);
        this.nextButton.setVisibility(View.GONE);
        this.lastButton.setVisibility(View.GONE);
        this.insertButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        applyRowColors(R.id.sg_lmain);
    }

    /**
     * Applies the current theme settings to the settings screen.
     */
    public final void applyTheme() {
        String str = TAG + "/changeTheme";
        FileLogger.debug(str, "x");
        AppSettings appSettings = (AppSettings) this.currentData;
        String themeKey = IntUtils.format(appSettings.themeId);
        // The theme is looked up by its id formatted as a string key.
        ColorTheme.setTheme(this, (ThemeData) CompanyManager.themeSet.store.find(themeKey));
        applyTitle(R.id.tb_settings, StringResources.getString("settings"));
        setLabels();
        styleSettingsViews();
        initViews(R.id.nb_settings);
        updateNavVisibility();
        // The main activity's view reset is queued so that it also picks up the new theme.
        TaskRegistry.reput("x", "ActivityMain-resetview");
    }

    /**
     * Applies theme-aware colors to the settings screen layout view groups.
     */
    public final void styleSettingsViews() {
        int[] rootIds = {R.id.sg_root, R.id.sg_lmain};
        ColorTheme.colorBackgrounds(this, ColorTheme.rootColor, rootIds);
        int[] nArr = {
                R.id.sg_slang,
                R.id.sg_stid,
                R.id.sg_sport,
                R.id.sg_suemail,
                R.id.sg_sdelim,
                R.id.sg_spasswd,
                R.id.sg_sencrypt,
                R.id.sg_sblocperiod,
                R.id.sg_sblocsizemax,
                R.id.sg_sblocnummax,
                R.id.sg_sbcloudperiod,
        };
        ColorTheme.colorTexts(this, ColorTheme.fieldTextColor, nArr);
        ColorTheme.colorBackgrounds(this, ColorTheme.fieldColor, nArr);
        ColorTheme.colorLine(this, R.id.sg_line1);
    }

    /**
     * Sets labels for all settings rows.
     */
    public final void setLabels() {
        String str = TAG + "/setUlabels";
        FileLogger.debug(str, "x");
        applyTitle(R.id.tb_settings, StringResources.getString("settings"));
        setTextValue(R.id.sg_ulang, StringResources.getString("lang"));
        setTextValue(R.id.sg_utid,
                MessageUtil.joinMessage(StringResources.getString("current"), StringResources.getString("theme")));
        setTextValue(R.id.sg_uport, StringResources.getString("hsport"));
        setTextValue(R.id.sg_uemail, StringResources.getString("myemail"));
        setTextValue(R.id.sg_udelim, StringResources.getString("csvdelim"));
        setTextValue(R.id.sg_upasswd, StringResources.getString("lspassw"));
        setTextValue(R.id.sg_uencrypt, StringResources.getString("encrypt"));
        setTextValue(R.id.sg_uzero, StringResources.getString("zeronothing"));
        setTextValue(R.id.sg_ublocperiod, StringResources.getString("locperiod"));
        setTextValue(R.id.sg_ublocsizemax, StringResources.getString("locsizemax"));
        setTextValue(R.id.sg_ublocnummax, StringResources.getString("locnummax"));
        setTextValue(R.id.sg_ubcloudperiod, StringResources.getString("cloudperiod"));
        FileLogger.debug(str, "-");
    }

    /**
     * Handles back navigation.
     *
     * @param view Back button view.
     */
    @Override
    public void back(View view) {
        super.back(view);
    }

    /**
     * Settings activity does not support backward record navigation.
     *
     * @param view Backward button view.
     */
    public void bwd(View view) {
        // Nothing to do.
    }

    /**
     * Handles cancel navigation.
     *
     * @param view Cancel button view.
     */
    @Override
    public void cancel(View view) {
        super.cancel(view);
    }

    /**
     * Confirms canceling the settings screen.
     */
    @Override
    public final void confirmBack() {
        String str = TAG + "/confirmBack";
        FileLogger.debug(str, "x");
        DialogUtil.showConfirmDialog(this,
                StringResources.getString("confirmcancel"),
                null,
                new DialogCallback(this, str, 4));
    }

    /**
     * Settings activity does not support first-record navigation.
     *
     * @param view First button view.
     */
    public void fst(View view) {
        // Nothing to do.
    }

    /**
     * Settings activity does not support forward record navigation.
     *
     * @param view Forward button view.
     */
    public void fwd(View view) {
        // Nothing to do.
    }

    /**
     * Settings activity does not support insert operations.
     *
     * @param view Insert button view.
     */
    public void ins(View view) {
        // Nothing to do.
    }

    /**
     * Returns the settings model object.
     *
     * @return Settings model instance.
     */
    @Override
    public final Record getDbData() {
        return CompanyManager.settings;
    }

    /**
     * Settings activity does not support last-record navigation.
     *
     * @param view Last button view.
     */
    public void lst(View view) {
        // Nothing to do.
    }

    /**
     * Settings activity does not expose the generic record menu.
     *
     * @param view Menu button view.
     */
    @Override
    public void menu(View view) {
        // Nothing to do.
    }

    /**
     * Handles activity results returned from child activities.
     *
     * @param requestCode Request code supplied when starting the child activity.
     * @param resultCode Result code returned by the child activity.
     * @param intent Result data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Initializes the settings activity.
     *
     * @param bundle Saved instance state, or {@code null} if no saved state exists.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        String str = TAG + "/onCreate";
        super.onCreate(bundle);
        this.className = "Settings";
        setContentView(R.layout.activity_settings);
        ((ImageView) findViewById(R.id.tb_search)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.tb_menu)).setVisibility(View.GONE);
        FileLogger.debug(str, "x");

        applyTitle(R.id.tb_settings, StringResources.getString("settings"));
        applyTailer(R.id.tt_settings);
        applyRowColors(R.id.sg_lmain);
        String sizeTag = TAG + "/setSize";
        FileLogger.debug(sizeTag, "x");
        resizeButtons(R.id.nb_settings);
        // The row padding is set before the text size.
        applyRowPadding(12, R.id.sg_lmain);
        applyTextSize(R.id.sg_lmain);
        FileLogger.debug(sizeTag, "-");

        setLabels();
        styleSettingsViews();
        addTextView(R.id.sg_slang);
        addTextView(R.id.sg_stid);
        addTextView(R.id.sg_sport);
        addEditText(R.id.sg_suemail);
        addTextView(R.id.sg_sdelim);
        addToggleView(R.id.sg_spasswd);
        addToggleView(R.id.sg_sencrypt);
        addTextView(R.id.sg_sblocperiod);
        addTextView(R.id.sg_sblocsizemax);
        addTextView(R.id.sg_sblocnummax);
        addTextView(R.id.sg_sbcloudperiod);

        initViews(R.id.nb_settings);
        // On first creation the screen edits a copy of the shared settings, so changes can be
        // discarded until save. A retained currentData is kept as is, and saved state is restored
        // only onto a fresh copy.
        if (this.currentData == null) {
            setCurrentData(CompanyManager.settings.copy());
            if (bundle != null) {
                restoreInstanceState(bundle);
            }
        }
        // The view is filled from the model after any restored state, so it shows the edited
        // values.
        modelToView();
    }

    /**
     * Handles the settings save button.
     *
     * @param view Save button view.
     */
    public void save(View view) {
        // The save result is ignored here; a failed save leaves the edited copy unchanged on
        // screen.
        save();
    }

    /**
     * Handles the settings search button.
     *
     * @param view Search button view.
     */
    @Override
    public void search(View view) {
        // Nothing to do.
    }

    /**
     * Shows the cloud backup period selection dialog.
     *
     * @param view Cloud backup period field view.
     */
    public void sbcloudperiodClick(View view) {
        String str = TAG + "/sbcloudperiodClick";
        FileLogger.debug(str, "x");
        // Number dialogs take a minimum, a maximum and a default; each callback index selects
        // which setting the picked number goes to (0 local period, 1 local size, 2 local count, 3
        // cloud period).
        DialogUtil.showNumberDialog(this,
                0,
                30,
                7,
                new NumberPickCallback(this, 3));
    }

    /**
     * Shows the selection dialog for the maximum local backup count.
     *
     * @param view Local backup count field view.
     */
    public void sblocnummaxClick(View view) {
        String str = TAG + "/sblocnummaxClick";
        FileLogger.debug(str, "x");
        // The local backup count allows 0 to 365 and defaults to 12.
        DialogUtil.showNumberDialog(this,
                0,
                365,
                12,
                new NumberPickCallback(this, 2));
    }

    /**
     * Shows the local backup period selection dialog.
     *
     * @param view Local backup period field view.
     */
    public void sblocperiodClick(View view) {
        String str = TAG + "/sblocperiodClick";
        FileLogger.debug(str, "x");
        DialogUtil.showNumberDialog(this,
                0,
                30,
                7,
                new NumberPickCallback(this, 0));
    }

    /**
     * Shows the maximum local backup size selection dialog.
     *
     * @param view Local backup size field view.
     */
    public void sblocsizemaxClick(View view) {
        String str = TAG + "/sblocsizemaxClick";
        FileLogger.debug(str, "x");
        // The local backup size allows 0 to 1000 and defaults to 50.
        DialogUtil.showNumberDialog(this,
                0,
                1000,
                50,
                new NumberPickCallback(this, 1));
    }

    /**
     * Shows the CSV delimiter selection dialog.
     *
     * @param view Delimiter field view.
     */
    public void sdelimClick(View view) {
        String str = TAG + "/sdelimClick";
        FileLogger.debug(str, "start");
        // The separators are copied into a list because the choice dialog and its listener take a
        // list; the listener resolves the picked entry through this same list.
        ArrayList arrayList = new ArrayList(AppSettings.separators.length);
        for (String separator : AppSettings.separators) {
            arrayList.add(separator);
        }
        DialogUtil.showChoiceDialog(this,
                null,
                arrayList,
                new ChoiceListener(this, arrayList, 2));
    }

    /**
     * Toggles the encryption option.
     *
     * @param view Encryption field view.
     */
    public void sencryptClick(View view) {
        AppSettings appSettings = (AppSettings) this.currentData;
        // Encryption is a toggle: the opposite of the current flag is stored in its database
        // string form under field index 6.
        setClickValue(6, BooleanUtils.toDbString(!appSettings.encrypted));
    }

    /**
     * Shows the language selection dialog.
     *
     * @param view Language field view.
     */
    public void slangClick(View view) {
        String str = TAG + "/slangClick";
        FileLogger.debug(str, "start");
        // The language names are copied before sorting so that StringResources.lines keeps its own
        // order.
        ArrayList arrayList = new ArrayList(StringResources.lines);
        Collections.sort(arrayList);
        FileLogger.debug(str, "size=" + arrayList.size());
        DialogUtil.showChoiceDialog(this,
                null,
                arrayList,
                new ChoiceListener(this, arrayList, 0));
    }

    /**
     * Toggles the database password.
     *
     * <p>If a password already exists, this method removes it immediately. Otherwise,
     * it shows a password input dialog.
     *
     * @param view Password field view.
     */
    public void spasswdClick(View view) {
        String str = TAG + "/spasswdClick";
        FileLogger.debug(str, "x");
        AppSettings appSettings = (AppSettings) this.currentData;
        // The password is a toggle: a non-blank password is cleared right away without a dialog,
        // and a blank one opens the input dialog.
        boolean notBlank = StringUtils.isNotBlank(appSettings.password);
        // The shown value is set to the opposite of the current state before the branch; if the
        // input dialog is cancelled, it is up to the callback to put it back.
        setClickValue(5, BooleanUtils.toDbString(!notBlank));
        if (notBlank) {
            // Clearing uses an empty string rather than null, and isNotBlank treats both the same
            // way.
            appSettings.password = "";
            FileLogger.debug(str, "passw removed");
            modelToView();
            return;
        }
        DialogUtil.showEditDialog(this,
                new PasswordInputCallback(this,
                        StringResources.getString("lspassw"),
                        MessageUtil.joinMessage(StringResources.getString("input"), StringResources.getString("lspassw")),
                        str,
                        appSettings));
        FileLogger.debug(str, "-");
    }

    /**
     * Shows the server port input dialog.
     *
     * @param view Port field view.
     */
    public void sportClick(View view) {
        String str = TAG + "/sportClick";
        String title = StringResources.getString("hsport");
        // The prompt says 0 means not installed, and any other value should be in 1024-65535; 8040
        // is offered as the default entry.
        String message = MessageUtil.joinMessage(StringResources.getString("hsport"), " 0 = ", StringResources.getString("notinstalled")) + "\n"
                + MessageUtil.joinMessage(StringResources.getString("otherwiselvare"), "1024-65535");
        DialogUtil.showEditDialog(this,
                new PasswordSetCallback(this,
                        title,
                        message,
                        String.valueOf(8040),
                        str));
        FileLogger.debug(str, "x");
    }

    /**
     * Shows the theme selection dialog.
     *
     * @param view Theme field view.
     */
    public void stidClick(View view) {
        String str = TAG + "/stidClick";
        FileLogger.debug(str, "start");
        ArrayList arrayList = CompanyManager.themeSet.buildLabels();
        DialogUtil.showChoiceDialog(this,
                null,
                arrayList,
                new ChoiceListener(this, arrayList, 1));
    }

    /**
     * Reloads the settings model and applies a theme switch when the selected theme changed.
     */
    @Override
    public final void resetCurrentData() {
        String str = TAG + "/resetCurrentData";
        FileLogger.debug(str, "x");
        // The old theme id is read before the reload so a change can be detected afterwards.
        AppSettings appSettings = (AppSettings) this.currentData;
        int i = appSettings.themeId;
        super.resetCurrentData();
        // The theme is reapplied only when the reloaded settings hold a different theme id, which
        // avoids rebuilding the views on every reset.
        if (i != appSettings.themeId) {
            FileLogger.debug(str, "change");
            applyTheme();
        }
    }

    /**
     * Saves the settings model.
     *
     * <p>Saving settings can involve side effects:
     * <ul>
     *     <li>language changes reload string resources</li>
     *     <li>encryption changes convert the data files</li>
     * </ul>
     *
     * @return {@code true} when the save succeeded; otherwise {@code false}.
     */
    @Override
    public final boolean save() {
        String str;
        // The file conversion and the copy into the shared settings happen only after
        // saveCurrentData succeeds; otherwise nothing on disk or in memory changes.
        if (saveCurrentData()) {
            AppSettings appSettings = (AppSettings) getDbData();
            AppSettings editedSettings = (AppSettings) this.currentData;
            // This flag is true when the language is unchanged. It must be computed before
            // copyFrom, because after the copy both objects hold the same code.
            boolean sameLanguage = appSettings.languageCode.equals(editedSettings.languageCode);
            // Data files are converted only when the encryption flag actually changes, so saving
            // with the same flag leaves the files as they are.
            if (appSettings.encrypted != editedSettings.encrypted) {
                if (editedSettings.encrypted) {
                    str = SecureFileStore.logTag + "/encryptDb";
                    FileLogger.debug(str, "x");
                    // Only files directly in the base directory are visited; each plain ".dat"
                    // file is rewritten to its encrypted path and then deleted, so only one copy
                    // of a file exists once the loop is done.
                    for (File file : new File(AppInfo.baseDir).listFiles()) {
                        String name = file.getName();
                        String absolutePath = file.getAbsolutePath();
                        if (name.endsWith(".dat")) {
                            // Files named "update-" are encrypted line by line with encryptAll and
                            // written as plain lines, while other data files go through
                            // writeEncryptedLines; decryption mirrors this split, so both branches
                            // must change together.
                            if (name.startsWith("update-")) {
                                SecureFileStore.writeAllLines(SecureFileStore.toEncPath(absolutePath),
                                        SecureFileStore.encryptAll(SecureFileStore.readLines(absolutePath)), false);
                            } else {
                                SecureFileStore.writeEncryptedLines(SecureFileStore.toEncPath(absolutePath),
                                        SecureFileStore.readLines(absolutePath));
                            }
                            // The plain file is deleted only after the encrypted copy has been
                            // written; if that write throws, the plain file stays in place.
                            SecureFileStore.deleteFile(absolutePath);
                        }
                    }
                    FileLogger.debug(str, "-");
                } else {
                    str = SecureFileStore.logTag + "/decryptDb";
                    FileLogger.debug(str, "x");
                    // The decrypt pass mirrors the encrypt pass and touches only ".enc" files in
                    // the base directory.
                    for (File file : new File(AppInfo.baseDir).listFiles()) {
                        String name = file.getName();
                        String absolutePath = file.getAbsolutePath();
                        if (name.endsWith(".enc")) {
                            // "update-" files hold one encrypted string per line, so each line is
                            // decrypted on its own before the plain file is written.
                            if (name.startsWith("update-")) {
                                String replace = absolutePath.replace(".enc", ".dat");
                                List<String> readLines = SecureFileStore.readLines(absolutePath);
                                ArrayList arrayList = new ArrayList(readLines.size());
                                for (String line : readLines) {
                                    arrayList.add(SecureFileStore.decryptString(line));
                                }
                                SecureFileStore.writeAllLines(replace, arrayList, false);
                            } else {
                                // Both replace calls rely on the path ending in ".enc": the first
                                // turns it into the ".dat" target, and the second leaves the
                                // source path as it is.
                                SecureFileStore.writeAllLines(absolutePath.replace(".enc", ".dat"),
                                        SecureFileStore.readEncryptedLines(absolutePath.replace(".dat", ".enc")), false);
                            }
                            // The encrypted file is removed only after the plain copy has been
                            // written.
                            SecureFileStore.deleteFile(absolutePath);
                        }
                    }
                    FileLogger.debug(str, "-");
                }
            }
            // The shared settings object is updated only after the files match the new encryption
            // flag.
            appSettings.copyFrom(editedSettings);
            appSettings.save();
            MessageUtil.showSavedToast(this);
            // A language change reloads the string resources first, so the labels and other views
            // are rebuilt from the new strings.
            if (!sameLanguage) {
                StringResources.reinit();
                setLabels();
                CompanyManager.resetViews();
            }
            return true;
        }
        return false;
    }
}

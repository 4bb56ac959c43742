/*
 * Turns the index of a picked menu item into an action, with the kind of action fixed by
 * actionType at construction. The three Object slots hold different things for each type, so each
 * constructor must fill them in the layout that the matching switch branch casts. The first
 * constructor serves the account, voucher and theme-choice menus, the second the share menu, and
 * the third the light/dark step of theme maintenance. Account and voucher branches act on
 * CompanyManager.activeCompany. Delete choices hand this object to a SwitchTask behind a confirm
 * dialog, and theme maintenance opens a further choice dialog whose listener also receives this
 * object.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.ActivitySearchCompany;
import com.lantazo.activity.ActivityTheme;
import com.lantazo.activity.ActivityVoucher;
import com.lantazo.activity.BaseDataActivity;

import app.callback.ChoiceCallback;
import app.ledger.AppInfo;
import app.ledger.AppSettings;
import app.ledger.CompanyManager;
import app.ledger.ThemeData;
import app.ledger.ThemeSettings;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

public final class MenuActionHandler extends ChoiceCallback {
    // type of action
    // 0 : Account Import/Export
    // 1 : choose theme
    // 2 : theme maintenance
    // 3 : Voucher Import/Export
    // 4 : share exported file
    public final int actionType;
    /**
     * The content of these slots depends on actionType; onItemSelected casts them without checks,
     * so pairing a constructor with the wrong type throws ClassCastException there.
     */
    public final Object firstArg, secondArg, thirdArg;

    /**
     * Puts parent in firstArg, part in secondArg and the activity in thirdArg. For types 0 and 3,
     * parent must be the same kind of activity; for type 1, parent must be the list of theme
     * choice strings and part the log tag.
     */
    public MenuActionHandler(BaseDataActivity activity, Object parent, String part, int type) {
        super(0);
        actionType = type;
        firstArg = parent;
        secondArg = part;
        thirdArg = activity;
    }

    /**
     * constructor of file sharing
     * @param parent Activity
     * @param mimeType MIME type of exported file
     * @param part full path of exported file
     */
    public MenuActionHandler(Activity parent, String mimeType, String part) {
        super(0);
        // Fixed to 4, so onItemSelected takes the default share branch.
        actionType = 4;
        firstArg = parent;
        secondArg = mimeType;
        thirdArg = part;
    }

    /**
     * constructor of theme change
     * @param task parent BackgroundTask object
     * @param theme theme object
     * @param parent theme data
     */
    public MenuActionHandler(BackgroundTask task, ThemeData theme, ThemeSettings parent) {
        super(0);
        // The ThemeData goes first and the task second, the reverse of the other constructors; the
        // type-2 branch reads its activity from the task's context.
        actionType = 2;
        firstArg = theme;
        secondArg = task;
        thirdArg = parent;
    }

    @Override
    public final void onItemSelected(int which) {
        // Any actionType other than 0 to 3 falls to the default branch and is treated as a share
        // of the file path in thirdArg.
        switch (actionType) {
            case 0: {
                ActivityAccount context = (ActivityAccount) firstArg;
                ActivityAccount a = (ActivityAccount) thirdArg;
                // Index 0 exports, 1 imports, 2 opens the company search for a copy, and 3 asks
                // before deleting; any other index does nothing.
                if (which == 0) {
                    var ai = CompanyManager.activeCompany;
                    // The file name carries the active company's key, so key K gives
                    // account-K.csv, and the returned path goes straight to startExportCsv.
                    String filePath = a.accountSet.exportToFile(context, "account-" + ai.getKey() + ".csv");
                    a.startExportCsv(filePath);
                }
                else if (which == 1) {
                    a.importCsv();
                }
                else if (which == 2) {
                    // The active company is excluded from the search list; the pick returns to the
                    // activity's onActivityResult under request code 2, while the voucher menu
                    // uses 3.
                    Intent intent = new Intent(a, ActivitySearchCompany.class);
                    String msg = MessageUtil.joinMessage(StringResources.getString("copy"), StringResources.getString("account"));
                    intent.putExtra("actiontext", msg);
                    var ai = CompanyManager.activeCompany;
                    intent.putExtra("exclude", ai.getKey());
                    a.startActivityForResult(intent, 2);
                }
                else if (which == 3) {
                    String msg = MessageUtil.joinMessage(StringResources.getString("confirm"), StringResources.getString("delete"), StringResources.getString("accounts"));
                    // Nothing is deleted in this method; the confirm dialog receives a SwitchTask
                    // built with code 0 and this handler.
                    DialogUtil.showConfirmDialog(context, msg, null, new SwitchTask(0, this));
                }
                break;
            }
            case 1: {
                final String TAG = (String) secondArg;
                ActivityMain a = (ActivityMain) thirdArg;
                ArrayList list = (ArrayList) firstArg;
                // The chosen entry must be a String of at least three characters, or substring
                // throws.
                String s = (String) list.get(which);
                // Theme choices start with a 3-digit id, for example "007 ..." gives 7; a bad
                // prefix gives 0.
                int tid = IntUtils.parseIntOr(0, s.substring(0, 3));
                FileLogger.debug(TAG, "tid=" + tid);
                AppSettings settings = CompanyManager.settings;
                // Theme and screens are refreshed only when the theme really changes, and the
                // setting is saved first.
                if (tid != settings.themeId) {
                    FileLogger.debug(TAG, "changed");
                    settings.themeId = tid;
                    settings.save();
                    // The theme is looked up by the key IntUtils.zeroPad3 builds from the new id
                    // and applied to the main activity; the view is then rebuilt and refilled from
                    // the model, in that order.
                    String key = IntUtils.zeroPad3(tid);
                    ThemeData td = (ThemeData) CompanyManager.themeSet.store.find(key);
                    ColorTheme.applyTheme(a, td);
                    a.resetView();
                    a.modelToView();
                }
                else {
                    FileLogger.debug(TAG, "nc");
                }
                break;
            }
            case 2: {
                ThemeData td = (ThemeData) firstArg;
                td.ld = which;
                // By operator precedence the id is appended only in the dark case: index 0 gives
                // just the light label, while any other index gives the dark label, a space and
                // themeId. The result is then normalized.
                td.name = StringUtils.normalize(which == 0 ? StringResources.getString("light") : StringResources.getString("dark") + " " + td.themeId);
                // Builds the 19 choices "1" to "19" for the colour-list dialog.
                ArrayList<String> list = new ArrayList<>(19);
                for (int i = 1; i < 20; i++) {
                    list.add("" + i);
                }
                // The task passed to the constructor must have an ActivityTheme as its context, or
                // this cast fails.
                ActivityTheme a = (ActivityTheme) ((BackgroundTask) secondArg).context;
                OptionSelectListener listener = new OptionSelectListener(2, this);
                DialogUtil.showChoiceDialog(a, "#colorlist", list, listener);
                break;
            }
            case 3: {
                ActivityVoucher context = (ActivityVoucher) firstArg;
                ActivityVoucher a = (ActivityVoucher) thirdArg;
                if (which == 0) {
                    var ai = CompanyManager.activeCompany;
                    String filePath = a.voucherSet.exportToFile(context, "voucher-" + ai.getKey() + ".csv");
                    a.startExportCsv(filePath);
                }
                else if (which == 1) {
                    a.importCsv();
                }
                else if (which == 2) {
                    Intent intent = new Intent(a, ActivitySearchCompany.class);
                    String msg = MessageUtil.joinMessage(StringResources.getString("copy"), StringResources.getString("voucher"));
                    intent.putExtra("actiontext", msg);
                    var ai = CompanyManager.activeCompany;
                    intent.putExtra("exclude", ai.getKey());
                    a.startActivityForResult(intent, 3);
                }
                else if (which == 3) {
                    // When size2 reports fewer than two, the vouchers are deleted at once without
                    // asking; otherwise the confirm dialog gets a SwitchTask with code 4.
                    if (CompanyManager.activeCompany.journal.size2() < 2) {
                        ActivityVoucher.deleteVouchers(a);
                    }
                    else {
                        String msg = MessageUtil.joinMessage(StringResources.getString("confirm"), StringResources.getString("delete"), StringResources.getString("vouchers"));
                        DialogUtil.showConfirmDialog(context, msg, null, new SwitchTask(4, this));
                    }
                }
                break;
            }
            default: { // share exported file
                Activity a = (Activity) firstArg;
                String mime = (String) secondArg;
                String fpath = (String) thirdArg;
                final String TAG = DialogUtil.tag + "/saveToCloud";
                // which must be a valid index into DialogUtil.shareAppPackages even for choices 4
                // and 5, because this log line reads that array first.
                FileLogger.debug(TAG, "start " + DialogUtil.shareAppPackages[which] + " fpath=" + fpath);
                String subject = MessageUtil.joinMessage("LantaZo", StringResources.getString("report"));
                String displayName = new File(fpath).getName();
                // Choice 4 mails the file, and choice 5 lets the user pick a save location. Every
                // other index sends the file to the app package stored at that index.
                if (which == 4) {
                    AppSettings settings = CompanyManager.settings;
                    String[] arr = { settings.email,
                            subject,
                            MessageUtil.joinMessage(StringResources.getString("sent"), "from TinyClerk", subject) };
                    DialogUtil.sendMail(a, arr, fpath);
                }
                else if (which == 5) {
                    // ACTION_CREATE_DOCUMENT with CATEGORY_OPENABLE asks the system for a new
                    // document of this MIME type, suggesting the file's own name. The chosen
                    // location comes back under request code 99, and nothing is written here.
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(mime);
                    intent.putExtra(Intent.EXTRA_TITLE, displayName);
                    a.startActivityForResult(intent, 99);
                }
                else {
                    // The authority has to match a FileProvider declared for the app;
                    // getUriForFile throws IllegalArgumentException when the file lies outside
                    // that provider's configured paths.
                    String auth = a.getApplicationContext().getPackageName() + ".fileprovider";
                    File file = new File(fpath);
                    Uri uri = FileProvider.getUriForFile(a, auth, file);
                    FileLogger.debug(TAG, "uri=" + uri.toString());
                    ComponentName callingActivity = a.getComponentName();
                    Intent intent = new Intent().setAction(Intent.ACTION_SEND);
                    // The calling package and activity go in under both the androidx and the
                    // support-library key names, so a receiver reading either finds them.
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", a.getPackageName());
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", a.getPackageName());
                    intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity);
                    intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    intent.putExtra(Intent.EXTRA_TEXT, (CharSequence) subject);
                    intent.setType(mime);
                    // addStream
                    if (!Intent.ACTION_SEND.equals(intent.getAction())) {
                        intent.setAction(Intent.ACTION_SEND);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                        intent.setAction(Intent.ACTION_SEND);
                        intent.removeExtra(Intent.EXTRA_STREAM);
                    }
                    // setPackage returns the same intent, so no chooser appears: the intent goes
                    // straight to the package at index which, and the read grant lets that app
                    // open the content URI.
                    Intent chooser = intent.setPackage(DialogUtil.shareAppPackages[which]);
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        // A missing target app raises ActivityNotFoundException, which is logged
                        // and shown as a toast; a started share reports back under request code
                        // 98.
                        a.startActivityForResult(chooser, 98);
                    }
                    catch (ActivityNotFoundException ex) {
                        FileLogger.debug(TAG, "ActivityNotFoundException " + DialogUtil.shareAppPackages[which]);
                        MessageUtil.showPlainToast(a, StringResources.getString("notfound"));
                    }
                }
                break;
            }
        }
    }
}

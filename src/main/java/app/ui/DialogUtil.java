/*
 * Static helpers that open dialogs and system screens: confirm, date, edit, list and number
 * pickers, a file picker, a browser view, a cloud-copy chooser and a mail composer. Dialog answers
 * reach the caller through the callback object passed in. Intents started for a result return to
 * the activity's onActivityResult with the given request code. Titles and messages are
 * StringResources strings joined by MessageUtil.joinMessage.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.callback.ChoiceCallback;
import app.ledger.AppInfo;
import app.util.DateUtils;
import app.util.FileLogger;

import com.lantazo.activity.BaseDataActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class DialogUtil {

    public static final String tag = FileLogger.simpleClassName(DialogUtil.class.getName());

    /**
     * Share targets for saveToCloud, whose title array is matched to this array by position, so
     * both arrays need the same length and order.
     */
    public static final String[] shareAppPackages = {
            "com.google.android.apps.docs",
            "com.dropbox.android",
            "com.microsoft.skydrive",

            "com.android.bluetooth",
            "com.android.email",
            "com."+AppInfo.APP_PACKAGE_NAME};

    public static void openInBrowser(Activity activity, Uri uri) {
        String logTag = tag + "/browserGo";
        FileLogger.debug(logTag, "x");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fixed browser package is tried first. If it is missing, the package is cleared so any
        // app handling ACTION_VIEW opens the uri; this second start is not guarded.
        intent.setPackage("com.android.chrome");
        try {
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            intent.setPackage(null);
            activity.startActivity(intent);
        }

        FileLogger.debug(logTag, "-");
    }

    public static void showConfirmDialog(Activity activity, String message,
                                         String tag, ChoiceCallback callback) {
        FileLogger.debug(DialogUtil.tag + "/confirmDialog", "x");

        // The title is the localized "confirm" string and the message is shown as given.
        ConfirmDialog dialog = new ConfirmDialog(activity, StringResources.getString("confirm"),
                message);
        dialog.callbackTag = tag;
        dialog.callback = callback;
        dialog.show();
    }

    public static void showDateDialog(BaseDataActivity activity, DateFieldBase field) {

        String logTag = DialogUtil.tag + "/dateDialog";
        FileLogger.debug(logTag, "dateDialog: start");

        Date date = field.date;
        // Year, month and day are read from field.date in the default time zone. The month comes
        // from Calendar and is zero-based, the form DatePickerDialog expects, so a date in March
        // gives 2.
        int year = DateUtils.getYear(date);


        // set the current date of the dialog to date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The dark device theme is the default; the light one is used when the color theme is in
        // tablet style.
        int askTheme = AlertDialog.THEME_DEVICE_DEFAULT_DARK;

        if(ColorTheme.tabletStyle) {
            askTheme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, askTheme,
                new DateSetHandler(field, logTag, activity),
                year, month, day);

        dialog.setTitle(field.title + " " + StringResources.getString("date"));

        // The picker is limited to the range from field.minDate to field.maxDate, so both must be
        // set.
        dialog.getDatePicker().setMinDate(field.minDate.getTime());
        dialog.getDatePicker().setMaxDate(field.maxDate.getTime());

        dialog.show();
    }

    public static void showEditDialog(Activity activity, TextCallback callback) {
        FileLogger.debug(DialogUtil.tag + "/editDialog", "x");

        EditDialog dialog = new EditDialog(activity, callback.title, callback.value);
        dialog.callback = callback;
        dialog.show();
    }

    public static void startFilePicker(int activityCode, BaseDataActivity activity, String mimetype) {
        String logTag = DialogUtil.tag + "/importFileDialog";
        FileLogger.debug(logTag, "x");

        // API 19 and newer use ACTION_OPEN_DOCUMENT. Older versions open a chooser around
        // ACTION_GET_CONTENT and log a failure to start instead of throwing. The chosen file
        // arrives in the activity's onActivityResult under activityCode.
        if (AppInfo.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            FileLogger.debug(logTag, "v19 or newer");
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimetype);

            activity.startActivityForResult(intent, activityCode);
        }
        else {
            FileLogger.debug(logTag, "v18 or older");

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mimetype);

            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String title = StringResources.getString("selectfile");
            try {
                activity.startActivityForResult(Intent.createChooser(intent, title), activityCode);
            } catch (Exception e) {
                FileLogger.errorWithException(logTag, "failed", e);
            }
        }

        FileLogger.debug(logTag, "-");
    }

    public static void showChoiceDialog(Activity activity, String title, ArrayList choices,
                                        ChoiceCallback callback) {
        boolean colors = false;
        // The title "#colorlist" is a marker, not text: it switches the subtitle to a localized
        // "choose color" phrase and turns on check marks in the list.
        if(title != null && title.equals("#colorlist")) {
            colors = true;
        }

        String title2 = title;
        if(colors) {
            String s1 = StringResources.getString("choose");
            String s2 = StringResources.getString("color");
            title2 = MessageUtil.joinMessage(s1, s2);
        }


        String s1 = StringResources.getString("menu");
        String msg1 = StringResources.getString("choose");
        String msg2 = StringResources.getString("one");
        String msg3 = StringResources.getString("or");
        String msg = MessageUtil.joinMessage(msg1, msg2, msg3);

        ListDialog dialog = new ListDialog(activity, s1, msg);
        dialog.subtitle = title2;
        dialog.items = choices;
        dialog.listener = callback;
        dialog.enableCheck = false;
        if(colors) {
            dialog.enableCheck = true;
        }
        dialog.show();
    }

    /**
     * Lists every integer from first to last inclusive and scrolls to the entry equal to selected;
     * nothing is listed when first > last.
     */
    public static void showNumberDialog(Activity activity, int first, int last, int selected,
                                        KeyDispatchCallback callback) {
        FileLogger.debug(DialogUtil.tag + "/numberDialog", "x");

        String s1 = StringResources.getString("menu");
        String msg = StringResources.getString("zeronothing");
        String msg1 = StringResources.getString("choose");
        String msg2 = StringResources.getString("one");
        String msg3 = StringResources.getString("or");
        String title = MessageUtil.joinMessage(msg1, msg2, msg3);

        NumberListDialog dialog = new NumberListDialog(activity, s1, title);
        dialog.message = msg;
        // scrollPosition first holds selected and is replaced by the list index once a matching
        // number is found. For example, first 5, last 10 and selected 7 give index 2. If selected
        // is outside the range, it keeps the raw value of selected.
        dialog.scrollPosition = selected;
        dialog.listener = callback;
        dialog.items = new ArrayList();

        int number = first;
        int index = 0;

        while(number <= last) {
            dialog.items.add(String.valueOf(number));
            if(selected == number) {
                dialog.scrollPosition = index;
            }
            number++;
            index++;
        }

        dialog.show();
    }

    public static void saveToCloud(Activity activity, String source, String filename) {
        String logTag = DialogUtil.tag + "/saveToCloudDialog";
        FileLogger.debug(logTag, "x");

        // add list of Apps
        ArrayList<String> applist = new ArrayList<String>(DialogUtil.shareAppPackages.length);
        // Titles follow the order of shareAppPackages; the loop only counts the packages and takes
        // the title at the same position, so applist holds titles, not package names. The last
        // title is a localized "this device" phrase.
        final String[] shareAppTitle = {"Google Drive",
                "Dropbox",
                "OneDrive",
                "Bluetooth",
                "Email",
                MessageUtil.joinMessage(StringResources.getString("thisx"),
                        StringResources.getString("device"))};
        int i1 = 0;
        for (String str : DialogUtil.shareAppPackages) {
            applist.add(shareAppTitle[i1++]);
        }


        // Only the file's name, without its directory, appears in the dialog title.
        String title = new File(filename).getName();
        String msg1 = StringResources.getString("copy");
        String msg2 = StringResources.getString("path");
        String title2 = MessageUtil.joinMessage(msg1, title, msg2);

        // MenuActionHandler gets the source and file name and handles whichever entry the user
        // picks.
        DialogUtil.showChoiceDialog(activity, title2, applist,
                new MenuActionHandler(activity, source, filename));

        FileLogger.debug(logTag, "-");
    }

    public static void sendMail(Activity activity, String[] messagetexts, String filename) {
        String logTag = DialogUtil.tag + "/sendMailDialog";
        FileLogger.debug(logTag, "x");

        // messagetexts must hold at least three entries: recipient, subject and body at indexes 0,
        // 1 and 2.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        // add recipient
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{messagetexts[0]});

        // add subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, messagetexts[1]);

        // add the body
        emailIntent.putExtra(Intent.EXTRA_TEXT, messagetexts[2]);


        // embed attachment
        File attfile = new File(filename);
        // attfile must exist
        if (!attfile.exists()) {
            FileLogger.debug(logTag, "no attpath=".concat(filename));
            String title = StringResources.getString("failed");

            String msg1 = StringResources.getString("attachment");
            String msg2 = StringResources.getString("notfound");

            // When the attachment is missing, an error toast is shown and no mail screen opens.
            MessageUtil.showErrorToast(activity, title, msg1, msg2);
            return;
        }


        Context context = activity.getApplicationContext();
        // The authority is the app package plus ".fileprovider", which must match the provider
        // declared in the manifest; the content uri lets the mail app read a file it could not
        // open by path.
        Uri uri = FileProvider.getUriForFile(activity, context.getPackageName() + ".fileprovider",
                attfile);

        FileLogger.debug(logTag, "uri=" + uri.toString());
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            String title = StringResources.getString("send");
            // Request code 98 is what the activity sees in onActivityResult when the chooser
            // returns.
            activity.startActivityForResult(Intent.createChooser(emailIntent, title), 98);
        } catch (ActivityNotFoundException ex) {

            String s1 = "email";
            String s2 = StringResources.getString("notfound");

            MessageUtil.showErrorToast(activity, s1 ,s2);
        }

        FileLogger.debug(logTag, "-");
    }
}

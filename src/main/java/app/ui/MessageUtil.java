/*
 * Builds user messages from literal words and StringResources keys and shows them as colored
 * toasts at the top of the screen. joinMessage is the shared builder: every toast helper passes
 * its parts through it. restoreError and licenseError use it to wrap a raw error text in localized
 * words.
 */
package app.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import app.util.FileLogger;

import com.lantazo.activity.BaseDataActivity;

public abstract class MessageUtil {

    public static final String tag = FileLogger.simpleClassName(MessageUtil.class.getName());

    public static String restoreError(String rawErr) {
        String msg1 = "#data";
        String msg2 = "#error";
        String msg3 = "#restore";
        String msg4 = "#data";

        // " - " is longer than one character, so joinMessage adds a space before it as well.
        return joinMessage(msg1, msg2, rawErr, " - ", msg3, msg4, "!");
    }

    public static String licenseError(String rawErr) {
        String msg1 = "#license";
        String msg2 = "#error";
        String msg3 = "#data";
        String msg4 = "#illegal";

        return joinMessage(msg1, msg2, rawErr, " - ", msg3, msg4, "!");
    }

    public static String joinMessage(String... strings) {
        StringBuilder buffer = new StringBuilder();
        int index = 0;
        for (String rawStr : strings) {

            String s2 = rawStr;

            // messages from stringtable
            if(rawStr.startsWith("#")) {
                s2 = StringResources.getString(rawStr.substring(1));
            }


            index++;
            // Only parts after the first that are longer than one character get a leading space
            // and a lowercased first letter. Single characters attach directly, so ("Data",
            // "Error", "!") gives "Data error!".
            if (index > 1 && s2.length() > 1) {
                buffer.append(" ");
                // if the string contains more than a single letter, lowercase its first letter
                String tmp1 = s2.substring(0, 1).toLowerCase();
                String tmp2 = s2.substring(1);
                s2 = tmp1 + tmp2;
            }

            buffer.append(s2);
        }

        return buffer.toString();
    }

    public static void showSavedToast(BaseDataActivity activity) {
        String message = StringResources.getString("saved");

        MessageUtil.showPlainToast(activity, message);
    }

    public static void showErrorToast(Context context, String... strings) {
        String message = MessageUtil.joinMessage(strings);
        MessageUtil.showToastImpl(context, message, true, true);
    }

    public static void showToastImpl(Context context, String message, boolean isError,
                                     boolean isLong) {
        FileLogger.debug(tag + "/toastImpl", message);

        // Errors are red and other messages green; the message is placed inside bold font HTML, so
        // any markup in it is rendered, not shown as text.
        String textcolor = "#f44336";
        if(!isError) {
            textcolor = "#388e3c";
        }

        Spanned msg = Html.fromHtml("<font color='" + textcolor + "'><b>" +
                message + "</b></font>");

        int duration = Toast.LENGTH_SHORT;
        if(isLong) {
            duration = Toast.LENGTH_LONG;
        }

        Toast toast = Toast.makeText(context, msg, duration);

        int x = 0;
        int y = 0;
        // Gravity.TOP with zero offsets pins the toast to the top edge instead of the default
        // bottom position.
        toast.setGravity(Gravity.TOP, x, y);

        toast.show();
    }

    public static void showPlainToast(Context context, String... strings) {
        String msg = MessageUtil.joinMessage(strings);
        MessageUtil.showToastImpl(context, msg, false, false);
    }
}

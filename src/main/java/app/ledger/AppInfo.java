/*
 * Holds app-wide static state (directory paths, a preferences name, a debug flag and a license
 * flag) and writes a diagnostic dump to the log. The dump runs as a chain: logDiagnostics logs
 * fixed build flags, the database version and rootDir, then calls deviceInfoToLog, which logs
 * Android Build fields and the default locale and calls screenInfoToLog, which logs screen metrics
 * and ends with screenInches. The directory fields are plain static strings with no value set in
 * this class, so until something assigns them they are null, and rootDir is logged as "null".
 */
package app.ledger;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.ui.ScreenUtil;
import app.util.DateUtils;
import app.util.FileLogger;

import com.lantazo.activity.TcApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;

public abstract class AppInfo {
    public static final String LOG_TAG = FileLogger.simpleClassName(AppInfo.class.getName());

    public static final boolean IS_FULL_LICENSE = true;

    public static String SUPPORT_EMAIL = "support@helpdesk.example";
    public static final String APP_PACKAGE_NAME = "LantaZo".toLowerCase();

    public static boolean debugMode = false;

    /**
     * Reads CompanyManager.settings for the database version, so settings must be loaded before
     * this is called.
     */
    public static void logDiagnostics() {
        String className = LOG_TAG;
        String methodSt = className + "/infoToLog";
        FileLogger.debug(methodSt, "APPNAME=LantaZo");
        FileLogger.debug(methodSt, "SWVERSIONNAME=v1.0.5");
        FileLogger.debug(methodSt, "SWVERSIONCODE=5");
        FileLogger.debug(methodSt, "dbversion=" + CompanyManager.settings.dbVersion);
        FileLogger.debug(methodSt, "IS_FULLLICENSE=" + IS_FULL_LICENSE);
        FileLogger.debug(methodSt, "IS_OS=false");
        FileLogger.debug(methodSt, "TESTWITHDATARESET=false");
        FileLogger.debug(methodSt, "IS_PRODUCTION=true");
        FileLogger.debug(methodSt, "IS_TESTING=false");
        FileLogger.debug(methodSt, "rootDirStr=" + rootDir);
        FileLogger.debug(methodSt, "");
        deviceInfoToLog(className);
        FileLogger.debug(methodSt, "-");
    }

    /**
     * The class name is passed in so every line from the device dump carries the same prefix as
     * the caller's lines.
     */
    private static void deviceInfoToLog(String className) {
        String methodSt = className + "/deviceInfoToLog";
        FileLogger.debug(methodSt, "x");

        /* device */
        FileLogger.debug(methodSt, "model=" + Build.MODEL);
        FileLogger.debug(methodSt, "id=" + Build.ID);
        FileLogger.debug(methodSt, "manufacture=" + Build.MANUFACTURER);
        FileLogger.debug(methodSt, "brand=" + Build.BRAND);
        FileLogger.debug(methodSt, "type=" + Build.TYPE);
        FileLogger.debug(methodSt, "user=" + Build.USER);
        FileLogger.debug(methodSt, "base=" + Build.VERSION_CODES.BASE);
        FileLogger.debug(methodSt, "incremental=" + Build.VERSION.INCREMENTAL);
        FileLogger.debug(methodSt, "sdk_int=" + Build.VERSION.SDK_INT);
        FileLogger.debug(methodSt, "bootloader=" + Build.BOOTLOADER);
        FileLogger.debug(methodSt, "hardware=" + Build.HARDWARE);
        FileLogger.debug(methodSt, "board=" + Build.BOARD);
        FileLogger.debug(methodSt, "host=" + Build.HOST);
        FileLogger.debug(methodSt, "fingerprint=" + Build.FINGERPRINT);
        FileLogger.debug(methodSt, "version code=" + Build.VERSION.RELEASE);
        FileLogger.debug(methodSt, "time=" + DateUtils.formatIso(new Date(Build.TIME)));
        FileLogger.debug(methodSt, "lang=" + Locale.getDefault().getLanguage());
        FileLogger.debug(methodSt, "country=" + Locale.getDefault().getCountry());
        screenInfoToLog();
        FileLogger.debug(methodSt, "-");
    }

    /**
     * Mixes two sources: pixel sizes come from the application context's DisplayMetrics, while
     * density, width, height and font scale come from static fields on ScreenUtil.
     */
    private static void screenInfoToLog() {
        String methodSt = ScreenUtil.TAG + "/screenInfoToLog";
        FileLogger.debug(methodSt, "x");

        //-- screen
        DisplayMetrics dmetrics = TcApplication.appContext.getResources().getDisplayMetrics();

        //-- density bucket: 75, 1, 15, 2, 3, 4 or 5
        double density = ScreenUtil.density;
        // Buckets density by its upper bound, checked in rising order, so the first bound that is
        // not exceeded wins; for example 2.625 is over 2.0 but not over 3.0 and gives 3, and
        // anything over 4.0 gives 5.
        int densityType = density <= 0.75 ? 75
            : density <= 1.0 ? 1
            : density <= 1.5 ? 15
            : density <= 2.0 ? 2
            : density <= 3.0 ? 3
            : density <= 4.0 ? 4 : 5;
        FileLogger.debug(methodSt, "density="
            + ScreenUtil.density
            +" densityType="+ densityType);
        FileLogger.debug(methodSt, "screen in px: " + dmetrics.widthPixels + " x " + dmetrics.heightPixels);
        // Converts pixels to dp by dividing by density, and adding 0.5 before the int cast rounds
        // to the nearest whole dp; for example 1080 px at density 2.625 is 411.4, plus 0.5 gives
        // 411.9, which becomes 411.
        FileLogger.debug(methodSt,
            "screen in dp: " + (int)((dmetrics.widthPixels/ScreenUtil.density)+0.5f) + " x " + (int)((dmetrics.heightPixels/ScreenUtil.density)+0.5f));
        // isBig7 is true only when both the width is at least 900 and the height is at least 600.
        FileLogger.debug(methodSt,
            "isBig=" + ScreenUtil.isWide()
                + " isBig7=" + (ScreenUtil.screenWidth>=900 && ScreenUtil.screenHeight>=600)
                + " isBig10=" + ScreenUtil.isTablet()
        );
        FileLogger.debug(methodSt, "fontScale=" + ScreenUtil.scale);

        screenInches(dmetrics);
        FileLogger.debug(methodSt, "-");
    }

    /**
     * Computes the physical diagonal from the full display size and the metrics' dpi, then only
     * logs it; nothing is returned.
     */
    private static void screenInches(DisplayMetrics dmetrics) {
        String methodSt = ScreenUtil.TAG + "/screenInfoToLog";
        Context c = TcApplication.appContext;
        WindowManager w = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics m = new DisplayMetrics();
        d.getMetrics(m);
        try {
            // includes window decorations (statusbar bar/menu bar)
            Point realSize = new Point();
            // getRealSize is looked up and called through reflection, and each of the three
            // reflection failures is caught and logged rather than thrown, so the diagnostic dump
            // goes on.
            Method m1 = Display.class.getMethod("getRealSize", Point.class);
            m1.invoke(d, realSize);
            // Divides pixels by dots per inch on each axis and applies Pythagoras; for example
            // 1080 px over 420 dpi is 2.571 in and 2340 px over 420 dpi is 5.571 in, so sqrt(6.61
            // + 31.04) is about 6.14 inches.
            double x = Math.pow(realSize.x/dmetrics.xdpi,2);
            double y = Math.pow(realSize.y/dmetrics.ydpi,2);
            double screenInches = Math.sqrt(x+y);
            FileLogger.debug(methodSt, "screenInches="+ screenInches);
        } catch (NoSuchMethodException e1) {
            FileLogger.debugWithException(methodSt, "e1", e1);
        } catch (IllegalAccessException e2) {
            FileLogger.debugWithException(methodSt, "e2", e2);
        } catch (InvocationTargetException e3) {
            FileLogger.debugWithException(methodSt, "e3", e3);
        }
    }

    public static String rootDir;
    public static String baseDir;
    public static String tempDir;
    public static String backupDir;
    public static String exportDir;
    public static String logDir;
    public static String emergencyDir;
    public static String prefsName;

    /**
     * Compares against the running device's API level, so it is true for the given level and any
     * later one.
     */
    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
// ---

package com.lantazo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.ledger.CompanyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/* Test helper: starts the app's screens under Robolectric and waits for their worker threads. */
final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    static void until(BooleanSupplier done) {
        // Gives up after 20 seconds rather than hanging the test run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so results posted back from worker threads
            // are already applied.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The short sleep gives worker threads time to make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app again as a new process does: the application's start runs again and reads the files. */
    static ActivityMain restart() {
        ((TcApplication) RuntimeEnvironment.getApplication()).onCreate();
        return start();
    }

    /** Starts the app at its launcher and waits until the home screen shows the active company. */
    static ActivityMain start() {
        try {
            // a new process has no FileProvider roots of an earlier files folder cached
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Cleared so the wait below matches the company that this start loads, not one left from
        // before.
        CompanyManager.activeCompany = null;
        // Threads alive now are ignored; only unnamed threads started after this point must end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // the start's worker threads (loading, emergency and automatic backups) end and report back
        until(() -> main.currentData != null && main.currentData == CompanyManager.activeCompany
                && Thread.getAllStackTraces().keySet().stream()
                        .noneMatch(t -> !before.contains(t) && t.getName().startsWith("Thread-")));
        // One more pass delivers whatever those threads posted just before they ended.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Builds the screen that the last click on the given one started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

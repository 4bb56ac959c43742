package com.lantazo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ledger.CompanyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/* Test helper: starts the app's screens under Robolectric and waits for their worker threads. */
final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper until the condition holds (worker threads post back to it). */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app at its launcher as a new process does (the application's start runs again and reads
     * the files) and waits until the home screen shows the active company.
     */
    static ActivityMain start() {
        ((TcApplication) RuntimeEnvironment.getApplication()).onCreate();
        CompanyManager.activeCompany = null;
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        until(() -> main.currentData != null && main.currentData == CompanyManager.activeCompany);
        return main;
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }
}

/*
 * Robolectric tests of the app's start. Each test launches the main screen through AppRun and then
 * checks three things: files under AppInfo.baseDir, the active company held in CompanyManager's
 * static fields, and the latest dialog. Several tests change saved state and call AppRun.restart,
 * so files written by the first start are read back into new objects. Others click the home screen
 * and inspect the next started intent, or call KeyDispatchCallback directly with a faked SDK
 * level.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ui.KeyDispatchCallback;
import app.ui.StringResources;
import app.util.SecureFileStore;

import androidx.core.view.ViewCompat;

import com.lantazo.R;

import compat.UnhandledKeyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartCreatesTheDataAndShowsTheActiveCompany() {
        ActivityMain main = AppRun.start();
        Company active = CompanyManager.activeCompany;
        // The three set files and the active company's data file must all exist right after the
        // first start, before anything was saved by hand.
        assertTrue(new File(AppInfo.baseDir, "companyset.dat").exists());
        assertTrue(new File(AppInfo.baseDir, "settings.dat").exists());
        assertTrue(new File(AppInfo.baseDir, "themeset.dat").exists());
        assertTrue(new File(active.getDataFilePath()).exists());
        assertEquals(active.name, ((TextView) main.findViewById(R.id.mn_cname)).getText().toString());
        // The year label is compared with the decimal text of the int field year.
        assertEquals("" + active.year, ((TextView) main.findViewById(R.id.mn_cyear)).getText().toString());
        // A positive account count shows the new company starts with a filled ledger.
        assertTrue(active.ledger.size2() > 0);
    }

    @Test
    public void secondStartReadsTheSavedFilesBack() throws Exception {
        AppRun.start();
        Company first = CompanyManager.activeCompany;
        first.name = "Renamed books";
        // The rename must be saved before the restart, because the later check on the name reads
        // it from the restarted state.
        CompanyManager.saveCompanySet();
        int accounts = first.ledger.size2();

        AppRun.restart();
        Company again = CompanyManager.activeCompany;
        // Identity inequality proves the restart built a new Company object, while equal keys
        // prove it is the same company.
        assertFalse(first == again);
        assertEquals(first.getKey(), again.getKey());
        assertEquals("Renamed books", again.name);
        assertEquals(accounts, again.ledger.size2());
        Dialog d = ShadowDialog.getLatestDialog();
        // Comparing the title/message pair with null makes a failure print the text of any dialog
        // that did show, not just false.
        assertEquals(null, d == null ? null : text(d, R.id.dc_title) + "/" + text(d, R.id.dc_message2));
    }

    @Test
    public void aDataFileWithABrokenHashBringsTheRestoreMessage() throws Exception {
        AppRun.start();
        File data = new File(CompanyManager.activeCompany.getDataFilePath());
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        // The last line, treated by this test as the hash line, is overwritten with "h 0", so the
        // stored content no longer matches it on the next load.
        lines.set(lines.size() - 1, "h 0");
        Files.write(data.toPath(), lines, StandardCharsets.UTF_8);

        AppRun.restart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = text(dialog, R.id.dc_message2);
        // The message is passed as the assertion text so a failure shows it, and both sides are
        // lowered so capitalisation doesn't matter.
        assertTrue(message, message.contains(CompanyManager.activeCompany.name)
                && message.toLowerCase().contains(StringResources.getString("restore").toLowerCase()));
    }

    @Test
    public void missingReportAndBackupFoldersBringNoLoadError() {
        // The folders are removed before start, so start has to cope with them missing without
        // raising a load error.
        new File(AppInfo.backupDir).delete();
        new File(AppInfo.logDir).delete();
        AppRun.start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(null, d == null ? null : text(d, R.id.dc_message2));
    }

    @Test
    public void aPasswordInTheSettingsIsAskedForAtStart() {
        AppRun.start();
        // The settings hold the hash of the password, while the dialog later receives the plain
        // text "secret".
        CompanyManager.settings.password = SecureFileStore.hashPassword("secret");
        CompanyManager.saveSettings();

        ActivityMain main = AppRun.restart();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The password dialog must be open straight after the restart, before any other action.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.de_edit)).setText("secret");
        dialog.findViewById(R.id.de_byes).performClick();
        AppRun.until(() -> true);
        // Acceptance of the right password is seen only in the main screen not finishing.
        assertFalse(main.isFinishing());
    }

    @Test
    public void everyHomeRowOpensItsScreenAndTheMenuListsTheThemes() {
        ActivityMain main = AppRun.start();
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i].
        int[] rows = {R.id.mn_lcid, R.id.mn_bcompany, R.id.mn_baccount, R.id.mn_bvoucher, R.id.mn_bjournal,
                R.id.mn_bledger, R.id.mn_btbalance, R.id.mn_bbsheet, R.id.mn_bincomest, R.id.mn_bchartofa,
                R.id.mn_bmaintenance};
        Class<?>[] screens = {ActivitySearchCompany.class, ActivityCompany.class, ActivityAccount.class,
                ActivityVoucher.class, ActivityReport.class, ActivityReport.class, ActivityReport.class,
                ActivityReport.class, ActivityReport.class, ActivityReport.class, ActivityMaintenance.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the recorded intent, so each pass reads the one
            // started by its own click.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Indexes 4 to 9 are the six report rows, which share ActivityReport and differ only
            // by the rtype extra, i - 4; for example i = 6, mn_btbalance, expects rtype 2.
            if (i >= 4 && i <= 9) assertEquals(i - 4, intent.getIntExtra("rtype", -1));
        }

        main.findViewById(R.id.tb_menu).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dc_ListView);
        // The menu dialog has one row per theme label, and there must be at least two labels.
        assertEquals(CompanyManager.themeSet.buildLabels().size(), list.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() >= 2);
    }

    /** Before API 28 a key's release goes to the unhandled-key listeners of the view that captured its press. */
    @Test
    public void capturedKeyReleaseReachesTheViewsListeners() {
        View v = AppRun.start().findViewById(R.id.mn_cname);
        List<KeyEvent> got = new ArrayList<>();
        v.setTag(R.id.tag_unhandled_key_listeners, new ArrayList<>(List.of(
                (ViewCompat.OnUnhandledKeyEventListenerCompat) (view, e) -> got.add(e))));
        UnhandledKeyTracker tracker = new UnhandledKeyTracker();
        tracker.capturedKeys = new SparseArray<>();
        // The tracker maps the Enter key code to a weak reference to this view, as if the Enter
        // press had been captured here.
        tracker.capturedKeys.put(KeyEvent.KEYCODE_ENTER, new WeakReference<>(v));
        v.setTag(R.id.tag_unhandled_key_event_manager, tracker);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 27 for the pre-28 path and restored in finally, so later tests see
        // the real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            assertTrue(KeyDispatchCallback.handleUnhandledKeyEvent(v, up));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Exactly one delivery, of the same KeyEvent object, is expected.
        assertEquals(List.of(up), got);
    }
}

/*
 * Robolectric tests that drive the maintenance screen's backup and restore actions end to end. The
 * actions covered are local zips in AppInfo.logDir, the backup list screen, the emergency zip,
 * restore from a picked document, the share chooser, and the automatic backup with trimming at
 * start. Each test sets static CompanyManager settings before calling the local start(), which
 * also waits for the emergency zip and the automatic backup's toast. Clicks go through click(),
 * yes() and pick(), which idle the main looper afterwards. Results of started screens are handed
 * back by receiveResult. A restore finishes Maintenance with RESULT_OK, and restart() passes that
 * result home and builds the new home screen that the old one starts.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.ledger.AppInfo;
import app.ledger.Backstore;
import app.ledger.BackupStore;
import app.ledger.CompanyManager;
import app.ui.ListDialog;
import app.ui.StringResources;
import app.ui.TaskRegistry;
import app.util.DateUtils;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Test
    public void localBackupLandsInTheListAndRestoreBringsBackTheData() throws Exception {
        // With blockPeriod 0 the start makes no local backup, as the single zip asserted below
        // shows, and start() does not wait for a backup toast.
        CompanyManager.settings.blockPeriod = 0;
        ActivityMain main = start();
        String name = CompanyManager.activeCompany.name;
        ActivityMaintenance m = maintenance(main);
        click(m, R.id.st_bbklocal);
        // The list screen is started only after the backup's worker reports back, so started()
        // polls for it.
        Intent listIntent = started(m);
        assertEquals(ActivitySearchBackstore.class.getName(), listIntent.getComponent().getClassName());
        assertTrue(toast().startsWith("Backup ok"));
        File[] zips = new File(AppInfo.logDir).listFiles();
        assertEquals(1, zips.length);
        // Fourteen digits and "-A", the same stem shape that oldBackup writes elsewhere.
        assertTrue(zips[0].getName().matches("\\d{14}-A\\.zip"));
        assertEquals(0, DateUtils.daysBetween(new Date(), CompanyManager.settings.blockLast));

        // These changes come after the backup, so a working restore must undo both of them.
        rename("changed after backup");
        CompanyManager.settings.email = "after@backup.example";
        CompanyManager.saveSettings();
        ActivitySearchBackstore list = Robolectric.buildActivity(ActivitySearchBackstore.class, listIntent).setup().get();
        // Row 0 shows the zip's stem, and row 1 is a summary row marked with a sigma.
        assertEquals(zips[0].getName().replace(".zip", ""), row(list, 0, R.id.lvb_id));
        assertEquals("\u03a3", row(list, 1, R.id.lvb_id));
        // The size is rounded up to whole kB. A 1025-byte zip gives (1025 + 1023) / 1024 = 2 kB.
        // With one zip the summary equals that zip's size.
        assertEquals((zips[0].length() + 1023) / 1024 + " kB", row(list, 1, R.id.lvb_size));
        list.listView.getChildAt(0).findViewById(R.id.lvb_restore).performClick();
        yes();
        // The list's result intent is handed to Maintenance as if the list had returned to it, and
        // that starts the restore.
        shadowOf(m).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        ActivityMain restarted = restart(main, m);
        assertEquals(name, ((TextView) restarted.findViewById(R.id.mn_cname)).getText().toString());
        // The settings come back too, so the email saved after the backup is gone.
        assertEquals("", CompanyManager.settings.email);
        // Destroying the old home after the new one has started must leave the registry's context
        // pointing at the new screen.
        main.onDestroy(); // the old home screen goes after the new one has started
        assertTrue(TaskRegistry.getItem("context", false) == restarted);
    }

    @Test
    public void backupListDeletesOneBackup() throws Exception {
        ActivityMain main = start();
        ActivityMaintenance m = maintenance(main);
        click(m, R.id.st_brelocal);
        Intent listIntent = started(m);
        ActivitySearchBackstore list = Robolectric.buildActivity(ActivitySearchBackstore.class, listIntent).setup().get();
        // The automatic backup made at start gives one row, and the summary row gives the second.
        assertEquals(2, list.listView.getAdapter().getCount());
        list.listView.getChildAt(0).findViewById(R.id.lvb_del).performClick();
        yes();
        shadowOf(m).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(0, new File(AppInfo.logDir).listFiles().length);
        // The data set is checked right after the delete.
        assertEquals(1, CompanyManager.dataSet.size2());
        // After handling the delete, Maintenance opens the backup list again.
        assertEquals(ActivitySearchBackstore.class.getName(), started(m).getComponent().getClassName());
    }

    @Test
    public void startMakesALocalBackupWhenThePeriodHasPassedAndTrimsTheOldestBeyondCountAndSize() throws Exception {
        // The old zips here are 10, 600000 and 600000 bytes. With the new backup there are four,
        // which is above the count of 3, so the oldest goes. The three left still break size limit
        // 1, so the next oldest goes too. That leaves 20000103 and the new zip.
        CompanyManager.settings.blockNumMax = 3;
        CompanyManager.settings.blockSizeMax = 1;
        oldBackup("20000101000000-A", 10);
        oldBackup("20000102000000-A", 600000);
        oldBackup("20000103000000-A", 600000);
        start();
        assertTrue(toast().startsWith("Backup ok"));
        String[] left = new File(AppInfo.logDir).list();
        Arrays.sort(left);
        assertEquals(2, left.length);
        // The new zip's stem starts with the current year, so it sorts after every stem from 2000.
        assertEquals("20000103000000-A.zip", left[0]);
        assertTrue(toast().endsWith(left[1].replace(".zip", "")));
        assertEquals(0, DateUtils.daysBetween(new Date(), CompanyManager.settings.blockLast));
    }

    @Test
    public void startRemindsOfTheBackupToShareAndLeadsToIt() throws Exception {
        // With no local backup at start, the only prompt is the share reminder that cloudPeriod 7
        // triggers.
        CompanyManager.settings.blockPeriod = 0;
        CompanyManager.settings.cloudPeriod = 7;
        ActivityMain main = start();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dc_message2);
        assertEquals(StringResources.getString("cloudbkconfirm"), message.getText().toString());
        yes();
        // The chooser is shown after a worker thread posts back, so the test polls instead of
        // idling once.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof ListDialog);
        // Row 5 saves the zip on the device through a create-document request, as backupToShare
        // also shows.
        pick((ListDialog) ShadowDialog.getLatestDialog(), 5);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(main).getNextStartedActivity().getAction());
        // The backup made for sharing is the only zip in logDir.
        assertEquals(1, new File(AppInfo.logDir).listFiles().length);
    }

    @Test
    public void emergencyBackupIsRenewedAfterADayAndRestoresTheData() throws Exception {
        CompanyManager.settings.blockPeriod = 0;
        start();
        File old = new File(AppInfo.emergencyDir, "20000101000000-A.zip");
        // The start's emergency zip is given an old stem and a mtime two days back (2 × 86400000
        // ms), so the next start must replace it.
        assertTrue(new File(AppInfo.emergencyDir).listFiles()[0].renameTo(old));
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        CompanyManager.companySet.reset();
        ActivityMain main = start();
        // The renewal runs on a worker thread, so the test waits for the old zip to disappear.
        AppRun.until(() -> !old.exists());
        assertEquals(1, new File(AppInfo.emergencyDir).listFiles().length);
        String name = CompanyManager.activeCompany.name;

        rename("changed after backup");
        ActivityMaintenance m = maintenance(main);
        click(m, R.id.st_breemg);
        yes();
        ActivityMain restarted = restart(main, m);
        assertEquals(name, ((TextView) restarted.findViewById(R.id.mn_cname)).getText().toString());
    }

    @Test
    public void restoreFromAPickedZipBringsBackTheData() throws Exception {
        CompanyManager.settings.blockPeriod = 0;
        ActivityMain main = start();
        String name = CompanyManager.activeCompany.name;
        File picked = new File(AppInfo.tempDir, "picked.zip");
        // A copy of the emergency zip serves as the document the user would pick.
        Files.copy(new File(AppInfo.emergencyDir).listFiles()[0].toPath(), picked.toPath());
        rename("changed after backup");
        ActivityMaintenance m = maintenance(main);

        // a zip cut off at 70 % is refused and leaves every data file as it was
        byte[] whole = Files.readAllBytes(picked.toPath());
        File cut = new File(AppInfo.tempDir, "cut.zip");
        // 70 % of the bytes. A 10000-byte zip keeps 7000, which loses the zip's central directory
        // at its end.
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length * 7 / 10));
        String before = dataFolder();
        // Counting toasts lets the wait catch this restore's failure toast rather than one shown
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        click(m, R.id.st_brecloud);
        // The result answers the open-document request that the click started.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cut)));
        AppRun.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Restore from cloud failed", toast());
        // The refused restore must leave every file in baseDir byte for byte as it was.
        assertEquals(before, dataFolder());

        click(m, R.id.st_brecloud);
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("application/zip", open.getType());
        shadowOf(m).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ActivityMain restarted = restart(main, m);
        assertEquals(name, ((TextView) restarted.findViewById(R.id.mn_cname)).getText().toString());
    }

    @Test
    public void failedBackupsAndRestoresShowTheirFailure() throws Exception {
        CompanyManager.settings.blockPeriod = 0;
        // Ten zero bytes are no valid zip, so both restores from this file fail.
        oldBackup("20000101000000-A", 10);
        ActivityMain main = start();
        ActivityMaintenance m = maintenance(main);
        click(m, R.id.st_brelocal);
        Intent listIntent = started(m);
        ActivitySearchBackstore list = Robolectric.buildActivity(ActivitySearchBackstore.class, listIntent).setup().get();
        list.listView.getChildAt(0).findViewById(R.id.lvb_restore).performClick();
        yes();
        shadowOf(m).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        AppRun.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Restore failed", toast());

        click(m, R.id.st_brecloud);
        Intent open = shadowOf(m).getNextStartedActivity();
        File bad = new File(AppInfo.logDir, "20000101000000-A.zip");
        shadowOf(m).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        AppRun.until(() -> ShadowToast.shownToastCount() > 1);
        assertEquals("Restore from cloud failed", toast());

        // logDir now lies below settings.dat, which the test expects to make writing the zip fail.
        AppInfo.logDir = new File(AppInfo.baseDir, "settings.dat/local").getPath();
        click(m, R.id.st_bbklocal);
        AppRun.until(() -> ShadowToast.shownToastCount() > 2);
        assertEquals("Backup failed", toast());
        // A failed backup leaves Maintenance open.
        assertFalse(m.isFinishing());
    }

    @Test
    public void backupToShareSendsTheZipOrSavesItOnTheDevice() throws Exception {
        CompanyManager.settings.blockPeriod = 0;
        ActivityMain main = start();
        ActivityMaintenance m = maintenance(main);
        click(m, R.id.st_bbkcloud);
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof ListDialog);
        ListDialog chooser = (ListDialog) ShadowDialog.getLatestDialog();
        // The chooser offers six targets. Row 0 sends the zip, and row 5 saves it on the device.
        assertEquals(6, chooser.items.size());
        File zip = new File(AppInfo.logDir).listFiles()[0];
        // Preparing the share already stamps cloudLast with today.
        assertEquals(0, DateUtils.daysBetween(new Date(), CompanyManager.settings.cloudLast));
        pick(chooser, 0);
        Intent send = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Row 0 addresses its send intent to one fixed package.
        assertEquals("com.google.android.apps.docs", send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lantazo.fileprovider", uri.getAuthority());
        // The stream is a FileProvider URI whose path ends in the local folder and the zip's name.
        assertTrue(uri.getPath().endsWith("/local/" + zip.getName()));

        pick(chooser, 5);
        Intent create = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File target = new File(AppInfo.tempDir, "copy.zip");
        shadowOf(m).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The saved copy must be byte-identical to the zip in logDir.
        assertTrue(Arrays.equals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(target.toPath())));
    }

    // ---- helpers ----

    /** Starts the app and waits until the start's backups are written. */
    @Test
    public void startMakesTheEmergencyBackupWhenItsFolderIsMissing() {
        // With the emergency folder gone, the start must create it again and write a zip there.
        new File(AppInfo.emergencyDir).delete();
        start();
        assertTrue(BackupStore.findEmergencyZip().endsWith("-A.zip"));
    }

    @Test
    public void aBackupSizeAboveTwoGigabytesIsKept() {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the size text must be parsed as a
        // long.
        Backstore b = new Backstore(1, 0, "20000101000000-A");
        b.setViewValue(1, null, "3000000000");
        assertEquals(3000000000L, b.size);
    }

    private static ActivityMain start() {
        ActivityMain main = AppRun.start();
        // The emergency zip is written by a worker, so the test waits until every file there opens
        // as a zip.
        AppRun.until(() -> complete(AppInfo.emergencyDir));
        // Unless blockPeriod is 0, the automatic backup ends with a toast, so the test waits for
        // the first one.
        AppRun.until(() -> CompanyManager.settings.blockPeriod == 0 || ShadowToast.shownToastCount() > 0);
        return main;
    }

    private static boolean complete(String dir) {
        File[] files = new File(dir).listFiles();
        // A missing or empty folder counts as not yet written.
        if (files == null || files.length == 0) return false;
        for (File f : files) {
            // ZipFile reads the central directory at the end of the file, so a half-written zip
            // throws here.
            try (ZipFile z = new ZipFile(f)) {
                z.size();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private static ActivityMaintenance maintenance(ActivityMain main) {
        main.findViewById(R.id.mn_lmaintenance).performClick();
        return Robolectric.buildActivity(ActivityMaintenance.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // This runs tasks due within 400 ms of simulated time, so delayed posts after a click also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static Intent started(Activity a) {
        // Screens started from a worker thread appear later, so the test polls before taking the
        // intent.
        AppRun.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void yes() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dc_byes).performClick();
        idle();
    }

    private static void pick(ListDialog d, int row) {
        ListView lv = d.listView;
        // The row's view is built fresh from the adapter, and the row index is passed as both
        // position and id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        idle();
    }

    private static String row(ActivitySearchBackstore list, int i, int id) {
        // getChildAt counts laid-out children, so i is a visible row in the built list.
        return ((TextView) list.listView.getChildAt(i).findViewById(id)).getText().toString();
    }

    private static void oldBackup(String name, int size) throws Exception {
        // The content is all zero bytes. Only the name and size matter to the list and the
        // trimming.
        Files.write(new File(AppInfo.logDir, name + ".zip").toPath(), new byte[size]);
    }

    private static String dataFolder() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Names are sorted so that two snapshots of the same folder compare equal.
        for (String name : new TreeSet<>(Arrays.asList(new File(AppInfo.baseDir).list())))
            sb.append(name).append(' ').append(new String(Files.readAllBytes(new File(AppInfo.baseDir, name).toPath()), "UTF-8"));
        return sb.toString();
    }

    private static void rename(String name) {
        CompanyManager.activeCompany.name = name;
        // The rename is saved to the files, so a restore has something to undo.
        CompanyManager.saveCompanySet();
    }

    /** Waits for the restore to finish Maintenance, hands its result home and builds the new home. */
    private static ActivityMain restart(ActivityMain main, ActivityMaintenance m) {
        // The restore runs on a worker thread and finishes Maintenance when done.
        AppRun.until(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // Maintenance's own start intent serves as the request that the home screen answers.
        shadowOf(main).receiveResult(m.getIntent(), Activity.RESULT_OK, shadowOf(m).getResultIntent());
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), again.getComponent().getClassName());
        // Clearing the company makes the wait below match only the company the new home loads.
        CompanyManager.activeCompany = null;
        ActivityMain next = Robolectric.buildActivity(ActivityMain.class, again).setup().get();
        AppRun.until(() -> next.currentData != null && next.currentData == CompanyManager.activeCompany);
        return next;
    }
}

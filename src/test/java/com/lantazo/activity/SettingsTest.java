/*
 * Robolectric tests of the settings screen, opened Home -> Maintenance -> Settings, whose static
 * helpers PhraseTest reuses. Values are changed through list and edit dialogs and saved. The tests
 * then check settings.dat: a data line of prefixed fields followed by a line holding
 * SecureFileStore.joinAndHash of that data line. They also cover refused values, delimiters read
 * back after a restart, reloaded language texts, a password that is set, checked at start and
 * removed, and the renaming of data files when encryption is switched on and off.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.next;
import static com.lantazo.activity.AppRun.restart;
import static com.lantazo.activity.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.ledger.AppInfo;
import app.ledger.AppSettings;
import app.ledger.CompanyManager;
import app.ui.ColorTheme;
import app.util.SecureFileStore;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** First start; waits for its automatic local backup, which saves the settings on a worker thread. */
    static ActivityMain start() {
        ActivityMain main = AppRun.start();
        // The backup toast shows the worker has finished; before it, the settings file may not be
        // written yet.
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().toString().startsWith("Backup"));
        return main;
    }

    /** Home -> Maintenance -> the row given. */
    static <T extends Activity> T openMaintenance(int row, Class<T> type) {
        return openMaintenance(start(), row, type);
    }

    static <T extends Activity> T openMaintenance(ActivityMain main, int row, Class<T> type) {
        main.findViewById(R.id.mn_lmaintenance).performClick();
        ActivityMaintenance mt = next(main, ActivityMaintenance.class);
        mt.findViewById(row).performClick();
        return next(mt, type);
    }

    /** Taps row `which` of the latest list dialog. */
    static void pick(int which) {
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.dc_ListView);
        lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
        // 400 ms of looper time lets the dialog's delayed reactions run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Types into the latest edit dialog and presses ok. */
    static void type(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.de_edit)).setText(text);
        d.findViewById(R.id.de_byes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static List<String> settingsFile() throws Exception {
        // Files.readAllLines throws NoSuchFileException if the settings have not been saved yet.
        return Files.readAllLines(new File(AppInfo.baseDir, "settings.dat").toPath());
    }

    @Test
    public void settingsAreEditedCheckedAndSavedWithHashLine() throws Exception {
        ActivitySettings s = openMaintenance(R.id.st_lsettings, ActivitySettings.class);
        s.findViewById(R.id.sg_sdelim).performClick();
        // Entry 2 is the ":" delimiter, as the saved |d:| field shows.
        pick(2);
        s.findViewById(R.id.sg_sport).performClick();
        type("9000");
        ((EditText) s.findViewById(R.id.sg_suemail)).setText("me@example.org");
        s.findViewById(R.id.sg_sblocnummax).performClick();
        pick(5);
        s.findViewById(R.id.sg_stid).performClick();
        // Entry 1 is theme 2, which switches dark mode on at once, before any save.
        pick(1);
        assertEquals("2", text(s, R.id.sg_stid));
        assertTrue(ColorTheme.darkMode);
        s.findViewById(R.id.db_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast().toString());
        List<String> lines = settingsFile();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("|d:|") && lines.get(0).contains("|r9000|")
                && lines.get(0).contains("|eme@example.org|") && lines.get(0).contains("|n5|")
                && lines.get(0).contains("|u2|"));
        // The second line is "h " plus the hash of the data line alone.
        assertEquals("h " + SecureFileStore.joinAndHash(lines.subList(0, 1)), lines.get(1));
        assertEquals(":", CompanyManager.settings.delimiter);
    }

    @Test
    public void blankDelimiterDelimiterEqualToMoneySeparatorAndBadPortAreRefused() throws Exception {
        ActivityMain main = start();
        String before = settingsFile().get(0);
        // The delimiter is emptied in memory only, so the screen opens with it empty while the
        // file keeps the earlier line.
        CompanyManager.settings.delimiter = "";
        ActivitySettings s = openMaintenance(main, R.id.st_lsettings, ActivitySettings.class);
        s.findViewById(R.id.sg_sport).performClick();
        type("80");
        // Port 80 is refused: the field keeps 8040 and an Illegal toast is shown.
        assertEquals("8040", text(s, R.id.sg_sport));
        assertEquals("Illegal", ShadowToast.getTextOfLatestToast().toString());
        s.findViewById(R.id.sg_sport).performClick();
        type("9000");
        s.findViewById(R.id.db_save).performClick();
        assertEquals("CSV delimiter must not be empty", ShadowToast.getTextOfLatestToast().toString());
        s.findViewById(R.id.sg_sdelim).performClick();
        // The second refusal picks the delimiter equal to the company's group separator.
        pick(Arrays.asList(AppSettings.separators).indexOf("" + CompanyManager.activeCompany.groupSeparator));
        s.findViewById(R.id.db_save).performClick();
        assertEquals("CSV delimiter illegal", ShadowToast.getTextOfLatestToast().toString());
        // Neither refused save touched the file.
        assertEquals(before, settingsFile().get(0));
    }

    @Test
    public void anEmptySettingsLineIsAnErrorNotACrash() {
        start();
        AppSettings s = new AppSettings();
        // An empty line is reported as an error instead of throwing.
        s.parseDataLine("");
        assertTrue(s.hasErrors());
    }

    @Test
    public void everyOfferedDelimiterIsReadAgainAtTheNextStart() {
        ActivityMain main = start();
        for (String delimiter : AppSettings.separators) {
            // The group separator is skipped because saving it as delimiter is refused.
            if (delimiter.equals("" + CompanyManager.activeCompany.groupSeparator)) continue; // refused above
            ActivitySettings s = openMaintenance(main, R.id.st_lsettings, ActivitySettings.class);
            s.findViewById(R.id.sg_sdelim).performClick();
            pick(Arrays.asList(AppSettings.separators).indexOf(delimiter));
            s.findViewById(R.id.db_save).performClick();
            // The restart reads the settings back from disk, so each delimiter must survive its
            // own parsing.
            main = restart();
            assertEquals(delimiter, CompanyManager.settings.delimiter);
        }
    }

    @Test
    public void changedLanguageReloadsTheTexts() throws Exception {
        Files.write(new File(AppInfo.baseDir, "tphraseset.dat").toPath(), List.of("p gxx|ilang|vKieli"));
        // Loading this phrase file adds language xx, which the list offers at index 1.
        CompanyManager.readTphraseSet();
        ActivitySettings s = openMaintenance(R.id.st_lsettings, ActivitySettings.class);
        assertEquals("Language", text(s, R.id.sg_ulang));
        s.findViewById(R.id.sg_slang).performClick();
        pick(1);
        s.findViewById(R.id.db_save).performClick();
        assertEquals("xx", CompanyManager.settings.languageCode);
        // Saving reloads the labels on the open screen in the new language.
        assertEquals("Kieli", text(s, R.id.sg_ulang));
        assertTrue(settingsFile().get(0).contains("|gxx|"));
    }

    @Test
    public void passwordIsAskedTwiceCheckedAtStartAndRemoved() throws Exception {
        ActivitySettings s = openMaintenance(R.id.st_lsettings, ActivitySettings.class);
        s.findViewById(R.id.sg_spasswd).performClick();
        type("secret");
        type("secreT");
        // Two different entries leave the password empty.
        assertEquals("", ((AppSettings) s.currentData).password);
        s.findViewById(R.id.sg_spasswd).performClick();
        type("secret");
        type("secret");
        assertEquals("\u2612", text(s, R.id.sg_spasswd));
        s.findViewById(R.id.db_save).performClick();
        // The file stores only hashPassword's result after the z prefix, never the typed text.
        assertTrue(settingsFile().get(0).contains("|z" + SecureFileStore.hashPassword("secret") + "|"));

        ActivityMain main = restart();
        // The restart shows a login dialog. A wrong password replaces it with a new dialog, and
        // the right one keeps the home screen open.
        Dialog login = ShadowDialog.getLatestDialog();
        type("wrong");
        assertTrue(ShadowDialog.getLatestDialog() != login);
        type("secret");
        assertFalse(main.isFinishing());

        s = openMaintenance(main, R.id.st_lsettings, ActivitySettings.class);
        // Tapping the field again while a password is set clears it, and the saved field becomes
        // an empty z.
        s.findViewById(R.id.sg_spasswd).performClick();
        assertEquals("\u2610", text(s, R.id.sg_spasswd));
        s.findViewById(R.id.db_save).performClick();
        assertTrue(settingsFile().get(0).contains("|z|"));
    }

    private static String[] dataFiles() {
        String[] names = new File(AppInfo.baseDir).list();
        // File.list gives no fixed order, so the names are sorted before they are compared.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void encryptionRewritesTheDataFilesWhichStillLoadAndDecryptionRestoresThem() {
        ActivitySettings s = openMaintenance(R.id.st_lsettings, ActivitySettings.class);
        String plain = String.join(",", dataFiles());
        s.findViewById(R.id.sg_sencrypt).performClick();
        s.findViewById(R.id.db_save).performClick();
        String enc = String.join(",", dataFiles());
        // Each .dat name becomes .enc, and no other file changes.
        assertEquals(plain.replace(".dat", ".enc"), enc);

        ActivityMain main = restart();
        assertTrue(CompanyManager.settings.encrypted);
        // The ledger still loads from the encrypted files.
        assertTrue(CompanyManager.activeCompany.ledger.size2() > 0);
        assertEquals(enc, String.join(",", dataFiles()));
        s = openMaintenance(main, R.id.st_lsettings, ActivitySettings.class);
        s.findViewById(R.id.sg_sencrypt).performClick();
        s.findViewById(R.id.db_save).performClick();
        // Switching encryption off restores the exact earlier file names.
        assertEquals(plain, String.join(",", dataFiles()));
        restart();
        assertTrue(CompanyManager.activeCompany.ledger.size2() > 0);
    }
}

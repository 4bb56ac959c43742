/*
 * Robolectric tests of the translation screen, reached from home through Maintenance. They edit or
 * import phrases, save them, and check the lines of tphraseset.dat and the CSV written for faked
 * document-picker results. They also check that StringResources then returns the new texts. Tests
 * share the static CompanyManager and StringResources state, which some of them null or change, so
 * the @After hook forces the string table to reload.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.next;
import static com.lantazo.activity.SettingsTest.pick;
import static com.lantazo.activity.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.PhraseRecord;
import app.ui.StringResources;

import com.lantazo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhraseTest {

    /**
     * Kept in a field so a test can resume Maintenance after leaving the translation screen and
     * read its refreshed labels.
     */
    private ActivityController<ActivityMaintenance> maintenance;

    /** The string table is static: the next test loads it afresh, without these phrases. */
    @After
    public void reloadStrings() {
        StringResources.currentFile = "";
    }

    private ActivityPhrase openPhrases() {
        // SettingsTest.start waits for the first automatic backup, so the settings are saved
        // before the test goes on.
        ActivityMain main = SettingsTest.start();
        main.findViewById(R.id.mn_lmaintenance).performClick();
        maintenance = Robolectric.buildActivity(ActivityMaintenance.class,
                shadowOf(main).getNextStartedActivity()).setup();
        maintenance.get().findViewById(R.id.st_ltranslation).performClick();
        // Pausing Maintenance mirrors it leaving the foreground, so the later resume() in the
        // first test runs its resume path again.
        maintenance.pause();
        return next(maintenance.get(), ActivityPhrase.class);
    }

    /** Answers the document picker the screen opened with the file given. */
    private static void pickerResult(Activity a, String action, File file) {
        // The last intent the screen started must carry the expected picker action. The file comes
        // back as a file Uri with RESULT_OK, as a picker would answer.
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(action, asked.getAction());
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static List<String> phraseFile() throws Exception {
        return Files.readAllLines(new File(AppInfo.baseDir, "tphraseset.dat").toPath());
    }

    @Test
    public void translationIsEditedSavedShownAndExported() throws Exception {
        ActivityPhrase p = openPhrases();
        ListView lv = p.findViewById(R.id.ph_ListView);
        int row = 0;
        while (!((PhraseRecord) p.phrases.get(row)).pkey.equals("settings")) row++;
        // performItemClick needs a row view, so one is built from the adapter for that position.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        assertEquals("settings", text(p, R.id.ph_pevalue));
        assertEquals("Settings", text(p, R.id.ph_povalue));
        ((EditText) p.findViewById(R.id.ph_puvalue)).setText("Setup");
        p.findViewById(R.id.ph_iok).performClick();
        p.findViewById(R.id.db_save).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast().toString());
        // Only the edited phrase is stored: a single line with language en, key settings and value
        // Setup.
        assertEquals(List.of("p gen|isettings|vSetup"), phraseFile());

        p.findViewById(R.id.tb_menu).performClick();
        // Menu entry 0 exports only the translated phrases (exactly one line here), while entry 1
        // exports all of them, including the untranslated lang row.
        pick(0);
        File out = new File(AppInfo.tempDir, "out.csv");
        pickerResult(p, Intent.ACTION_CREATE_DOCUMENT, out);
        // Export rows have the form language;key;value.
        assertEquals(List.of("en;settings;Setup"), Files.readAllLines(out.toPath()));
        p.findViewById(R.id.tb_menu).performClick();
        pick(1);
        pickerResult(p, Intent.ACTION_CREATE_DOCUMENT, out);
        List<String> all = Files.readAllLines(out.toPath());
        assertTrue(all.contains("en;settings;Setup") && all.contains("en;lang;Language"));

        p.findViewById(R.id.tb_back).performClick();
        // Resuming Maintenance lets it re-read its labels, which now show the saved translation.
        maintenance.resume();
        assertEquals("Setup", text(maintenance.get(), R.id.st_usettings));
    }

    @Test
    public void stringsAreReadWithoutACompanySet() {
        // With both statics null, reinit must still serve the default English text.
        CompanyManager.companySet = null;
        CompanyManager.settings = null;
        StringResources.reinit();
        assertEquals("Settings", StringResources.getString("settings"));
    }

    @Test
    public void translationOfALanguageWithCapitalsIsFoundAgain() throws Exception {
        ActivityPhrase p = openPhrases();
        // The code is set after the screen opened, so the save uses the mixed-case code. The saved
        // line shows it lowercased as pt-br, and a fresh screen must still match it.
        CompanyManager.settings.languageCode = "pt-BR";
        ListView lv = p.findViewById(R.id.ph_ListView);
        int row = 0;
        while (!((PhraseRecord) p.phrases.get(row)).pkey.equals("settings")) row++;
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        ((EditText) p.findViewById(R.id.ph_puvalue)).setText("Ajustes");
        p.findViewById(R.id.ph_iok).performClick();
        p.findViewById(R.id.db_save).performClick();
        assertEquals(List.of("p gpt-br|isettings|vAjustes"), phraseFile());
        // A screen built from scratch reloads the file; the test assumes the same row order, so
        // the same index holds the settings phrase.
        ActivityPhrase again = Robolectric.buildActivity(ActivityPhrase.class).setup().get();
        assertEquals("Ajustes", ((PhraseRecord) again.phrases.get(row)).puvalue);
        p.findViewById(R.id.tb_back).performClick();
        // Leaving the screen makes the global string table serve the new translation.
        assertEquals("Ajustes", StringResources.getString("settings"));
    }

    @Test
    public void importedCsvIsCheckedLineByLine() throws Exception {
        ActivityPhrase p = openPhrases();
        File in = new File(AppInfo.tempDir, "in.csv");
        // The third line has only two fields, so the whole import is refused. The count in "Line3"
        // includes the comment line, and no phrase file is written.
        Files.write(in.toPath(), List.of("# comment", "en;lang;Tongue", "en;theme"));
        p.findViewById(R.id.tb_menu).performClick();
        pick(2);
        pickerResult(p, Intent.ACTION_OPEN_DOCUMENT, in);
        assertEquals("Line3 illegal", ShadowToast.getTextOfLatestToast().toString());
        assertFalse(new File(AppInfo.baseDir, "tphraseset.dat").exists());

        // The comment line is skipped. Of the three data lines, only lang and menu end up in the
        // file; theme;Theme is not stored.
        Files.write(in.toPath(), List.of("# comment", "en;lang;Tongue", "en;theme;Theme", "en;menu;Options"));
        p.findViewById(R.id.tb_menu).performClick();
        pick(2);
        pickerResult(p, Intent.ACTION_OPEN_DOCUMENT, in);
        assertEquals(List.of("p gen|ilang|vTongue", "p gen|imenu|vOptions"), phraseFile());
        assertEquals("Tongue", StringResources.getString("lang"));
        // A successful import finishes the old screen and starts a new one, whose list has exactly
        // the two translated rows.
        ActivityPhrase again = next(p, ActivityPhrase.class);
        assertTrue(p.isFinishing());
        assertEquals(2, again.phrases.stream().filter(r -> ((PhraseRecord) r).puvalue != null
                && !((PhraseRecord) r).puvalue.isEmpty()).count());
    }
}

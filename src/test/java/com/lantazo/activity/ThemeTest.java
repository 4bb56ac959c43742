/*
 * Robolectric tests of colour themes, covering the home menu's theme list and the theme
 * maintenance screen opened through SettingsTest.openMaintenance. Tests act by clicks and
 * SettingsTest.pick on list dialogs. They then check CompanyManager.settings, ColorTheme's static
 * colours, the visible marks and the text of themeset.dat or settings.dat. The file text is read
 * fresh by themeFile for every check, so each assertion sees what was last written.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.toast;
import static com.lantazo.activity.SettingsTest.openMaintenance;
import static com.lantazo.activity.SettingsTest.pick;
import static com.lantazo.activity.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.ThemeData;
import app.ui.ColorTheme;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * Reads the whole theme set file as one string on each call, so a check sees the file as last
     * written.
     */
    private static String themeFile() throws Exception {
        return Files.readString(new File(AppInfo.baseDir, "themeset.dat").toPath());
    }

    @Test
    public void homeMenuListsTheThemesAndTheChosenOneIsAppliedAndSaved() throws Exception {
        ActivityMain main = SettingsTest.start();
        main.findViewById(R.id.tb_menu).performClick();
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.dc_ListView);
        // Two rows are expected on a fresh start, and the first ends with the check mark that tags
        // the theme in use.
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(lv.getAdapter().getItem(0).toString(), lv.getAdapter().getItem(0).toString().endsWith("\u2713"));
        pick(1);
        // pick(1) chooses the second row, and the saved theme id becomes 2, which turns on dark
        // mode.
        assertEquals(2, CompanyManager.settings.themeId);
        assertTrue(ColorTheme.darkMode);
        // The first line of settings.dat has to carry |u2| after the choice, matching themeId 2.
        assertTrue(Files.readAllLines(new File(AppInfo.baseDir, "settings.dat").toPath()).get(0).contains("|u2|"));
    }

    @Test
    public void newThemeIsPreviewedSavedAndDeleted() throws Exception {
        ActivityTheme t = openMaintenance(R.id.st_ltheme, ActivityTheme.class);
        // Insert opens list dialogs answered by pick(1) and pick(3), and the new theme gets id 3
        // beside the existing 1 and 2.
        t.findViewById(R.id.db_ins).performClick();
        pick(1);
        pick(3);
        assertEquals("3", text(t, R.id.th_tid));
        // The new theme is in the file at once, before any save, and theme 2 is still there beside
        // it.
        assertTrue(themeFile().contains("t i3|"));
        assertTrue(themeFile().contains("t i2|"));

        // Tapping background cell 6 sets bgColor to 6, repaints th_root from palette[6][bgLight]
        // and marks that cell with X.
        t.backgroundViews[6].performClick();
        ThemeData edited = (ThemeData) t.currentData;
        assertEquals(6, edited.bgColor);
        assertEquals(ColorTheme.palette[6][edited.bgLight],
                ((ColorDrawable) t.findViewById(R.id.th_root).getBackground()).getColor());
        assertEquals("X", t.backgroundViews[6].getText().toString());
        t.findViewById(R.id.db_save).performClick();
        assertEquals("Saved", toast());
        // Save writes the edited background into the file as |b6|.
        assertTrue(themeFile(), themeFile().contains("|b6|"));

        t.findViewById(R.id.db_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_byes).performClick();
        // The confirm button acts after a delay, so the main looper is advanced 400 ms before the
        // file is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(themeFile().contains("t i3|"));
        // After the deletion only the two earlier themes remain in the set.
        assertEquals(2, CompanyManager.themeSet.size2());
        // the screen leaves by back with the theme in use applied
        t.findViewById(R.id.db_cancel).performClick();
        t.findViewById(R.id.tb_back).performClick();
        assertTrue(t.isFinishing());
        ThemeData inUse = CompanyManager.getCurrentTheme();
        // Leaving the screen restores ColorTheme.backgroundColor from the theme in use, not from
        // the deleted preview.
        assertEquals(ColorTheme.palette[inUse.bgColor][inUse.bgLight], ColorTheme.backgroundColor);
    }

    @Test
    public void builtInThemesAndTheThemeInUseCannotBeChangedOrDeleted() throws Exception {
        ActivityTheme t = openMaintenance(R.id.st_ltheme, ActivityTheme.class);
        // The file text is kept so the end of the test can prove that none of the refused edits
        // reached disk.
        String before = themeFile();
        // the mark on the cell of the text colour itself is drawn in a visible colour
        assertEquals(ColorTheme.palette[20][5], t.text2LineViews[10].getCurrentTextColor());
        t.backgroundViews[6].performClick();
        assertEquals("Nothing was changed theme 1, 2", toast());
        // The toast is reset between checks so the next assertion can't pass on the earlier
        // identical toast.
        ShadowToast.reset();
        t.findViewById(R.id.th_bdark).performClick();
        assertEquals("Nothing was changed theme 1, 2", toast());
        t.findViewById(R.id.db_del).performClick();
        assertEquals("Cannot delete", toast());
        // nb_fwd moves to theme 2, which refuses changes just as theme 1 does.
        t.findViewById(R.id.nb_fwd).performClick();
        assertEquals("2", text(t, R.id.th_tid));
        ShadowToast.reset();
        t.text1Views[4].performClick();
        assertEquals("Nothing was changed theme 1, 2", toast());
        // textColor1 stays 10 although text cell 4 was tapped.
        assertEquals(10, ((ThemeData) t.currentData).textColor1);
        assertEquals(before, themeFile());

        // A new theme 3 is made with pick(0) twice and set current with th_bcurrent, so here
        // deletion is refused because the theme is in use, not because it is built in.
        t.findViewById(R.id.db_ins).performClick();
        pick(0);
        pick(0);
        t.findViewById(R.id.th_bcurrent).performClick();
        assertEquals(3, CompanyManager.settings.themeId);
        t.findViewById(R.id.db_del).performClick();
        assertEquals("Cannot delete", toast());
    }
}

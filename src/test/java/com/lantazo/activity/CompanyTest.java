package com.lantazo.activity;

import static com.lantazo.activity.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ui.StringResources;
import app.util.DateUtils;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;

/**
 * Each test starts from the demo set of three companies with years y-2, y-1 and y, where y is the
 * active company's year and the active company is listed last.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /**
     * Throws when the file does not exist yet, so polling callers go through fileHas.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Path.of(AppInfo.baseDir, name)), "UTF-8");
    }

    /**
     * The home company line must start the company screen with request code 1. Building it from
     * that same intent lets results be handed back to it.
     */
    private static ActivityCompany openCompany(ActivityMain main) {
        main.findViewById(R.id.mn_lcompany).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        return Robolectric.buildActivity(ActivityCompany.class, next.intent).setup().get();
    }

    /** Taps row pos of the latest list dialog and lets its delayed click run. */
    private static void pick(int pos) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.dc_ListView);
        // Measuring and laying out the list makes the row views exist for the item click. The
        // 4000-pixel height leaves room for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        shadowOf(list).performItemClick(pos);
        // The main looper is paused, so its clock is moved on 400 ms. Work posted with a shorter
        // delay then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Clicks a button of the latest dialog and lets its delayed click run. */
    private static void press(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Answers false while the file is missing or unreadable, so AppRun.until can poll it while the
     * write runs in the background.
     */
    private static boolean fileHas(String name, String part) {
        try {
            return read(name).contains(part);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void editCompanySettingsThenMoveSearchAndBack() {
        ActivityCompany co = openCompany(AppRun.start());
        int year = CompanyManager.activeCompany.year;
        // The first company is the oldest, y-2.
        co.findViewById(R.id.nb_fst).performClick();
        assertEquals("" + (year - 2), text(co, R.id.co_cyear));
        ((EditText) co.findViewById(R.id.co_cname)).setText("Acme");
        co.findViewById(R.id.co_cdecsep).performClick();
        // Choosing "," as decimal separator turns the group separator into ".", as asserted below.
        pick(1);
        co.findViewById(R.id.co_cdecnum).performClick();
        pick(3);
        co.findViewById(R.id.co_cdatorder).performClick();
        pick(4);
        co.findViewById(R.id.co_canumlen).performClick();
        // Row 3 of the length list is stored as a numeric length of 5.
        pick(3);
        assertEquals(",", text(co, R.id.co_cdecsep));
        assertEquals(".", text(co, R.id.co_cgrpsep));
        assertEquals("dd-mm-yyyy", text(co, R.id.co_cdatorder));
        co.findViewById(R.id.db_save).performClick();
        assertEquals(StringResources.getString("saved"), ShadowToast.getTextOfLatestToast());
        Company stored = (Company) CompanyManager.companySet.store.first();
        assertEquals("Acme", stored.name);
        assertEquals(3, stored.decimalCount);
        assertEquals(5, stored.numericLength);
        assertEquals(',', stored.decimalSeparator);
        assertEquals("dmy", stored.dateOrder);
        // The in-memory store changes at once. The file is only waited for.
        AppRun.until(() -> fileHas("companyset.dat", "nAcme|"));

        // Moving forward from y-2 gives y-1, last gives y, and back from y gives y-1 again.
        co.findViewById(R.id.nb_fwd).performClick();
        assertEquals("" + (year - 1), text(co, R.id.co_cyear));
        co.findViewById(R.id.nb_lst).performClick();
        assertEquals("" + year, text(co, R.id.co_cyear));
        co.findViewById(R.id.nb_bwd).performClick();
        assertEquals("" + (year - 1), text(co, R.id.co_cyear));

        co.findViewById(R.id.tb_search).performClick();
        ShadowActivity.IntentForResult next = shadowOf(co).getNextStartedActivityForResult();
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class, next.intent).setup().get();
        shadowOf(search.listView).performItemClick(0);
        // Row 0 of the search list is the first company, now named Acme.
        shadowOf(co).receiveResult(next.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Acme", text(co, R.id.co_cname));

        ((EditText) co.findViewById(R.id.co_cname)).setText("Other");
        // Leaving with the unsaved name asks for confirmation. No keeps the screen and the edit.
        co.findViewById(R.id.tb_back).performClick();
        assertEquals(StringResources.getString("confirmcancel"), text(ShadowDialog.getLatestDialog(), R.id.dc_message2));
        press(R.id.dc_bno);
        assertFalse(co.isFinishing());
        co.findViewById(R.id.db_cancel).performClick();
        // Cancelling with yes puts the saved name back on the screen.
        press(R.id.dc_byes);
        assertEquals("Acme", text(co, R.id.co_cname));
        co.findViewById(R.id.tb_back).performClick();
        // Leaving makes the shown company the active one, and the file then carries every saved
        // field.
        AppRun.until(() -> CompanyManager.activeCompany == stored && fileHas("companyset.dat", "nAcme|l3|m5|o1|13|2,|3.|") && fileHas("companyset.dat", "8dmy|c1"));
        assertTrue(co.isFinishing());
    }

    @Test
    public void insertNewCompanyFromTheTemplate() {
        ActivityMain main = AppRun.start();
        ActivityCompany co = openCompany(main);
        co.findViewById(R.id.db_ins).performClick();
        // The year dialog proposes the current year.
        assertEquals("" + DateUtils.getCurrentYear(), text(ShadowDialog.getLatestDialog(), R.id.de_edit));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.de_edit)).setText("2030");
        press(R.id.de_byes);
        // The new company gets id 01 and is found by the key "01-2030", id then year.
        AppRun.until(() -> text(co, R.id.co_cid).equals("01") && text(co, R.id.co_cyear).equals("2030"));
        Company made = CompanyManager.companySet.findCompany("01-2030");
        // The new company is filled from the template: account 1000 exists and the population is
        // not empty.
        assertTrue(made.ledger.findAccount("1000") != null);
        assertTrue(made.population.size2() > 0);
        AppRun.until(() -> fileHas("data-01-2030.dat", "Cash") && fileHas("companyset.dat", "i1|y2030|"));
        ((EditText) co.findViewById(R.id.co_cname)).setText("Second");
        co.findViewById(R.id.db_save).performClick();
        assertEquals(StringResources.getString("saved"), ShadowToast.getTextOfLatestToast());
        assertEquals("Second", made.name);
    }

    /** Makes company 01-year through Insert and the year dialog on a demo (id 0) company. */
    private static Company insertNew(ActivityCompany co, String year) {
        co.findViewById(R.id.db_ins).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.de_edit)).setText(year);
        press(R.id.de_byes);
        // Both the screen and the data file are waited for, so the returned company is complete.
        AppRun.until(() -> text(co, R.id.co_cyear).equals(year) && fileHas("data-01-" + year + ".dat", "Cash"));
        return CompanyManager.companySet.findCompany("01-" + year);
    }

    @Test
    public void changeYearCopiesTheBooksAndCarriesBalances() {
        ActivityCompany co = openCompany(AppRun.start());
        Company from = insertNew(co, "2030");
        // Equal debit on 1000 and credit on 2800 keep the books balanced. These are the balances
        // to carry.
        from.ledger.findAccount("1000").debit = 70000;
        from.ledger.findAccount("2800").credit = 70000;
        co.findViewById(R.id.db_ins).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dc_ListView);
        assertEquals("002-xxxx", choices.getItemAtPosition(0));
        assertEquals("01-2031", choices.getItemAtPosition(1));
        assertEquals("01-2029", choices.getItemAtPosition(2));
        // Row 1 is the following year, 2031.
        pick(1);
        AppRun.until(() -> text(co, R.id.co_cyear).equals("2031") && fileHas("data-01-2031.dat", "Cash"));
        Company next = CompanyManager.companySet.findCompany("01-2031");
        assertEquals(70000, next.ledger.findAccount("1000").debit);
        assertEquals(70000, next.ledger.findAccount("2800").credit);
        // The new year has its own ledger object but as many population items as the old year. Its
        // journal holds only the opening entry with the carried 70,000.
        assertTrue(next.ledger != from.ledger && next.population.size2() == from.population.size2());
        assertTrue(next.journal.hasOnlyOpeningEntry());
        AppRun.until(() -> fileHas("companyset.dat", "i1|y2031|"));
    }

    @Test
    public void deleteAfterTwoConfirmationsShowsTheNextCompany() {
        ActivityCompany co = openCompany(AppRun.start());
        Company gone = CompanyManager.activeCompany;
        File data = new File(gone.getDataFilePath());
        AppRun.until(data::exists);
        // Threads alive before the delete click. After the cancel, the wait below passes only once
        // every thread the click started has ended.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        co.findViewById(R.id.db_del).performClick();
        press(R.id.dc_bno); // cancelled: the active company stays
        AppRun.until(() -> Thread.getAllStackTraces().keySet().stream().allMatch(before::contains));
        assertEquals(gone, CompanyManager.activeCompany);
        co.findViewById(R.id.db_del).performClick();
        assertEquals(StringResources.getString("confirmdel"), text(ShadowDialog.getLatestDialog(), R.id.dc_message2));
        press(R.id.dc_byes);
        // After the first yes nothing is deleted yet. The second yes deletes.
        assertEquals(3, CompanyManager.companySet.size2());
        press(R.id.dc_byes);
        assertEquals(StringResources.getString("delete") + " ok", ShadowToast.getTextOfLatestToast());
        // With y deleted, the screen shows y-2, two companies remain and the data file is gone.
        assertEquals("" + (gone.year - 2), text(co, R.id.co_cyear));
        assertEquals(2, CompanyManager.companySet.size2());
        assertFalse(data.exists());
        // companyset.dat must keep y-1 and lose y.
        AppRun.until(() -> CompanyManager.activeCompany.year == gone.year - 2
                && fileHas("companyset.dat", "y" + (gone.year - 1) + "|") && !fileHas("companyset.dat", "y" + gone.year + "|"));
    }

    @Test
    public void overflowMenuExportsTheCompanyListAndResetsTheDemo() throws Exception {
        ActivityCompany co = openCompany(AppRun.start());
        Company demo = CompanyManager.activeCompany;
        co.findViewById(R.id.tb_menu).performClick();
        pick(0);
        // The first menu row asks for a document named company.csv. The stream registered for the
        // returned Uri receives the export.
        ShadowActivity.IntentForResult save = shadowOf(co).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("company.csv", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://docs/company.csv");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(co.getContentResolver()).registerOutputStream(uri, out);
        shadowOf(co).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(uri));
        String csv = out.toString("UTF-8");
        // The export has three lines.
        assertEquals(3, csv.trim().split("\n").length);
        assertTrue(csv.contains(demo.name) && csv.contains("" + demo.year));

        assertTrue(fileHas(new File(demo.getDataFilePath()).getName(), "Cash sale"));
        co.findViewById(R.id.tb_menu).performClick();
        // The second menu row resets the demo after a yes. The screen finishes and starts itself
        // again, and the demo journal is back to its opening entry.
        pick(1);
        press(R.id.dc_byes);
        AppRun.until(() -> co.isFinishing() && demo.journal.hasOnlyOpeningEntry());
        assertEquals(ActivityCompany.class.getName(), shadowOf(co).getNextStartedActivity().getComponent().getClassName());
        assertFalse(fileHas(new File(demo.getDataFilePath()).getName(), "Cash sale"));
    }

    @Test
    public void saveRefusesABlankNameAndNumericNumbersWithLetterAccounts() {
        ActivityCompany co = openCompany(AppRun.start());
        Company first = (Company) CompanyManager.companySet.store.first();
        // A non-numeric company with a letter account. Its ledger is loaded first so the account
        // can be edited.
        first.numeric = false;
        CompanyManager.ensurePopulated(first);
        first.ledger.findAccount("1000").text = "A100";
        co.findViewById(R.id.nb_fst).performClick();
        ((EditText) co.findViewById(R.id.co_cname)).setText(" ");
        co.findViewById(R.id.db_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains(StringResources.getString("emptyerror").toLowerCase()));
        assertEquals("Demo company", first.name);

        ((EditText) co.findViewById(R.id.co_cname)).setText("Demo company");
        // Turning numeric on is refused while an account code holds letters, so numeric stays
        // false.
        co.findViewById(R.id.co_canumeric).performClick();
        co.findViewById(R.id.db_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().startsWith(StringResources.getString("anumnumeric").toLowerCase()));
        assertFalse(first.numeric);
    }

    @Test
    public void refusesAnExistingKeyTheLastDeleteAndAnEmptyList() {
        ActivityMain main = AppRun.start();
        ActivityCompany co = openCompany(main);
        co.findViewById(R.id.db_ins).performClick();
        // This dialog stays open while insertNew adds 01-2030 through a second one.
        Dialog first = ShadowDialog.getLatestDialog();
        insertNew(co, "2030");
        ((EditText) first.findViewById(R.id.de_edit)).setText("2030");
        // The button is on the older dialog, so press(), which uses the latest dialog, cannot be
        // used. The same 400 ms wait follows.
        first.findViewById(R.id.de_byes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Confirming the same year again is refused and the count stays at 4.
        assertEquals(StringResources.getString("noins"), ShadowToast.getTextOfLatestToast());
        assertEquals(4, CompanyManager.companySet.size2());

        while (CompanyManager.companySet.size2() > 1) {
            CompanyManager.companySet.remove(((Company) CompanyManager.companySet.store.first()).getKey());
        }
        // Deleting the only remaining company is refused.
        co.findViewById(R.id.db_del).performClick();
        assertEquals(StringResources.getString("dellastno"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, CompanyManager.companySet.size2());

        // With an empty list, the search screen shows nodata and finishes itself.
        CompanyManager.companySet.store.items.clear();
        main.findViewById(R.id.mn_lcid).performClick();
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(StringResources.getString("nodata"), ShadowToast.getTextOfLatestToast());
        assertTrue(search.isFinishing());
    }

    @Test
    public void switchCompanyFromTheHomeCompanyLine() {
        ActivityMain main = AppRun.start();
        main.findViewById(R.id.mn_lcid).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // The home company line starts the search with request code 2.
        assertEquals(2, next.requestCode);
        ActivitySearchCompany search = Robolectric.buildActivity(ActivitySearchCompany.class, next.intent).setup().get();
        ListView list = search.listView;
        assertEquals(3, list.getCount());
        TextView last = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.lvc_name);
        // The active company, listed last, is marked with a check mark.
        assertTrue(last.getText().toString().startsWith("\u2713 "));
        Company first = (Company) list.getItemAtPosition(0);
        shadowOf(list).performItemClick(0);
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(next.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The picked company becomes active with its ledger loaded, and the home screen shows its
        // year.
        AppRun.until(() -> CompanyManager.activeCompany == first && first.ledger != null
                && text(main, R.id.mn_cyear).equals("" + first.year));
        AppRun.until(() -> fileHas("companyset.dat", "y" + first.year + "|nDemo company|l3|m4|o1|12|2.|3,|43|50|6-|74|8ymd|c1"));
    }
}

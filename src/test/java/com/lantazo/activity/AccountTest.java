/*
 * Drives the Accounts screen under Robolectric through its real views, dialogs and activity
 * results, then checks the active company's ledger in memory and its saved data file. Helpers open
 * the screen, tap list and dialog rows, confirm dialogs, run menu entries and hand back document
 * picker results, most ending with idle so delayed work has run before asserting. fileHas reads
 * through readDbFile, so it works with a plain or an encrypted file. The tests rely on the chart
 * left by AppRun.start, with accounts such as 1000, 1100, 1200 and 1500.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.Company;
import app.ledger.LedgerEntry;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.ui.MessageUtil;
import app.ui.StringResources;
import app.util.SecureFileStore;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Builds the screen from the intent the main menu button would have started, since Robolectric
     * records started activities instead of launching them.
     */
    private static ActivityAccount openAccounts() {
        ActivityMain main = AppRun.start();
        main.findViewById(R.id.mn_laccount).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityAccount a = Robolectric.buildActivity(ActivityAccount.class, next).setup().get();
        AppRun.until(() -> true);
        return a;
    }

    private static void idle() {
        // Advances the main looper by 400 ms of virtual time so delayed callbacks, not only
        // immediate ones, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppRun.until(() -> true);
    }

    /** Taps the list row of the entry with this key. */
    private static void select(ActivityAccount a, String key) {
        ListView list = a.findViewById(R.id.ac_ListView);
        // The row position is the entry's index in the screen's own account set; the assertion
        // after the click checks that the tap made that entry current.
        int pos = a.accountSet.findAccount(key).index;
        list.performItemClick(null, pos, pos);
        assertEquals(key, a.currentData.getLookupKey());
    }

    /** Taps row `which` of the open choice dialog. */
    private static void choose(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.dc_ListView);
        // A real row view is built from the adapter so handlers that work on the tapped view, like
        // the dialog-row kind of ItemClickListener, get one.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    private static void yes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_byes).performClick();
        idle();
    }

    private static void type(ActivityAccount a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the active company's data file holds the text. */
    private static void fileHas(String text) {
        String path = CompanyManager.activeCompany.getDataFilePath();
        // Lines are joined with newlines, so an expected text holding a newline matches the end of
        // one line followed by the start of the next.
        AppRun.until(() -> String.join("\n", SecureFileStore.readDbFile(path)).contains(text));
    }

    /** The list row view of the entry with this key (the row the arrows sit on). */
    private static android.view.View arrow(ActivityAccount a, String key, int id) {
        ListView list = a.findViewById(R.id.ac_ListView);
        int pos = a.accountSet.findAccount(key).index;
        list.setSelection(pos);
        // A ListView creates row views only during layout; the 4000-pixel height gives it room to
        // lay out the selected row.
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(id);
    }

    private static Intent menu(ActivityAccount a, int which) {
        a.findViewById(R.id.tb_menu).performClick();
        choose(which);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Runs the CSV import of the given lines through the document picker result. */
    private static void importCsv(ActivityAccount a, String... lines) throws Exception {
        File f = new File(a.getFilesDir(), "in.csv");
        java.nio.file.Files.write(f.toPath(), java.util.Arrays.asList(lines));
        // Menu entry 1 must ask for a document to open; the result then hands back the written
        // file as if the user had picked it.
        Intent pick = menu(a, 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
    }

    /**
     * Debit 12.50 at two decimals is stored as d1250, and print and spec dialog rows 2 and 3 come
     * out as p2 and s3; the group before 1000 then gets spec row 2, both in memory and in the
     * file.
     */
    @Test
    public void editAndSaveWritesTheDataFile() {
        ActivityAccount a = openAccounts();
        select(a, "1200");
        a.findViewById(R.id.ac_more).performClick();
        type(a, R.id.ac_aname, "Debtors");
        type(a, R.id.ac_adebit, "12.50");
        a.findViewById(R.id.ac_aprint).performClick();
        choose(2);
        a.findViewById(R.id.ac_aspec).performClick();
        choose(3);
        a.findViewById(R.id.db_save).performClick();
        assertEquals(StringResources.getString("saved"), toast());
        fileHas("a1200|l3|nDebtors|d1250|c0|g0|p2|s3");
        // a stored group keeps its new spec code
        String group = ((LedgerEntry) CompanyManager.activeCompany.ledger.store.getPrevious("1000")).getLookupKey();
        select(a, group);
        a.findViewById(R.id.ac_aspec).performClick();
        choose(2);
        a.findViewById(R.id.db_save).performClick();
        assertEquals(2, CompanyManager.activeCompany.ledger.findAccount(group).specCount);
        fileHas("nCurrent assets|d0|c0|g0|p1|s2");
    }

    /**
     * Cancel asks first and on yes restores the stored name Bank; back also asks and leaves the
     * screen open until yes.
     */
    @Test
    public void cancelAndBackWithUnsavedEditsAskFirst() {
        ActivityAccount a = openAccounts();
        select(a, "1100");
        type(a, R.id.ac_aname, "Giro");
        a.findViewById(R.id.db_cancel).performClick();
        yes();
        assertEquals("Bank", ((EditText) a.findViewById(R.id.ac_aname)).getText().toString());
        type(a, R.id.ac_aname, "Giro");
        a.findViewById(R.id.tb_back).performClick();
        assertFalse(a.isFinishing());
        yes();
        assertTrue(a.isFinishing());
    }

    /**
     * The new account 1150 is written on the line right after 1100, and the new level-3 group,
     * with an empty a field, right after Equipment.
     */
    @Test
    public void insertAccountAndGroupLandInPlace() {
        ActivityAccount a = openAccounts();
        select(a, "1100");
        a.findViewById(R.id.db_ins).performClick();
        assertEquals("[Account, Group]", ((app.ui.ListDialog) ShadowDialog.getLatestDialog()).items.toString());
        choose(0); // account
        type(a, R.id.ac_xnum, "1150");
        type(a, R.id.ac_aname, "Petty cash");
        a.findViewById(R.id.db_save).performClick();
        assertEquals("1150", a.currentData.getLookupKey());
        fileHas("a1100|l3|nBank|d1500000|c0|g0|p1|s0\na tA|a1150|l3|nPetty cash");
        select(a, "1500");
        a.findViewById(R.id.db_ins).performClick();
        choose(1); // group, then its level
        choose(1); // level 3
        type(a, R.id.ac_aname, "Vehicles");
        a.findViewById(R.id.db_save).performClick();
        fileHas("nEquipment|d800000|c0|g0|p1|s0\na tG|a|l3|nVehicles");
    }

    /**
     * Saving an inserted account under the taken number 1200 shows noins and leaves the existing
     * 1200 unchanged.
     */
    @Test
    public void insertWithATakenNumberIsRefused() {
        ActivityAccount a = openAccounts();
        select(a, "1100");
        a.findViewById(R.id.db_ins).performClick();
        choose(0);
        type(a, R.id.ac_xnum, "1200");
        type(a, R.id.ac_aname, "Twice");
        a.findViewById(R.id.db_save).performClick();
        assertEquals(StringResources.getString("noins"), toast());
        assertEquals("Receivables", CompanyManager.activeCompany.ledger.findAccount("1200").label);
    }

    /**
     * 1000 cannot be deleted and shows nodel; 1500 is removed after yes from the ledger, the
     * screen's set and the file, where the line after Fixed assets now starts with a tS.
     */
    @Test
    public void deleteAfterConfirmationButNotAnAccountInUse() {
        ActivityAccount a = openAccounts();
        select(a, "1000");
        a.findViewById(R.id.db_del).performClick();
        assertEquals(StringResources.getString("nodel"), toast());
        select(a, "1500");
        a.findViewById(R.id.db_del).performClick();
        yes();
        assertNull(CompanyManager.activeCompany.ledger.findAccount("1500"));
        assertNull(a.accountSet.findAccount("1500"));
        fileHas("nFixed assets|d0|c0|g0|p1|s0\na tS");
    }

    /**
     * Up on 1200 moves it above 1100 and down moves it back, as the file order shows; two ups on
     * 1000 pass Current assets, then stop at the header group Assets with the illegal toast.
     */
    @Test
    public void moveUpAndDownButNotPastAHeaderGroup() {
        ActivityAccount a = openAccounts();
        arrow(a, "1200", R.id.lvea_up).performClick();
        fileHas("nCash|d50000|c0|g0|p1|s3\na tA|a1200|");
        fileHas("nReceivables|d250000|c0|g0|p1|s0\na tA|a1100|");
        arrow(a, "1200", R.id.lvea_down).performClick();
        fileHas("nBank|d1500000|c0|g0|p1|s0\na tA|a1200|");
        arrow(a, "1000", R.id.lvea_up).performClick(); // past "Current assets"
        arrow(a, "1000", R.id.lvea_up).performClick(); // "Assets" is a header group
        assertEquals(StringResources.getString("illegal"), toast());
        assertEquals("!000020", ((LedgerEntry) CompanyManager.activeCompany.ledger.store.getPrevious("1000")).getLookupKey());
    }

    /**
     * A 2 in the number field matches four accounts, tax in the name field narrows it to one, and
     * the tapped row's result, handed back by the test, makes 2100 current with its name shown.
     */
    @Test
    public void searchByNumberAndNameSelectsTheTappedAccount() {
        ActivityAccount a = openAccounts();
        a.findViewById(R.id.tb_search).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ActivitySearchAccount s = Robolectric.buildActivity(ActivitySearchAccount.class, i).setup().get();
        ((EditText) s.findViewById(R.id.seaa_saaccount)).setText("2");
        assertEquals(4, s.results.size());
        ((EditText) s.findViewById(R.id.seaa_saname)).setText("tax");
        assertEquals(1, s.results.size());
        s.listView.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("2100", a.currentData.getLookupKey());
        assertEquals("Tax payable", ((EditText) a.findViewById(R.id.ac_aname)).getText().toString());
    }

    /**
     * Menu entry 0 asks for a document to create and, given a file Uri, writes semicolon-separated
     * lines there: Cash's 50000 minor units come out as 500.00.
     */
    @Test
    public void exportWritesTheChartAsCsv() throws Exception {
        ActivityAccount a = openAccounts();
        Intent save = menu(a, 0);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File out = new File(a.getFilesDir(), "out.csv");
        shadowOf(a).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        String csv = new String(java.nio.file.Files.readAllBytes(out.toPath()));
        assertTrue(csv.startsWith("1;G;1;;Balance sheet;"));
        assertTrue(csv.contains("3;A;0;1000;Cash;500.00;0.00"));
    }

    /**
     * The export also leaves a copy in the backup folder; its Cash line is renamed and imported,
     * after which the screen finishes and restarts itself, with the new name in the ledger and the
     * file.
     */
    @Test
    public void importReplacesTheChart() throws Exception {
        ActivityAccount a = openAccounts();
        menu(a, 0);
        String path = AppInfo.backupDir + "/account-" + CompanyManager.activeCompany.getKey() + ".csv";
        java.util.List<String> lines = java.nio.file.Files.readAllLines(new File(path).toPath());
        lines.set(3, lines.get(3).replace("Cash", "Petty cash"));
        importCsv(a, lines.toArray(new String[0]));
        assertTrue(a.isFinishing());
        assertEquals(ActivityAccount.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Petty cash", CompanyManager.activeCompany.ledger.findAccount("1000").label);
        fileHas("a1000|l3|nPetty cash");
    }

    /**
     * Each import is refused whole: a line with too few fields, counted from the first line
     * including the # line; a chart missing required header groups; and a chart lacking 1200,
     * which vouchers use. The screen stays open and Bank is untouched.
     */
    @Test
    public void importRefusesBadLinesMissingHeadersAndAccountsInUse() throws Exception {
        ActivityAccount a = openAccounts();
        importCsv(a, "# chart", "1;G;1;;Balance sheet;0;0", "2;G;2;;Assets");
        assertEquals(MessageUtil.joinMessage("#line", "3", "#illegal"), toast());
        importCsv(a, "1;G;1;;Balance sheet;0;0", "2;G;2;;Assets;0;0", "3;A;0;1000;Cash;0;0");
        assertEquals(MessageUtil.joinMessage("#mandatory", "#header", "1-2", "#notfound"), toast());
        importCsv(a, "1;G;1;;Balance sheet;0;0", "2;G;2;;Assets;0;0", "2;G;3;;Liabilities;0;0",
            "1;G;4;;Income statement;0;0", "2;A;0;1000;Cash;0;0");
        assertEquals(MessageUtil.joinMessage("#anum", "1200", "#notfound", "#fromvouchers"), toast());
        assertFalse(a.isFinishing());
        assertEquals("Bank", CompanyManager.activeCompany.ledger.findAccount("1100").label);
    }

    /** Picks the first other company in ActivitySearchCompany and hands it back to the Accounts screen. */
    private static Company copyFromOther(ActivityAccount a) {
        Intent i = menu(a, 2);
        assertEquals(CompanyManager.activeCompany.getKey(), i.getStringExtra("exclude"));
        ActivitySearchCompany s = Robolectric.buildActivity(ActivitySearchCompany.class, i).setup().get();
        s.listView.performItemClick(null, 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        int t = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // The screen answers either with a confirmation dialog or with a refusal toast, so the
        // wait ends on whichever appears first.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != d || ShadowToast.shownToastCount() != t);
        return (Company) s.items.get(0);
    }

    /**
     * The copy brings back the label Equipment over the in-memory Old, and the source's own 1500
     * still has the source as its parent.
     */
    @Test
    public void copyChartFromAnotherCompany() {
        ActivityAccount a = openAccounts();
        CompanyManager.activeCompany.ledger.findAccount("1500").label = "Old";
        Company source = copyFromOther(a);
        yes();
        assertTrue(a.isFinishing());
        assertEquals("Equipment", CompanyManager.activeCompany.ledger.findAccount("1500").label);
        assertSame(source, source.ledger.findAccount("1500").parent);
    }

    /**
     * The first voucher's first entry is pointed at 1150, which the source chart lacks, so the
     * copy is refused with a toast and the screen stays open.
     */
    @Test
    public void copyRefusedWhenTheJournalUsesAnAccountTheSourceLacks() {
        ActivityAccount a = openAccounts();
        Voucher v = (Voucher) CompanyManager.activeCompany.journal.store.items.get(0);
        ((VoucherEntry) v.entries.store.items.get(0)).accountCode = "1150";
        copyFromOther(a);
        assertEquals(MessageUtil.joinMessage("#anum", "1150", "#notfound", "#fromvouchers"), toast());
        assertFalse(a.isFinishing());
    }

    /**
     * With lastLevel reset, a group line that has no l field is given level 1.
     */
    @Test
    public void aFirstGroupLineWithoutALevelGetsLevelOne() {
        AppRun.start();
        LedgerEntry.lastLevel = 0; // as at the start of a company's load
        LedgerEntry group = new LedgerEntry(CompanyManager.activeCompany);
        group.parseDataLine("a tG|nBalance sheet|g1");
        assertEquals(1, group.level);
    }

    /**
     * Deleting all after yes leaves four entries, and in the file the last of them, Income
     * statement, is directly followed by a line starting with v.
     */
    @Test
    public void deleteAllKeepsTheHeaderGroups() {
        ActivityAccount a = openAccounts();
        menu(a, 3);
        yes();
        assertTrue(a.isFinishing());
        assertEquals(4, CompanyManager.activeCompany.ledger.size2());
        fileHas("a tG|a|l1|nIncome statement|d0|c0|g4|p1|s0\nv ");
    }
}

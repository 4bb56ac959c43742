/*
 * Robolectric tests of the journal screen and the screens it starts. Each test opens
 * ActivityVoucher from the home screen and drives it with clicks, typed text, menu rows and
 * activity results fed back by hand. It then checks the vouchers in
 * CompanyManager.activeCompany.journal and the files written. Helpers read a voucher by its padded
 * key, render entries as "account debit credit;" text and list the voucher numbers shown. Delayed
 * reactions are run by advancing the main looper, and started screens are built from their
 * recorded intents, with their results passed back through receiveResult.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.text;
import static com.lantazo.activity.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.ReportSettings;
import app.ledger.Voucher;
import app.ledger.VoucherEntry;
import app.ui.ListDialog;
import app.util.DateUtils;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/* The journal screen of the active company (demo company of this year: vouchers 1 Jan 10, 2 Jan 15 recurring, 3 Feb 1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp") // the whole list fits, so the list's smooth scroll ends at once
public class VoucherTest {

    /**
     * Starts the app, clicks the journal button and builds the voucher screen from the intent that
     * click recorded.
     */
    private static ActivityVoucher openVouchers() {
        ActivityMain main = AppRun.start();
        main.findViewById(R.id.mn_bvoucher).performClick();
        return show(ActivityVoucher.class, shadowOf(main).getNextStartedActivity());
    }

    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready for
        // clicks when it is returned.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        AppRun.until(() -> true);
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRun.until(() -> true);
    }

    /** Dialog buttons and list rows act 300 ms after the tap. */
    private static void later() {
        // 400 ms covers the 300 ms delay with room to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppRun.until(() -> true);
    }

    private static void dialogButton(int id) {
        // Clicks a button of the newest dialog, so the test must have opened that dialog just
        // before.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        later();
    }

    private static void menuItem(ActivityVoucher v, int which) {
        click(v, R.id.tb_menu);
        ListDialog d = (ListDialog) ShadowDialog.getLatestDialog();
        // The adapter builds the row view passed to performItemClick; position and id are both the
        // menu index, for example 1 for the csv import used by importCsv.
        d.listView.performItemClick(d.listView.getAdapter().getView(which, null, d.listView), which, which);
        later();
    }

    private static Voucher journal(int no) {
        // Journal keys are voucher numbers padded to five digits, so 4 becomes "00004"; the tests
        // treat a null result as no such voucher.
        return (Voucher) CompanyManager.activeCompany.journal.store.getByKey(String.format("%05d", no));
    }

    private static String numbers(ActivityVoucher v) {
        StringBuilder b = new StringBuilder();
        for (Object o : v.items) {
            // Only Voucher objects count, so a result of "21" means vouchers 2 and then 1 are
            // listed.
            if (o instanceof Voucher) b.append(((Voucher) o).voucherNo);
        }
        return b.toString();
    }

    private static View row(ListView lv, int position) {
        // The list is measured and laid out at 720 by 3000 px to create its child rows; a list
        // position becomes a child index by subtracting the first visible position.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 3000);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static String entries(Voucher v) {
        StringBuilder b = new StringBuilder();
        for (Object o : v.entries.store.items) {
            VoucherEntry e = (VoucherEntry) o;
            // Amounts are printed as stored integers, so a typed 12.50 shows as 1250, and a row
            // with no account gives " 0 0;".
            b.append(e.accountCode).append(' ').append(e.debitAmount).append(' ').append(e.creditAmount).append(';');
        }
        return b.toString();
    }

    /** Overflow menu "Import csv", the document picker answers with a file holding the text. */
    private static void importCsv(ActivityVoucher v, String csv) throws Exception {
        File f = new File(AppInfo.tempDir, "in.csv");
        // The csv is written to a temp file first, because the picker result below only returns
        // the Uri of that file.
        Files.write(f.toPath(), csv.getBytes("UTF-8"));
        menuItem(v, 1);
        Intent picker = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(v).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        AppRun.until(() -> true);
    }

    @Test
    public void newVoucherIsBalancedBySigmaOntoTheSigmaAccount() {
        ActivityVoucher v = openVouchers();
        click(v, R.id.db_ins);
        assertTrue(v.isNew());
        // A new voucher gets the next number, 4, and the date of voucher 3, the last one.
        assertEquals("4", text(v, R.id.vo_vnum));
        assertEquals(DateUtils.formatIso(journal(3).date), text(v, R.id.vo_vdate));
        type(v, R.id.vo_vnote, "Stationery");
        type(v, R.id.vo_eanum, "6900");
        type(v, R.id.vo_emoney, "12.50");
        // After 12.50 is entered on 6900 the cursor moves to row 2, set to Cr, and the balance
        // shows the open 12.50.
        click(v, R.id.vo_eins);
        assertEquals("2", text(v, R.id.vo_eonum));
        assertEquals("Cr", text(v, R.id.vo_ecrdr));
        assertTrue(text(v, R.id.vo_balance).endsWith("12.50"));

        // db_sigma credits the open 1250 to the account at ledger index 3, saves voucher 4 and
        // opens a new voucher 5.
        click(v, R.id.db_sigma);
        String sigma = CompanyManager.activeCompany.ledger.getNumberByIndex(3);
        assertEquals("Stationery", journal(4).note);
        assertEquals("6900 1250 0;" + sigma + " 0 1250;", entries(journal(4)));
        assertTrue(v.isNew());
        assertEquals("5", text(v, R.id.vo_vnum));
    }

    @Test
    public void savedVoucherIsInTheJournalAndThereAfterARestart() {
        ActivityVoucher v = openVouchers();
        Company c = CompanyManager.activeCompany;
        click(v, R.id.db_ins);
        type(v, R.id.vo_vnote, "Rent February");
        type(v, R.id.vo_eanum, "6000");
        // Amounts accept a thousands separator, so "1,200.00" and "1200" both store 120000.
        type(v, R.id.vo_emoney, "1,200.00");
        click(v, R.id.vo_eins);
        type(v, R.id.vo_eanum, "1100");
        type(v, R.id.vo_emoney, "1200");
        click(v, R.id.db_save);
        assertEquals("Saved", toast());
        assertEquals("6000 120000 0;1100 0 120000;", entries(journal(4)));
        // The save writes the company's update data file, and after the restart voucher 4 is found
        // again with the same entries.
        assertTrue(new File(c.getUpdateDataPath()).exists());

        AppRun.restart();
        assertEquals("Rent February", journal(4).note);
        assertEquals("6000 120000 0;1100 0 120000;", entries(journal(4)));
    }

    @Test
    public void entriesAndSavesAreRefused() throws Exception {
        ActivityVoucher v = openVouchers();
        click(v, R.id.db_ins);
        type(v, R.id.vo_eanum, "6900");
        // An entry with no amount is refused with "0 is illegal".
        click(v, R.id.vo_eins);
        assertEquals("0 is illegal", toast());
        type(v, R.id.vo_eanum, "9999");
        type(v, R.id.vo_emoney, "5");
        click(v, R.id.vo_eins);
        assertEquals("Account 9999 is illegal", toast());
        // After the refused account 9999 the voucher holds 6900 with 500 debit and an empty row,
        // so the open 500 makes the save fail and no voucher 4 exists.
        assertEquals("6900 500 0; 0 0;", entries((Voucher) v.currentData));
        click(v, R.id.db_save);
        assertEquals("Total of entries is not zero", toast());
        assertNull(journal(4));

        // imported out of date order: voucher 2 is dated before voucher 1, its edit is not saved
        importCsv(v, "V;1;2026-03-01;March\nE;1;1;1000;5;;\nE;1;2;3000;;5;\nV;2;2026-02-01;Feb\nE;2;1;1000;7;;\nE;2;2;3000;;7;\n");
        // The import finishes this screen, and the screen built from the next started intent shows
        // voucher 2.
        ActivityVoucher w = show(ActivityVoucher.class, shadowOf(v).getNextStartedActivity());
        assertEquals("2", text(w, R.id.vo_vnum));
        type(w, R.id.vo_vnote, "Feb paid");
        click(w, R.id.db_save);
        assertEquals("Date order illegal", toast());
        // Voucher 2 keeps its imported note "Feb", so the refused save stored nothing.
        assertEquals("Feb", journal(2).note);
    }

    @Test
    public void existingVoucherIsEditedNavigatedCopiedAndDeleted() {
        ActivityVoucher v = openVouchers();
        Company c = CompanyManager.activeCompany;
        // nb_lst reaches voucher 1 and nb_bwd steps to 2, so the list ends with the oldest
        // voucher.
        click(v, R.id.nb_lst);
        assertEquals("1", text(v, R.id.vo_vnum));
        click(v, R.id.nb_bwd);
        assertEquals("2", text(v, R.id.vo_vnum));
        // unsaved edits: the question, "save" stores them and goes on
        type(v, R.id.vo_vnote, "Rent paid");
        // vo_vrecur turns off the recurring flag of voucher 2, and the save through the dialog
        // stores that change.
        click(v, R.id.vo_vrecur);
        click(v, R.id.nb_bwd);
        dialogButton(R.id.dc_byes);
        assertEquals("3", text(v, R.id.vo_vnum));
        assertEquals("Rent paid", journal(2).note);
        assertTrue(!journal(2).recurring);

        // date picker between voucher 2 and the end of the year, then date + 1
        click(v, R.id.vo_vdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's lower bound is voucher 2's date. DatePicker months start at 0, so month 1
        // is February, and db_datp then adds a day to give -02-11.
        assertEquals(journal(2).date.getTime(), picker.getDatePicker().getMinDate());
        picker.getDatePicker().updateDate(c.year, 1, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> true);
        click(v, R.id.db_datp);
        assertEquals(c.year + "-02-11", text(v, R.id.vo_vdate));
        // entry rows: + adds a row after the current one, x deletes the current one
        ListView lv = v.findViewById(R.id.vo_ListView);
        row(lv, 1).findViewById(R.id.lvev_plus).performClick();
        assertEquals("2", text(v, R.id.vo_eonum));
        assertEquals(3, ((Voucher) v.currentData).entries.size2());
        row(lv, 2).findViewById(R.id.lvev_del).performClick();
        assertEquals(2, ((Voucher) v.currentData).entries.size2());
        click(v, R.id.db_save);
        // buildDate counts months from 1, so (year, 2, 11) is the same February 11.
        assertEquals(DateUtils.buildDate(c.year, 2, 11), journal(3).date);

        // copy voucher 3 (the copy icon of the current voucher row) to a new voucher 4
        row(lv, 0).findViewById(R.id.lvev_plus).performClick();
        assertTrue(v.isNew());
        assertEquals("4", text(v, R.id.vo_vnum));
        click(v, R.id.db_save);
        // The copy carries exactly the entries of voucher 3.
        assertEquals(entries(journal(3)), entries(journal(4)));

        // delete voucher 4 after the confirmation
        click(v, R.id.nb_fst);
        click(v, R.id.db_del);
        dialogButton(R.id.dc_byes);
        assertNull(journal(4));
        assertEquals(3, c.journal.size2());
        assertEquals("3", text(v, R.id.vo_vnum));
    }

    @Test
    public void filtersMonthJumpsAndTheSearchScreenFindVouchers() {
        ActivityVoucher v = openVouchers();
        type(v, R.id.vo_fvnote, "SALE");
        // The note filter ignores case: "SALE" here and "sale" below both keep only voucher 1.
        assertEquals("1", numbers(v));
        type(v, R.id.vo_fvnote, "");
        type(v, R.id.vo_fvnum, "2");
        // The number filter "2" leaves vouchers 2 and 1, in that order.
        assertEquals("21", numbers(v));
        type(v, R.id.vo_fvnum, "");
        type(v, R.id.vo_fvdate, "1-12");
        assertEquals("1", numbers(v));
        type(v, R.id.vo_fvdate, "");
        click(v, R.id.vo_frecur);
        // The recurring filter leaves only voucher 2, and the second click turns it off again.
        assertEquals("2", numbers(v));
        click(v, R.id.vo_frecur);
        click(v, R.id.vo_ffwd);
        // The month jumps land on voucher 2 going forward and then on voucher 3 going back.
        assertEquals("2", text(v, R.id.vo_vnum));
        click(v, R.id.vo_fbwd);
        assertEquals("3", text(v, R.id.vo_vnum));
        type(v, R.id.vo_fvnote, "sale");
        assertEquals("1", numbers(v));
        type(v, R.id.vo_fvnote, "");

        // search screen: the fields filter after a month jump, a tap on an entry row shows its voucher
        click(v, R.id.tb_search);
        Intent searchIntent = shadowOf(v).getNextStartedActivity();
        ActivitySearchVoucher s = show(ActivitySearchVoucher.class, searchIntent);
        click(s, R.id.sv_vfst);
        type(s, R.id.sv_vnote, "rent");
        // After sv_vfst and the note "rent", voucher 2 is the only voucher in the items and comes
        // first.
        assertEquals(2, ((Voucher) s.items.get(0)).voucherNo);
        assertEquals(1, s.items.stream().filter(o -> o instanceof Voucher).count());
        ListView lv = s.findViewById(R.id.seav_ListView);
        lv.performItemClick(null, 1, 1);
        // The search screen's result intent is passed back by hand, and the voucher screen then
        // shows voucher 2.
        shadowOf(v).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        assertEquals("2", text(v, R.id.vo_vnum));

        // another year of the company, copy one of its vouchers into this year
        click(v, R.id.tb_search);
        searchIntent = shadowOf(v).getNextStartedActivity();
        ActivitySearchVoucher s2 = show(ActivitySearchVoucher.class, searchIntent);
        Company thisYear = CompanyManager.activeCompany;
        click(s2, R.id.sv_ybwd);
        // The other year loads after the click, so the test waits until the search screen holds a
        // Company other than this year's.
        AppRun.until(() -> s2.voucherSet.company != thisYear);
        assertEquals("" + s2.voucherSet.company.year, text(s2, R.id.sv_year));
        lv = s2.findViewById(R.id.seav_ListView);
        Voucher other = (Voucher) s2.items.get(0);
        // The copy icon of row 0 copies that year's first voucher into this year as new voucher 4
        // with the same note.
        row(lv, 0).findViewById(R.id.lvev_plus).performClick();
        shadowOf(v).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(s2).getResultIntent());
        assertTrue(v.isNew());
        assertEquals("4", text(v, R.id.vo_vnum));
        assertEquals(other.note, text(v, R.id.vo_vnote));
        click(v, R.id.db_save);
        assertEquals(entries(other), entries(journal(4)));
        // After the restart the copied voucher is still there, so the save reached disk.
        AppRun.restart();
        assertEquals(other.note, journal(4).note);
    }

    @Test
    public void theCopyIconOfAFilteredRowCopiesThatVoucher() {
        ActivityVoucher v = openVouchers();
        type(v, R.id.vo_fvnote, "rent");
        // With the note filter on, row 0 is voucher 2, so the copy must take voucher 2, not the
        // voucher at position 0 of the unfiltered list.
        row((ListView) v.findViewById(R.id.vo_ListView), 0).findViewById(R.id.lvev_plus).performClick();
        assertTrue(v.isNew());
        assertEquals(journal(2).note, text(v, R.id.vo_vnote));
    }

    @Test
    public void csvIsExportedAndImportedLineByLine() throws Exception {
        ActivityVoucher v = openVouchers();
        int year = CompanyManager.activeCompany.year;
        menuItem(v, 0);
        // Menu row 0 exports; the create-document result points at out.csv, which must start with
        // voucher 1's V line and two E lines with two-decimal amounts.
        Intent save = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
        File out = new File(AppInfo.tempDir, "out.csv");
        shadowOf(v).receiveResult(save, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        String csv = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(csv, csv.startsWith("V;1;" + year + "-01-10;Cash sale\nE;1;1;1000;600.00;0.00;\nE;1;2;3000;0.00;600.00;\nV;2;"));

        importCsv(v, "V;1;" + year + "-01-10\n");
        // A V line lacking the note field of exported lines is refused as Line1.
        assertEquals("Line1 illegal", toast());
        importCsv(v, "# one\nE;1;1;1000;5.00;;\n");
        assertEquals("Line2 illegal", toast());
        importCsv(v, "# one\nV;1;" + year + "-03-01;Imported\nE;1;1;9999;5.00;;\nE;1;2;3000;;5.00;\n");
        assertEquals("Account number 9999 not found in the vouchers", toast());
        // An unknown account is named in the toast, and the journal keeps its 3 vouchers.
        assertEquals(3, CompanyManager.activeCompany.journal.size2());

        importCsv(v, "# one\nV;1;" + year + "-03-01;Imported\nE;1;1;1000;5.00;;\nE;1;2;3000;;5.00;x\n");
        // A valid file replaces the whole journal, even with the extra x after the last ";". The
        // screen finishes and a new one opens on the single imported voucher, with 5.00 stored as
        // 500.
        assertTrue(v.isFinishing());
        ActivityVoucher w = show(ActivityVoucher.class, shadowOf(v).getNextStartedActivity());
        assertEquals("Imported", text(w, R.id.vo_vnote));
        assertEquals(1, CompanyManager.activeCompany.journal.size2());
        assertEquals("1000 500 0;3000 0 500;", entries(journal(1)));
    }

    @Test
    public void vouchersAreCopiedFromAnotherCompanyAndAllDeleted() {
        ActivityVoucher v = openVouchers();
        Company c = CompanyManager.activeCompany;
        menuItem(v, 2);
        Intent pick = shadowOf(v).getNextStartedActivity();
        ActivitySearchCompany sc = show(ActivitySearchCompany.class, pick);
        ((ListView) sc.findViewById(R.id.seac_ListView)).performItemClick(null, 0, 0);
        // The chosen company is looked up by the key in the search screen's result before that
        // result is passed back.
        Company from = CompanyManager.companySet.findCompany(shadowOf(sc).getResultIntent().getStringExtra("key"));
        shadowOf(v).receiveResult(pick, Activity.RESULT_OK, shadowOf(sc).getResultIntent());
        // The confirmation opens only after the result is handled, so the test waits for a
        // ConfirmDialog before pressing yes.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof app.ui.ConfirmDialog);
        dialogButton(R.id.dc_byes);
        AppRun.until(() -> v.isFinishing());
        assertEquals(from.journal.size2(), c.journal.size2());
        // The last stored voucher of each journal is compared: the copy keeps its note, but its
        // date is moved into this company's year.
        Voucher first = (Voucher) c.journal.store.last();
        assertEquals(((Voucher) from.journal.store.last()).note, first.note);
        assertEquals(c.year, DateUtils.getYear(first.date));

        ActivityVoucher w = show(ActivityVoucher.class, shadowOf(v).getNextStartedActivity());
        // Menu row 3 deletes every voucher after confirmation, leaving only the opening entry and
        // finishing the screen.
        menuItem(w, 3);
        dialogButton(R.id.dc_byes);
        assertTrue(w.isFinishing());
        assertTrue(c.journal.hasOnlyOpeningEntry());
    }

    @Test
    public void aReportRowOpensTheScreenOnItsVoucherAndEntry() {
        AppRun.start();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityVoucher.class);
        // A report caller passes vnum and eonum as strings, so the screen opens as an old voucher
        // on voucher 2, entry 2, account 1100 on the credit side.
        i.putExtra("caller", ReportSettings.REPORT_TYPES[0]);
        i.putExtra("vnum", "2");
        i.putExtra("eonum", "2");
        ActivityVoucher v = show(ActivityVoucher.class, i);
        assertEquals("2", text(v, R.id.vo_vnum));
        assertEquals("1100", text(v, R.id.vo_eanum));
        assertEquals("Cr", text(v, R.id.vo_ecrdr));
        assertTrue(v.isOld());
        // saved with its second entry selected, a copy of the voucher keeps that entry selected
        type(v, R.id.vo_vnote, "Rent paid");
        click(v, R.id.db_save);
        int at = 0;
        while (!(v.items.get(at) instanceof Voucher && ((Voucher) v.items.get(at)).voucherNo == 2)) at++;
        row(v.findViewById(R.id.vo_ListView), at).findViewById(R.id.lvev_plus).performClick();
        // The copy becomes new voucher 4 with its entry 2, account 1100, still selected.
        assertEquals("4", text(v, R.id.vo_vnum));
        assertEquals("2", text(v, R.id.vo_eonum));
        assertEquals("1100", text(v, R.id.vo_eanum));
    }
}

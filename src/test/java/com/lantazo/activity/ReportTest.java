/*
 * Robolectric tests of the report screens on the demo company. Each test opens the options screen
 * (ActivityReport) from a home menu row and presses go, view or CSV. It then builds the screen
 * that was started from its intent and compares the texts of the bound RecyclerView rows, the HTML
 * and CSV files written, or the clipboard against figures worked out from the demo data. Other
 * tests cover options that are shown per report kind, saved on back and read again after a
 * restart, and the refusal of impossible comparison periods. The helpers wait with AppRun.until
 * for a started activity or a finished layout instead of assuming either is ready at once.
 */
package com.lantazo.activity;

import static com.lantazo.activity.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.LedgerEntry;
import app.ledger.ReportSettings;
import app.ledger.Voucher;
import app.report.ReportBase;
import app.ui.NaviBarActivity;
import app.ui.ReportGroupAdapter;

import com.lantazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.YearMonth;
import java.util.List;

/* Reports on the demo company (year y): opening balances 1000 Cash 500, 1100 Bank 15,000, 1200 Receivables 2,500,
 * 1500 Equipment 8,000, 2000 -3,000, 2100 -1,000, 2800 -20,000, 2900 -2,000; vouchers 1 (01-10 Cash/Sales 600),
 * 2 (01-15 Rent/Bank 1,200), 3 (02-01 Receivables/Sales 3,000). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Clicks the home row and builds whatever activity the home screen started, through its full
     * lifecycle. Passing the home screen in lets one start serve several reports.
     */
    private static ActivityReport openReport(ActivityMain main, int rowId) {
        main.findViewById(rowId).performClick();
        return Robolectric.buildActivity(ActivityReport.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ActivityReport openReport(int rowId) {
        return openReport(AppRun.start(), rowId);
    }

    /** Waits for the screen the activity starts next and builds it from that intent. */
    private static Activity show(Activity from) {
        // A one-element array lets the lambda store the intent it polled, because a lambda can
        // only capture effectively final locals.
        Intent[] got = new Intent[1];
        AppRun.until(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            // The class comes from the intent's component, so any screen type can be built. An
            // unknown class name fails the test as an AssertionError instead of escaping as a
            // checked exception.
            Class<? extends Activity> type = Class.forName(got[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, got[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rep_view);
        // Waits until no layout is pending, so the row views exist and are bound before their
        // texts are read.
        AppRun.until(() -> !rv.isLayoutRequested());
        return rv;
    }

    /** The texts of the visible views, joined with "|". */
    private static String texts(View v) {
        // A TextView always adds its text and a separator, even when it is hidden or empty, so an
        // empty cell shows as "||". Only groups are skipped when they are not visible.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String shown(Activity a) {
        return texts(list(a));
    }

    private static void click(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    /** Taps an item of the latest list dialog. */
    private static void pick(Object item) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.dc_ListView);
        // For a NumberListDialog the item is looked up by value, so pick("20") taps the entry 20.
        // Other dialogs treat the item as an Integer index. A value that is not listed gives -1.
        int i = d instanceof app.ui.NumberListDialog ? ((List<?>) ((app.ui.NumberListDialog) d).items).indexOf(item) : (Integer) item;
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        // Idles a second of main-looper time so the dialog's delayed reactions run before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(Activity a, String label) {
        ViewGroup bar = a.findViewById(R.id.rpab_webview);
        // Buttons are matched by their shown label, and every match is clicked. A child that is
        // not a TextView would throw ClassCastException.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (label.equals(((TextView) bar.getChildAt(i)).getText().toString())) bar.getChildAt(i).performClick();
    }

    private static String read(String path) throws Exception {
        // The whole file is read as UTF-8 so that non-ASCII text such as the sum sign compares
        // correctly.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    @Test
    public void journalSumsTheVouchersStepsMonthsAndOpensTheVoucher() {
        ActivityReport rep = openReport(R.id.mn_ljournal);
        int y = CompanyManager.activeCompany.year;
        // Eleven taps step the end month back from December to January (12 - 11 = 1), as the title
        // then shows.
        click(rep, R.id.rp_tmb, 11);
        rep.findViewById(R.id.rp_go).performClick();
        ActivityReportJournal view = (ActivityReportJournal) show(rep);
        assertEquals("Journal " + y + " 01-01 - 01-31", text(view, R.id.rvab_title));
        click(view, R.id.rn_bottom, 1);
        // The January totals are voucher 1's 600 plus voucher 2's 1,200, which gives 1,800 on each
        // side in the last row.
        assertTrue(shown(view).endsWith("6000|1,200.00|0.00||Account|Debit|Credit|Note|1100|0.00|1,200.00||"
                + "Account|Debit|Credit|Note|Σ|1,800.00|1,800.00||"));

        view.findViewById(R.id.rn_mfwd).performClick();
        // The last day of February depends on whether y is a leap year, so it is computed rather
        // than written as a constant.
        String feb = " 02-01 - 02-" + YearMonth.of(y, 2).atEndOfMonth().getDayOfMonth();
        // The month step is only done once the title has changed, so the test waits for it.
        AppRun.until(() -> text(view, R.id.rvab_title).endsWith(feb));
        click(view, R.id.rn_top, 1);
        // February holds voucher 3 alone, so both totals are 3,000.
        assertTrue(shown(view).startsWith("Account|Debit|Credit|Note|3|" + y + "-02-01|Invoice to customer|"));
        assertTrue(shown(view).endsWith("Σ|3,000.00|3,000.00||"));
        // Child 0 is a header row, so child 1 is the first voucher row. It opens voucher 3
        // positioned on its first entry, account 1200.
        list(view).getChildAt(1).performClick();
        ActivityVoucher voucher = (ActivityVoucher) show(view);
        assertEquals(3, ((Voucher) voucher.currentData).voucherNo);
        assertEquals("1200", ((Voucher) voucher.currentData).currentEntry().accountCode);
    }

    @Test
    public void ledgerShowsOpeningEntriesClosingAndTotalsAndOpensTheVoucher() {
        ActivityReport rep = openReport(R.id.mn_lledger);
        rep.findViewById(R.id.rp_go).performClick();
        Activity view = show(rep);
        // Cash opens at 500 debit and voucher 1 adds 600, so the running total and the balance are
        // both 1,100.
        assertTrue(shown(view).startsWith("No.|Debit|Credit|Date|Note|1000|Cash|▼|500.00|0.00|||||No.|Debit|Credit|Date|Note|"
                + "1|600.00|0.00|0110|Cash sale||||No.|Debit|Credit|Date|Note|▲|1,100.00|0.00|| Σ||1,100.00|"));
        click(view, R.id.rn_bottom, 1);
        String end = shown(view);
        // The opening totals are 26,000 on each side: debits 500 + 15,000 + 2,500 + 8,000 and
        // credits 3,000 + 1,000 + 20,000 + 2,000. The entries add 600 + 1,200 + 3,000 = 4,800, so
        // the closing totals are 30,800.
        assertTrue(end, end.contains("Total||▼|26,000.00|26,000.00|Opening balance|"));
        assertTrue(end, end.contains("|4,800.00|4,800.00||Entries|"));
        assertTrue(end, end.endsWith("▲|30,800.00|30,800.00|Closing balance|"));
        // a holder of the report's opening or closing total bound again for an account's row shows that row only
        RecyclerView.Adapter a = list(view).getAdapter();
        int n = a.getItemCount();
        // n-3 and n-1 are the opening and closing total rows at the report's end, and 0 and 2 are
        // early rows of the first account. Every holder is created with view type 0.
        for (int[] p : new int[][] {{n - 3, 0}, {n - 1, 2}}) {
            RecyclerView.ViewHolder fresh = a.createViewHolder(list(view), 0), used = a.createViewHolder(list(view), 0);
            a.bindViewHolder(fresh, p[1]);
            a.bindViewHolder(used, p[0]);
            a.bindViewHolder(used, p[1]);
            assertEquals(texts(fresh.itemView), texts(used.itemView));
        }
        click(view, R.id.rn_top, 1);
        // Child 1 is the first entry row of Cash, which belongs to voucher 1.
        list(view).getChildAt(1).performClick();
        assertEquals(1, ((Voucher) ((ActivityVoucher) show(view)).currentData).voucherNo);
    }

    @Test
    public void trialBalanceTotalsAndOpensTheAccountLedger() {
        ActivityReport rep = openReport(R.id.mn_ltbalance);
        rep.findViewById(R.id.rp_go).performClick();
        Activity view = show(rep);
        // Bank opens at 15,000 debit and voucher 2 credits 1,200, which leaves a balance of
        // 13,800.
        assertTrue(shown(view).startsWith("Account|Debit|Credit|Balance|1000|1,100.00|0.00|1,100.00|1100|15,000.00|1,200.00|13,800.00|"));
        click(view, R.id.rn_bottom, 1);
        // Sales collects 600 + 3,000 = 3,600 in credit. The grand totals match the ledger's
        // 30,800, with a balance of zero.
        assertTrue(shown(view).endsWith("3000|0.00|3,600.00|-3,600.00|6000|1,200.00|0.00|1,200.00|Σ|30,800.00|30,800.00|0.00|"));
        click(view, R.id.rn_top, 1);
        // Tapping an account row opens that account's ledger; here it is Bank, and its totals
        // match the trial balance row.
        list(view).getChildAt(1).performClick();
        Activity ledger = show(view);
        assertTrue(ledger instanceof ActivityReportLedger);
        assertTrue(shown(ledger).contains("1100|Bank|▼|15,000.00|0.00|"));
        assertTrue(shown(ledger).endsWith("▲|15,000.00|1,200.00|| Σ||13,800.00|"));
    }

    @Test
    public void balanceSheetShowsGroupsWithTheProfitGapAndOpensTheGroupLedger() {
        ActivityReport rep = openReport(R.id.mn_lbsheet);
        rep.findViewById(R.id.rp_go).performClick();
        Activity view = show(rep);
        int y = CompanyManager.activeCompany.year;
        // Current assets 20,400 = Cash 1,100 + Bank 13,800 + Receivables 5,500, which is 2,500
        // opening plus the 3,000 invoice.
        assertTrue(shown(view).startsWith("Balance sheet|" + y + "-12-31||Assets|||Current assets|20,400.00||Cash|1,100.00||"
                + "Bank|13,800.00||Receivables|5,500.00||"));
        click(view, R.id.rn_bottom, 1);
        assertTrue(shown(view), shown(view).contains("Tax payable|1,000.00||Total liabilities|4,000.00||")); // the sign of its group
        // Liabilities and equity are 4,000 + 20,000 + 2,000 = 26,000, and total assets are 20,400
        // + 8,000 = 28,400. The gap of 2,400 equals the profit for the year.
        assertTrue(shown(view).endsWith("Total liabilities and equity|26,000.00||"
                + "Total assets - Total liabilities and equity|2,400.00||"));
        click(view, R.id.rn_top, 1);
        // a list whose first bound row is not the report's header row (a restored scroll position)
        ReportGroupAdapter restored = new ReportGroupAdapter((ActivityReportGrpreport) view, ((NaviBarActivity) view).model.rows);
        app.list.RowViewHolder h = restored.createViewHolder(list(view), 0);
        restored.bindViewHolder(h, 3);
        assertEquals(texts(list(view).getChildAt(3)), texts(h.itemView));
        list(view).getChildAt(1).performClick();
        // The first group row opens a ledger of the accounts in that group, starting with Cash.
        assertTrue(shown(show(view)).startsWith("No.|Debit|Credit|Date|Note|1000|Cash|▼|500.00|0.00|"));
    }

    @Test
    public void incomeStatementShowsTheProfitAndOpensTheGroupLedger() {
        ActivityReport rep = openReport(R.id.mn_lincomest);
        rep.findViewById(R.id.rp_go).performClick();
        Activity view = show(rep);
        int y = CompanyManager.activeCompany.year;
        // Profit is revenue 3,600 minus expenses 1,200, giving 2,400; expenses are shown with a
        // minus sign.
        assertEquals("Income statement|" + y + "-12-31||Revenue|3,600.00||Expenses|-1,200.00||Profit for the year|2,400.00||",
                shown(view));
        // This list has no header row, so child 0 is the Revenue group.
        list(view).getChildAt(0).performClick();
        String ledger = shown(show(view));
        // Sales has no opening balance, and voucher 3 credits it with 3,000 on 02-01.
        assertTrue(ledger, ledger.contains("3000|Sales|▼|0.00|0.00|"));
        assertTrue(ledger, ledger.contains("|3|0.00|3,000.00|0201|Invoice to customer|"));
    }

    @Test
    public void chartListsTheAccountsAndOpensTheAccount() {
        ActivityReport rep = openReport(R.id.mn_lchartofa);
        rep.findViewById(R.id.rp_go).performClick();
        Activity view = show(rep);
        assertTrue(shown(view).startsWith("Account|G1 Balance sheet|G2 Assets|G3 Current assets|1000 Cash|1100 Bank|"));
        list(view).getChildAt(3).performClick();
        ActivityAccount account = (ActivityAccount) show(view);
        assertEquals("Cash", ((LedgerEntry) account.currentData).label);
    }

    @Test
    public void optionsShownPerKindSavedOnBackAndReadAgain() {
        ActivityMain main = AppRun.start();
        Company c = CompanyManager.activeCompany;
        int y = c.year;
        ActivityReport j = openReport(main, R.id.mn_ljournal);
        // The journal hides the level, print-account and comparison options. The trial balance
        // hides the start date but shows the print-account option.
        assertEquals(View.GONE, j.findViewById(R.id.rp_ltolevel).getVisibility());
        assertEquals(View.GONE, j.findViewById(R.id.rp_lpacc).getVisibility());
        assertEquals(View.GONE, j.findViewById(R.id.rp_lctycomp).getVisibility());
        ActivityReport t = openReport(main, R.id.mn_ltbalance);
        assertEquals(View.GONE, t.findViewById(R.id.rp_lsdate).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.rp_lpacc).getVisibility());
        assertEquals("Print name", text(t, R.id.rp_upacc));

        ActivityReport r = openReport(main, R.id.mn_lincomest);
        assertEquals(View.VISIBLE, r.findViewById(R.id.rp_ltolevel).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.rp_lctycomp).getVisibility());
        r.findViewById(R.id.rp_rtolevel).performClick();
        // The level and font dialogs are number lists, so their entries are picked by value.
        pick("2");
        r.findViewById(R.id.rp_rfont).performClick();
        pick("20");
        r.findViewById(R.id.rp_rpbrks).performClick();
        // One forward step moves the start month to February, as the expected start date shows.
        click(r, R.id.rp_fmf, 1);
        r.findViewById(R.id.rp_redate).performClick();
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 5 is June and the end date becomes y-06-30.
        dd.updateDate(y, 5, 30);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> !dd.isShowing());
        // The expected texts follow the order of the fields array: level 2, font 20, lines per
        // page 36 (not edited), page breaks Yes, then the start and end dates.
        String edited = "2 20 36 Yes " + y + "-02-01 " + y + "-06-30";
        int[] fields = {R.id.rp_rtolevel, R.id.rp_rfont, R.id.rp_rlpp, R.id.rp_rpbrks, R.id.rp_rsdate, R.id.rp_redate};
        StringBuilder sb = new StringBuilder();
        for (int f : fields) sb.append(sb.length() > 0 ? " " : "").append(text(r, f));
        assertEquals(edited, sb.toString());

        r.findViewById(R.id.tb_back).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Opening and leaving another report afterwards must not overwrite the income statement's
        // saved options.
        openReport(main, R.id.mn_lledger).findViewById(R.id.tb_back).performClick(); // saved after it
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // After a restart the options are read again from disk.
        ActivityReport again = openReport(AppRun.restart(), R.id.mn_lincomest);
        sb.setLength(0);
        for (int f : fields) sb.append(sb.length() > 0 ? " " : "").append(text(again, f));
        assertEquals(edited, sb.toString());
        // The stored settings record with key 04 carries the saved level 2.
        assertEquals(2, ((ReportSettings) CompanyManager.activeCompany.population.store.find("04")).toLevel);
    }

    @Test
    public void impossibleComparisonIsRefused() {
        ActivityReport r = openReport(R.id.mn_lincomest);
        int y = CompanyManager.activeCompany.year;
        r.findViewById(R.id.rp_ctycomp).performClick();
        assertEquals(View.VISIBLE, r.findViewById(R.id.rp_lctydate).getVisibility());
        // With the main period still the whole year, the offered comparison period is January. Go
        // refuses it with a toast and starts no screen.
        assertEquals(y + "-01-31", text(r, R.id.rp_ctyedate));
        r.findViewById(R.id.rp_go).performClick();
        AppRun.until(() -> true);
        assertEquals("Not possible comparison dates", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r).getNextStartedActivity());

        // Three forward steps move the start past February, so the main column has no vouchers.
        // The January column shows sales of 600 and rent of 1,200, a loss of 600.
        click(r, R.id.rp_fmf, 3);
        r.findViewById(R.id.rp_go).performClick();
        assertEquals("Income statement|" + y + "-12-31|" + y + "-01-31|Revenue|0.00|600.00|Expenses|0.00|-1,200.00|"
                + "Profit for the year|0.00|-600.00|", shown(show(r)));

        // 03-01..05-31: a same-length period before it would start in the previous year, so January is taken
        click(r, R.id.rp_fmb, 1);
        // Seven back steps bring the end month from December to May (12 - 7 = 5).
        click(r, R.id.rp_tmb, 7);
        // Two taps turn the comparison off and on again, so its period is worked out afresh for
        // the new dates.
        click(r, R.id.rp_ctycomp, 2);
        assertEquals(y + "-01-01 " + y + "-01-31", text(r, R.id.rp_ctysdate) + " " + text(r, R.id.rp_ctyedate));
    }

    @Test
    public void printWritesHtmlShownInWebviewWithCopySaveAndPrint() throws Exception {
        ActivityReport rep = openReport(R.id.mn_ltbalance);
        // The view button writes the report as HTML and opens it in the web view screen.
        rep.findViewById(R.id.rp_view).performClick();
        ActivityWebview web = (ActivityWebview) show(rep);
        ReportBase report = (ReportBase) web.model;
        String path = report.getHtmlPath();
        // The web view loads the written file by its file URL rather than inline HTML.
        assertEquals("file://" + path, shadowOf(web.webView).getLastLoadedUrl());
        String html = read(path);
        assertTrue(html, html.contains("Trial balance: " + CompanyManager.activeCompany.year + "-12-31</div>"));
        assertTrue(html, html.contains("<table border='0' style='margin-top:10px;'>\n<tr><th align='left'>Account</th>"));
        assertTrue(html, html.contains("<td align='left'>Total</td><td></td><td class='nowrap' align='right' style=''>30,800.00</td>"
                + "<td class='nowrap' align='right' style=''>30,800.00</td><td class='nowrap' align='right' style=''>0.00</td></tr>\n</table></body></html>"));

        tap(web, "Copy");
        assertEquals("copied to clipboard", ShadowToast.getTextOfLatestToast().toLowerCase());
        ClipboardManager cm = (ClipboardManager) web.getSystemService("clipboard");
        // The clipboard holds the report's text lines joined by newlines, with a trailing newline.
        assertEquals(String.join("\n", (List<String>) report.lines) + "\n", cm.getPrimaryClip().getItemAt(0).getText().toString());

        tap(web, "Save");
        pick(5); // this device
        Intent doc = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, doc.getAction());
        assertEquals("text/html", doc.getType());
        Uri target = Uri.parse("content://docs/report.html");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The registered stream captures what the screen writes to the content Uri, so the saved
        // bytes can be compared with the HTML file.
        shadowOf(web.getContentResolver()).registerOutputStream(target, out);
        shadowOf(web).receiveResult(doc, Activity.RESULT_OK, new Intent().setData(target));
        assertEquals(html, out.toString("UTF-8"));

        tap(web, "Print");
        assertTrue(ShadowLog.getLogsForTag("com.lantazo.activity.ActivityWebview/mnprint").stream().anyMatch(l -> l.msg.equals("print ok")));
    }

    @Test
    public void printEncodesAccountNames() throws Exception {
        ActivityMain main = AppRun.start();
        // The label is changed in memory before the report is built. The HTML must escape &, < and
        // >.
        CompanyManager.activeCompany.ledger.findAccount("1000").label = "Cash & <b>coins</b>";
        ActivityReport rep = openReport(main, R.id.mn_ltbalance);
        rep.findViewById(R.id.rp_view).performClick();
        String html = read(((ReportBase) ((ActivityWebview) show(rep)).model).getHtmlPath());
        assertTrue(html, html.contains("<td align='left'>Cash &amp; &lt;b&gt;coins&lt;/b&gt;</td>"));
    }

    @Test
    public void copiedSettingsKeepTheNoteInTheTitle() {
        AppRun.start();
        // The stored record is copied so the test's edits do not change it.
        ReportSettings s = (ReportSettings) CompanyManager.activeCompany.population.store.getByKey("01").copy();
        s.noteLines = 1;
        s.note = "Cash 500.00";
        // A copy of a copy keeps the note line, and copyFrom into a new instance gives the same
        // title.
        assertTrue(((ReportSettings) s.copy()).buildTitle(1).endsWith("\nCash 500.00"));
        ReportSettings t = new ReportSettings(CompanyManager.activeCompany);
        t.copyFrom(s);
        assertEquals(s.buildTitle(1), t.buildTitle(1));
    }

    @Test
    public void csvWritesTheCsvRowsToACsvFileAndShowsThem() throws Exception {
        ActivityReport rep = openReport(R.id.mn_ljournal);
        int y = CompanyManager.activeCompany.year;
        rep.findViewById(R.id.rp_csv).performClick();
        ActivityWebview web = (ActivityWebview) show(rep);
        ReportBase report = (ReportBase) web.model;
        // V rows give voucher number, date and text. E rows give voucher, line, account, debit and
        // credit, with no group separators. The T row holds the 4,800 totals.
        String rows = "V;1;" + y + "-01-10;Cash sale\nE;1;1;1000;600.00;0.00;\nE;1;2;3000;0.00;600.00;\n"
                + "V;2;" + y + "-01-15;Rent January\nE;2;1;6000;1200.00;0.00;\nE;2;2;1100;0.00;1200.00;\n"
                + "V;3;" + y + "-02-01;Invoice to customer\nE;3;1;1200;3000.00;0.00;\nE;3;2;3000;0.00;3000.00;\n"
                + "T;4800.00;4800.00\n";
        assertEquals(rows, read(report.getOutputPath()));
        assertTrue(report.getOutputPath().endsWith(".csv"));
        // The HTML view wraps the CSV rows in a pre block.
        assertEquals("<html><head></head><body><pre>\n" + rows + "</pre></body></html>\n", read(report.getHtmlPath()));
        assertEquals("file://" + report.getHtmlPath(), shadowOf(web.webView).getLastLoadedUrl());
        tap(web, "Copy");
        assertEquals(rows, ((ClipboardManager) web.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString());
    }
}

/*
 * Builds a chart-of-accounts report. run takes the company subtree from the ledger held in the
 * settings and calls generate, which makes one AccountChartRow for each entry in that subtree's
 * store. The rows are then written either as CSV lines when the format is 2 or as HTML rows
 * indented by account level. writeTitle supplies the page header, the date range and a blank row,
 * and writeColumnHeader writes nothing.
 */
package app.report;

import android.app.Activity;

import java.util.Iterator;

import app.ledger.AccountTree;
import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.ledger.ReportSettings;
import app.util.FileLogger;

public final class AccountChartReport extends ReportBase implements ReportTask {

    public static final String tag = FileLogger.simpleClassName(AccountChartReport.class.getName());

    public AccountChartReport(Activity parent, ReportSettings settings) {
        super(parent, settings);
    }

    @Override
    public void run() {
        FileLogger.debug(tag + "/run", "x");
        ReportSettings settings = this.settings;
        FileLogger.debug(tag + "/initCompany", "x");
        this.settings = settings;
        AccountTree store = settings.parent.ledger;
        // accountBook must be set before generate runs, because generate iterates its store.
        this.accountBook = store.createSubtree(store.company);
        generate();
    }

    @Override
    public void writeTitle() {
        addLine(ReportHtml.pageHeader(this.settings, this.pageCount));
        addLine(ReportHtml.dateRange(this.settings));
        addLine(ReportHtml.row(""));
    }

    @Override
    public void generate() {
        FileLogger.debug(tag + "/resetDateRange", "x");

        String createRowsTag = tag + "/createRows";
        FileLogger.debug(createRowsTag, "x");
        startRows();
        Iterator it = this.accountBook.store.items.iterator();
        while (it.hasNext()) {
            Record record = (Record) it.next();
            LedgerEntry account = (LedgerEntry) record;
            toggle();
            rows.add(new AccountChartRow(this, 0, account, null, null));
        }
        toggle();
        endRows();

        FileLogger.debug(createRowsTag, "-");
        int outputFormat = this.format;
        // Format 2 writes CSV and returns, so the HTML branch is skipped; each CSV line has a
        // single cell that joins the key and the label with a space.
        if (outputFormat == 2) {
            FileLogger.debug(tag + "/csv", "x");
            startLines();
            Iterator iterator = rows.iterator();
            while (iterator.hasNext()) {
                AccountChartRow row = (AccountChartRow) iterator.next();
                addCsvLine(new String[][] {{row.account.getKey() + " " + row.account.label}});
            }
            endLines();
            return;
        }
        if (isHtml()) {
            ReportHtml.startReport(this.settings);
            startLines();
            Iterator iterator = rows.iterator();
            while (iterator.hasNext()) {
                // checkPageBreak(2) runs before each row is written, so a page break can fall
                // between any two rows.
                checkPageBreak(2);
                AccountChartRow row = (AccountChartRow) iterator.next();
                String label = row.account.getKey() + " " + row.account.label;
                // entries that are not accounts are indented one level less
                int level = row.account.isAccount() ? row.account.level : row.account.level - 1;
                String prefix = FileLogger.prefix;
                addLine(ReportHtml.row(new String[] {
                        ReportHtml.styledCell(ReportHtml.text(label), new String[] {"al", "pl-" + level * 2})
                }));
            }
            endLines();
        }
    }

    @Override
    public void writeColumnHeader() {
    }
}

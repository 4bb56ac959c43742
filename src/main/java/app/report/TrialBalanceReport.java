/*
 * Produces a trial balance. run copies the company's ledger and journal, posts the journal entries
 * to the copied accounts and calls generate. generate computes closing balances for the settings
 * and builds one row per account with a nonzero total or paid value, plus a closing total row. It
 * then writes the rows as CSV when format is 2 or as paged HTML when format is 1. Each account and
 * row is passed to rowWriter as it is built, and toggle() runs before each row so that the rows'
 * toggledAtCreation values alternate.
 */
package app.report;

import android.app.Activity;

import java.util.ArrayList;

import app.ledger.Company;
import app.ledger.LedgerEntry;
import app.ledger.Record;
import app.ledger.ReportSettings;
import app.ui.StringResources;
import app.util.DateUtils;
import app.util.FileLogger;

public final class TrialBalanceReport extends ReportBase implements ReportTask {
    public static final String TAG = FileLogger.simpleClassName(TrialBalanceReport.class.getName());

    public TrialBalanceReport(Activity activity, ReportSettings settings) {
        super(activity, settings);
    }

    @Override
    public final void run() {
        FileLogger.debug(TAG + "/run", "x");
        ReportSettings previous = settings;
        String tag = TAG + "/reinit";
        FileLogger.debug(tag, "sdate=" + DateUtils.formatIso(previous.startDate));
        settings = previous;
        // settings and previous are the same object, so moving a single-date report's startDate to
        // the year start also changes the caller's settings.
        if (previous.isSingleDate()) {
            settings.startDate = previous.getYearStart();
        }
        Company company = settings.parent;
        accountBook = company.ledger.createSubtree(company.ledger.company);
        voucherSet = company.journal.duplicate(company.journal.company);
        // The copied journal is set to ascending order and sorted before its entries are posted.
        voucherSet.store.descending = false;
        voucherSet.sort();
        accountBook.addEntries(voucherSet);
        FileLogger.debug(tag, "voucherSet size=" + voucherSet.size2());
        generate();
    }

    /**
     * Reads accountBook and voucherSet, which run sets before calling this method.
     */
    @Override
    public final void generate() {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG);
        sb.append("/reset");
        FileLogger.debug(sb.toString(), "x");
        accountBook.calcClosingBalances(settings, voucherSet);
        String tag = TAG + "/createRows";
        FileLogger.debug(tag, "x");
        startRows();

        final ArrayList<Record> accounts = accountBook.store.items;
        for (final Record recordRrecord : accounts) {
            LedgerEntry acc = (LedgerEntry) recordRrecord;
            // An account is skipped only when both total and paid are zero.
            if (!(acc.total == 0L && acc.paid == 0L)) {
                rowWriter.addAccount(acc);
                // startRows leaves toggled true, so the first account row is built with false, the
                // next with true, and so on; the total row gets one more flip.
                toggle();
                rowWriter.addBalanceRow(new TrialBalanceRow(this, 0, acc, null, null));
            }
        }
        toggle();
        // Type 1 marks the total row, which has no account; both output branches rely on type 0
        // meaning that a row has an account.
        rowWriter.addTotalRow(new TrialBalanceRow(this, 1, null, null, null));
        endRows();
        FileLogger.debug(tag, "-");
        // Rows are built for every format, but lines are written only for format 2 (CSV) or 1
        // (HTML).
        if (format == 2) {
            FileLogger.debug(TAG + "/csv", "x");
            startLines();
            for (final Object rrow : rows) {
                final TrialBalanceRow row = (TrialBalanceRow) rrow;
                // CSV rows start with "A" for an account or "T" for the total. Columns are
                // debit, credit, then their difference.
                if (row.type == 0) {
                    addCsvLine(new String[][]{{"A", row.account.text,
                            formatAmountPlain(row.debit),
                            formatAmountPlain(row.credit),
                            formatAmountPlain(row.getBalance()),
                    },});
                } else {
                    // The total line has no name field, so it is one field shorter than an account
                    // line.
                    addCsvLine(new String[][]{{"T",
                            formatAmountPlain(row.debit),
                            formatAmountPlain(row.credit),
                            formatAmountPlain(row.getBalance()),
                    },});
                }
            }
            endLines();
        } else if (isHtml()) {
            // startReport runs before startLines, which for HTML may already open the first page
            // through writeTitle.
            ReportHtml.startReport(settings);
            startLines();

            for (final Object row : rows) {
                final TrialBalanceRow row2 = (TrialBalanceRow) row;
                boolean accRow = (row2.type == 0);
                LedgerEntry entry = row2.account;
                if (accRow) {
                    // Asks for room for two lines before each account row; the total row is
                    // written without a check, so it always stays on the current page.
                    checkPageBreak(2);
                    String colText = ReportHtml.styledCell(ReportHtml.text(entry.text), "al");
                    // The name column is an empty string when printAccount is off, so the column
                    // drops out, as it does in writeColumnHeader.
                    String colAccount = "";
                    if (settings.printAccount) {
                        colAccount = ReportHtml.styledCell(ReportHtml.text(entry.label), "al");
                    }
                    addLine(ReportHtml.topRow(colText, colAccount,
                            ReportHtml.amountCell(formatAmount(row2.debit)),
                            ReportHtml.amountCell(formatAmount(row2.credit)),
                            ReportHtml.amountCell(formatAmount(row2.getBalance()))
                    ));
                } else {
                    String colText = ReportHtml.styledCell(StringResources.getString("total"), "al");
                    String colAccount = "";
                    if (settings.printAccount) {
                        // With the name column on, the total row gets an empty cell so that its
                        // amounts line up with the account rows.
                        colAccount = ReportHtml.cell("");
                    }
                    addLine(ReportHtml.topRow(colText, colAccount,
                            ReportHtml.amountCell(formatAmount(row2.debit)),
                            ReportHtml.amountCell(formatAmount(row2.credit)),
                            ReportHtml.amountCell(formatAmount(row2.getBalance()))
                    ));
                }
            }
            endLines();
        }
    }

    @Override
    public final void writeColumnHeader() {
        // The name header is an empty string when printAccount is off, so the header drops that
        // column just as the rows do.
        String[] cols = new String[5];
        cols[0] = ReportHtml.headerCell(StringResources.getString("account"), "al");
        String hnameC = "";
        if (settings.printAccount) {
            hnameC = ReportHtml.headerCell(StringResources.getString("name"), "al");
        }
        cols[1] = hnameC;
        cols[2] = ReportHtml.headerCell(StringResources.getString("debit"), "ar");
        cols[3] = ReportHtml.headerCell(StringResources.getString("credit"), "ar");
        cols[4] = ReportHtml.headerCell(StringResources.getString("balance"), "ar");
        addLine(ReportHtml.row(cols));
    }

    @Override
    public final void writeTitle() {
        // startPage has already raised pageCount, so the first page header receives 1.
        addLine(ReportHtml.pageHeader(settings, pageCount));
        addLine(ReportHtml.dateRange(settings));
        addLine(ReportHtml.row(new String[]{"",}));
    }
}

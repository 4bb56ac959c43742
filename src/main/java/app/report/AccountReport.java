/*
 * Builds a balance sheet or income statement from a company's ledger, optionally with a second
 * comparison column, and writes it as CSV lines or HTML rows. run prepares working copies: it
 * duplicates the journal, sorts it ascending and posts it into a ledger subtree, does the same for
 * a comparison company when settings.compact or settings.printAll asks for one, and then calls
 * generate. generate computes balances, pairs the two trees, and fills rows through
 * createRowsBsheet or createRowsIncomest. It then renders those rows. The row builders filter
 * entries by level, print flags and zero balances, and drop lonely or repeated rows. run must come
 * first, because it sets accountBook, voucherSet and the comparison fields that generate reads.
 */
package app.report;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.ledger.AccountTree;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.DataStore;
import app.ledger.LedgerEntry;
import app.ledger.ReportSettings;
import app.ledger.VoucherSet;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.StringUtils;

/**
 * A report task whose rows are ReportRow objects. Each row pairs a ledger entry with its match in
 * the comparison tree, if there is one.
 */
public final class AccountReport extends ReportBase implements ReportTask {
    public static final String TAG = FileLogger.simpleClassName(AccountReport.class.getName());

    /**
     * Set by run. When true, compareSet and compareVoucher hold the comparison books; otherwise
     * both are null.
     */
    public boolean comparing;
    public AccountTree compareSet;
    public VoucherSet compareVoucher;

    /**
     * Level of the last group row written in the HTML pass; plain account rows are indented one
     * level deeper than it.
     */
    public int lastLevel;
    /**
     * Last row handled in the HTML pass, used to decide whether a blank line goes before a group
     * row; the row builders use a local variable of the same name instead.
     */
    public ReportRow previousRow;
    // paging cursor over the rows: first row index and current row
    public int offset;
    public ReportRow current;

    @Override
    public final void generate() {

        FileLogger.debug(TAG+"/resetDateRange","x");

        // Closing balances are computed before group balances; the comparison tree below follows
        // the same order.
        accountBook.calcClosingBalances(settings, voucherSet);
        accountBook.calcGroupBalances(settings);

        if (comparing) {
            // printAll compares the same company over settings.fromDate to settings.toDate, using
            // a copy of the current settings.
            if (settings.printAll) {
                previousSettings = settings.copyWith(settings.parent);
                previousSettings.startDate = settings.fromDate;
                previousSettings.endDate = settings.toDate;
            } else {
                DataStore population = CompanyManager.getCompany(CompanyManager.activeCompany).population;
                String reportId = IntUtils.zeroPad2(settings.reportId);
                // A copy of the stored settings gets the dates, so the stored ones stay as they are.
                previousSettings = (ReportSettings)population.store.getByKey(reportId).copy();
                // Both dates move back one calendar year through Calendar.add, so a period from
                // day D of year Y becomes day D of year Y-1.
                Date d = settings.startDate;
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.YEAR, -1);
                previousSettings.startDate = c.getTime();

                d = settings.endDate;
                c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.YEAR, -1);
                previousSettings.endDate = c.getTime();
            }

            // The comparison tree gets its balances from previousSettings and is then paired with
            // accountBook before any rows are built.
            compareSet.calcClosingBalances(previousSettings, compareVoucher);
            compareSet.calcGroupBalances(previousSettings);

            accountBook.pair(compareSet);
        }

        // Balance sheets and income statements are built from different sections of the same entry
        // list.
        if (settings.isBalanceSheet()) {
            createRowsBsheet();
        } else {
            createRowsIncomest();
        }

        // CSV output writes one line per row that has an account and skips spacer rows. It uses
        // each entry's own balance, without the sign switch that ReportRow applies for HTML.
        if (format == 2) {
            FileLogger.debug(TAG+"/csv","x");
            String line[][];
            startLines();
            for (Object o : rows) { ReportRow row = (ReportRow) o;
                LedgerEntry account = row.account;
                if (account != null) {
                    if (comparing) {
                        LedgerEntry compAccount = row.compAccount;
                        String name = account.label;
                        // With no matching comparison entry, the last two columns are empty
                        // strings, so every line still has four columns.
                        if (compAccount == null) {
                            line = new String[][] {
                                    {name, formatAmountPlain(account.getBalance()), "", ""}
                            };
                        } else {
                            line = new String[][] {
                                    {name, formatAmountPlain(account.getBalance()), compAccount.label, formatAmountPlain(compAccount.getBalance())}
                            };
                        }
                    } else {
                        line = new String[][] {
                                {account.label, formatAmountPlain(account.getBalance())}
                        };
                    }
                    addCsvLine(line);
                }
            }
            endLines();
        } else if (isHtml()) {
            ReportHtml.startReport(settings);
            startLines();
            // printPageNumbers is changed for each row while pages are being counted and is
            // restored once the loop ends.
            boolean keepPageNumberMode = settings.printPageNumbers;
            for (Object o : rows) { ReportRow row = (ReportRow) o;
                // On a balance sheet, page numbers are printed only for group-3 rows; on an income
                // statement, only for group entries below level 3.
                if (keepPageNumberMode&&pageCount>0) {
                    if (settings.isBalanceSheet()) {
                        settings.printPageNumbers = row.account.group == 3;
                    } else {
                        settings.printPageNumbers =
                        row.account.isGroup() && row.account.level < 3;
                    }
                }

                // The page-break check runs before every row, including spacer rows.
                checkPageBreak(2);

                String cbalance = "";
                String compBalance = "";
                LedgerEntry account = row.account;
                // A row without an account is a spacer: it writes one blank line and still becomes
                // previousRow.
                if (account == null) {
                    writeBlankRows(1);
                    previousRow = row;
                    continue;
                }

                LedgerEntry compAccount;
                boolean balanceOK;

                // Balances are shown only for printable entries that are either non-groups or
                // checked groups; otherwise both amount cells stay empty and balanceOK is false.
                if (account.printCount > 0 && (!account.isGroup() || account.checked)) {
                    long n = row.getBalance();
                    cbalance = formatAmount(n);

                    // The comparison amount is 0 when there is no match and follows the row's sign
                    // switch otherwise; for example, a comparison balance of -500 on a switched
                    // row shows as 500.
                    if (comparing) {
                        compAccount = row.compAccount;
                        if (compAccount == null) {
                            n = 0L;
                        } else {
                            if (row.switchBalance) {
                                n = 0L - compAccount.getBalance();
                            } else {
                                n = compAccount.getBalance();
                            }
                        }
                        compBalance = formatAmount(n);
                    } else {
                        compAccount = null;
                    }
                    balanceOK = true;
                } else {
                    balanceOK = false;
                }

                // lastLevel is updated for every group row, whether or not its balance is shown.
                if (account.isGroup()) {
                    lastLevel = account.level;
                    // Top groups of a balance sheet are bold and followed by two blank lines.
                    if (settings.isBalanceSheet() && account.level == 2) {
                        addLine(ReportHtml.row(
                                ReportHtml.styledCell   (ReportHtml.text(account.label),     "al", "bold", levelStyle(account.level)),
                                ReportHtml.styledAmountCell(cbalance,       "bold"),
                                ReportHtml.styledAmountCell(compBalance,    "bold")
                                ));
                        writeBlankRows(2);
                    } else {
                        // A group row gets one blank line above it when the previous row was a
                        // plain account and this group shows its balance.
                        if (previousRow !=null && previousRow.account !=null && previousRow.account.isAccount() && balanceOK) {
                            writeBlankRows(1);
                        }
                        addLine(ReportHtml.row(
                                ReportHtml.styledCell   (ReportHtml.text(account.label), "al", levelStyle(account.level)),
                                ReportHtml.amountCell(cbalance),
                                ReportHtml.amountCell(compBalance)
                        ));
                    }
                } else if (account.isSubtotal()||account.isTotal()) {
                    // The main total is level 2 on a balance sheet and level 1 on an income
                    // statement. It is bold with the "dul" class, and gets a top border only on an
                    // income statement.
                    if (account.isTotal()&&account.level ==(settings.isBalanceSheet() ? 2 : 1)) {
                        writeBlankRows(2);
                        addLine(ReportHtml.row(
                                ReportHtml.styledCell   (ReportHtml.text(account.label),     "al", "bold", levelStyle(account.level)),
                                ReportHtml.styledAmountCell(cbalance,       "bold", "dul", settings.isIncomeStatement() ? "topb" : ""),
                                compBalance.equals("")
                                        ? ReportHtml.cell("")
                                        : ReportHtml.styledAmountCell(compBalance,    "bold", "dul", settings.isIncomeStatement() ? "topb":"")
                        ));
                        // Balance sheet totals with extra 2 get two more blank lines after them.
                        if (settings.isBalanceSheet() && account.extra == 2) {
                            writeBlankRows(2);
                        }
                    } else {
                        // Other totals and subtotals have two blank lines on each side and a
                        // top-bordered amount cell.
                        writeBlankRows(2);
                        addLine(ReportHtml.row(
                                ReportHtml.styledCell(ReportHtml.text(account.label),        "al", levelStyle(account.level)),
                                ReportHtml.styledAmountCell(cbalance,       "topb"),
                                ReportHtml.styledAmountCell(compBalance,    "topb")
                        ));
                        writeBlankRows(2);
                    }
                } else {
                    // Plain accounts are italic and indented from lastLevel; for example, after a
                    // level-3 group, levelStyle(4) gives "pl-2".
                    addLine(ReportHtml.row(
                            ReportHtml.styledCell(ReportHtml.text(account.label),        "italic", "al", levelStyle(lastLevel+1)),
                            ReportHtml.styledAmountCell(cbalance,       "italic"),
                            ReportHtml.styledAmountCell(compBalance,    "italic")
                    ));
                }
                previousRow = row;
            }
            settings.printPageNumbers = keepPageNumberMode;
            endLines();
            // ReportHtml.indent is a static field, so it is cleared here and later reports do not
            // inherit this report's value.
            ReportHtml.indent = null;
        }
    }

    @Override
    public final ArrayList getRows() {
        return rows;
    }

    @Override
    public final void writeColumnHeader() {
        writeBlankRows(1);
        String compStartDate = "";
        String compEndDate = "";
        if (settings.isSingleDate()) {
            if (comparing) compEndDate = DateUtils.formatByOrder(previousSettings.endDate);
            addLine(ReportHtml.row(
                ReportHtml.headerCell("","al"     ),
                ReportHtml.indentedHeaderCell(DateUtils.formatByOrder(settings.endDate), "ar"),
                ReportHtml.indentedHeaderCell(compEndDate, "ar")
            ));
        } else {
            if (comparing) {
                compStartDate = DateUtils.formatByOrder(previousSettings.startDate);
                compEndDate   = DateUtils.formatByOrder(previousSettings.endDate);
            }
            addLine(ReportHtml.row(
                    ReportHtml.headerCell("","al"     ),
                    ReportHtml.indentedHeaderCell(DateUtils.formatByOrder(settings.startDate), "ar"),
                    ReportHtml.indentedHeaderCell(compStartDate, "ar")
            ));
            addLine(ReportHtml.row(
                    ReportHtml.headerCell("","al"     ),
                    ReportHtml.indentedHeaderCell(DateUtils.formatByOrder(settings.endDate), "ar"),
                    ReportHtml.indentedHeaderCell(compEndDate, "ar")
            ));
        }
        addLine(ReportHtml.row(
                ReportHtml.cell(""),
                ReportHtml.styledAmountCell(""         , "topb"),
                comparing
                        ? ReportHtml.styledAmountCell("", "topb")
                        : ReportHtml.amountCell("")
        ));
        writeBlankRows(1);
    }

    @Override
    public final void writeTitle() {
        addLine(ReportHtml.pageHeader(settings, pageCount));
        addLine(ReportHtml.dateRange(settings));
        addLine(ReportHtml.row(""));
    }

    /**
     * Income statement rows start at the first entry in group 4 and run to the end of the list. If
     * no such entry exists, an error is logged and startIdx equals size, so no rows are added.
     */
    private void createRowsIncomest() {
        FileLogger.debug(TAG+"/createRowsIncomest","v");
        startRows();

        ArrayList items = accountBook.store.items;
        int startIdx = 0;
        int size = items.size();
        boolean added = false;
        for (int i = 0; i < size; i++) {
            LedgerEntry n = (LedgerEntry)items.get(i);
            if (n.group == 4) {
                startIdx = i;
                added = true;
                break;
            }
        }
        if (!added) {
            FileLogger.error(TAG+"/createRowsIncomest", "cannot find ASG_INCOMESTATEMENT");
            startIdx = size;
        }
        int toLevel = settings.toLevel;
        ReportRow previousRow = null;

        for (int i = startIdx; i < size; i++) {
            LedgerEntry account = (LedgerEntry)items.get(i);

            // Level-1 groups and groups deeper than toLevel are skipped; with toLevel 3, groups of
            // levels 2 and 3 remain. Accounts are not limited by level.
            if (account.isGroup() && (account.level == 1 || account.level > toLevel)) {
                continue;
            }
            if (!settings.printAccount&& account.isAccount()) {
                continue;
            }
            if (account.printCount == 0) continue;
            // Accounts are matched in the comparison tree by display name; other entries are
            // matched by a code built from type2 and position, and only when position is positive.
            LedgerEntry compAccount = null;
            if (comparing) {
                if (account.isAccount()) {
                    compAccount = compareSet.findAccount(account.getDisplayName());
                } else {
                    int pos = account.position;
                    if (pos > 0) {
                        compAccount = compareSet.findAccount(account.formatCode(account.type2, pos));
                    }
                }
            }
            // An entry with printCount 1 is dropped when its balance is zero, unless printZero is
            // set; with a comparison match, both balances must be zero. Other printCount values
            // are kept, since 0 was already skipped.
            if (compAccount == null) {
                if (account.printCount != 1 || settings.printZero || account.getBalance() != 0L) {
                } else {
                    continue;
                }
            } else {
                if (account.printCount != 1 || settings.printZero || account.getBalance() != 0L || compAccount.getBalance() != 0L) {
                } else {
                    continue;
                }
            }
            ReportRow row = new ReportRow(this, account, compAccount);
            // When the last row was removed as lonely, previousRow becomes the new last row, so
            // the similarity check compares against what actually stays in the list.
            if (dropLonelyRow(row)) {
                previousRow = (ReportRow)rows.get(rows.size()-1);
            }
            // Rows similar to the one before are left out, and toggle is called once for each
            // non-account row that is added.
            if (!row.isSimilarTo(previousRow)) {
                rows.add(row);
                if (!account.isAccount()) {
                    toggle();
                }
                previousRow = row;
            }
        }
        endRows();
        logRows();
        FileLogger.debug(TAG+"/createRowsIncomest", "-");
    }

    /**
     * Walks a snapshot array of entries up to the first group-4 entry, which is where the income
     * statement section starts. The first level-2 total becomes asset; each later one overwrites
     * liability. This check runs before the group-4 break, so the entry that stops the loop is
     * checked too.
     */
    private void createRowsBsheet() {
        FileLogger.debug(TAG + "/createRowsBsheet", "x");
        startRows();

        int  toLevel = settings.toLevel;
        LedgerEntry asset     = null;
        LedgerEntry liability = null;
        ReportRow previousRow = null;

        ArrayList items = accountBook.store.items;
        for (LedgerEntry account : (LedgerEntry[])items.toArray(new LedgerEntry[items.size()])) {

            if (account.level == 2 && account.isTotal()) {
                if (asset == null) {
                    asset = account;
                } else {
                    liability = account;
                }
            }
            if (account.group == 4) break;

            if (account.isGroup() && (account.level == 1 || account.level > toLevel)) {
                continue;
            }

            if (!settings.printAccount && account.isAccount()) {
                continue;
            }

            LedgerEntry compAccount = null;
            if (comparing) {
                if (account.isAccount()) {
                    compAccount = compareSet.findAccount(account.getDisplayName());
                } else {
                    int pos = account.position;
                    if (pos > 0) {
                        compAccount = compareSet.findAccount(account.formatCode(account.type2, pos));
                    }
                }
            }
            if (compAccount == null) {
                // Without a match, printCount 0 or a zero-balance printCount-1 entry (when
                // printZero is off) is skipped. With a match, printCount 0 is skipped only if the
                // match also has printCount 0, and zero-balance skipping needs both balances to be
                // zero.
                if (account.printCount == 0 || account.printCount == 1 && !settings.printZero && account.getBalance() == 0L) {
                    continue;
                }
            } else {
                if (account.printCount == 0 && compAccount.printCount == 0 || account.printCount == 1 && !settings.printZero && account.getBalance() == 0L && compAccount.getBalance() == 0L) {
                    continue;
                }
            }

            ReportRow row = new ReportRow(this, account, compAccount);
            if (dropLonelyRow(row)) {
                previousRow = (ReportRow)rows.get(rows.size()-1);
            }

            // A repeated row is skipped before it can become previousRow, so the next row is
            // compared against the one that was kept.
            if (row.isSimilarTo(previousRow)) {
                continue;
            }

            rows.add(row);
            if (!account.isAccount()) {
                toggle();
            }
            previousRow = row;
        }

        // Only for format 0: when the asset and liability balances do not cancel, a difference row
        // is appended. For example, asset 1000 with liability -900 fails 1000 == 900, so diffEntry
        // gets total -1000 and paid -900.
        if (format == 0 && settings.isBalanceSheet() && asset !=null && liability !=null) {
            long a = asset.getBalance();
            long b = liability.getBalance();
            if (a != -b) {
                FileLogger.debug("CreateDiffRow","v");
                // The difference row is a copy of the liability entry marked as type 'T'; its
                // label joins both labels with " - ", converted by toFullWidthSymbols.
                LedgerEntry diffEntry = liability.copyWith(liability.parent);
                diffEntry.total = -a;
                diffEntry.paid  = liability.getBalance();
                diffEntry.type2 = 'T';
                diffEntry.label = StringUtils.toFullWidthSymbols(asset.label+" - "+liability.label);

                LedgerEntry diffEntry2 = null;
                // The comparison side of the difference row is filled only when both the asset and
                // the liability totals are found in compareSet; otherwise it stays null.
                if (comparing) {
                    int pos = asset.position;
                    LedgerEntry asset2 = null;
                    if (pos>0) asset2 = compareSet.findAccount(asset.formatCode(asset.type2, pos));
                    pos = liability.position;
                    LedgerEntry liability2 = null;
                    if (asset2 != null) {
                        if (pos > 0) liability2 = compareSet.findAccount(liability.formatCode(liability.type2, pos));
                        if (liability2 != null) {
                            diffEntry2 = liability2.copyWith(liability2.parent);
                            diffEntry2.total = -asset2.getBalance();
                            diffEntry2.paid = liability2.getBalance();
                            diffEntry2.type2 = 'T';
                        }
                    }
                }
                ReportRow diffRow = new ReportRow(this, diffEntry, diffEntry2);
                // The difference row is added last, without the lonely-row or similarity checks.
                rows.add(diffRow);

                FileLogger.debug("CreateDiffRow","-");
            }
        }

        endRows();
        logRows();
        FileLogger.debug(TAG+"/createRowsBsheet" , "-");
    }

    /**
     * Each blank row has one empty text cell and two empty amount cells; nRows of 0 or less writes
     * nothing.
     */
    public final void writeBlankRows(int nRows) {
        for (int i=0; i<nRows; i++) {
            addLine(ReportHtml.row(
                    ReportHtml.cell(""),
                    ReportHtml.amountCell(""),
                    ReportHtml.amountCell("")
            ));
        }
    }

    @Override
    public final void run() {
        FileLogger.debug(TAG+"/run","x");
        ReportSettings settings = this.settings;
        String tag = TAG+"/initCompany";
        FileLogger.debug(tag,"sdate="+DateUtils.formatIso(settings.startDate));
        this.settings = settings;
        // For a single-date report, the start date is moved to the start of the year, so balances
        // build up from there to the end date.
        if (settings.isSingleDate()) {
            settings.startDate = settings.getYearStart();
        }

        Company company = settings.parent;
        // The report works on a ledger subtree and a duplicate journal. The journal is set to
        // ascending order and sorted before its entries are posted into the subtree.
        accountBook = company.ledger.createSubtree(company.ledger.company);
        voucherSet  = company.journal.duplicate(company.journal.company);
        // Work copies of the journal are set to ascending order and sorted before being
        // posted into the tree.
        voucherSet.store.descending = false;
        voucherSet.sort();
        accountBook.addEntries(voucherSet);

        Company comp = CompanyManager.getCompany(settings.parent);
        // When the company lookup for settings.parent returns null, compact mode is turned off, so
        // no comparison with the active company is set up.
        if (comp ==null) {
            settings.setCompact(false);
        }

        // printAll applies only to income statements and balance sheets.
        if (!settings.isIncomeStatement() && !settings.isBalanceSheet()) {
            settings.printAll = false;
        }

        // Compact mode compares against the active company's books. generate still takes the
        // printAll date branch first when printAll is also set.
        if (settings.compact) {
            FileLogger.debug(tag,"init for compCompany pyear");
            comparing     = true;
            Company company2 = CompanyManager.getCompany(CompanyManager.activeCompany);
            compareSet    = company2.ledger.createSubtree(company2.ledger.company);
            compareVoucher = company2.journal.duplicate(company2.journal.company);
            compareVoucher.store.descending = false;
            compareVoucher.sort();
            compareSet.addEntries(compareVoucher);
        } else if (settings.printAll) {
            FileLogger.debug(tag,"init for compCompany this year");
            comparing     = true;
            compareSet    = company.ledger.createSubtree(company.ledger.company);
            compareVoucher = company.journal.duplicate(company.journal.company);
            compareVoucher.store.descending = false;
            compareVoucher.sort();
            compareSet.addEntries(compareVoucher);
        } else {
            comparing     = false;
            compareSet    = null;
            compareVoucher = null;
        }

        FileLogger.debug(tag,"voucherSet size="+ voucherSet.size2());

        generate();
    }

    /**
     * Writes one debug line per non-spacer row, showing the entry's raw balance and the formatted
     * comparison balance.
     */
    public final void logRows() {
        FileLogger.debug(TAG+"/rowsToLog", "x");
        for (Object o : rows) { ReportRow row = (ReportRow) o;
            LedgerEntry account = row.account;
            if (account != null) {
                FileLogger.debug(TAG+"/rowsToLog", "type=" + account.type2 + " level=" + account.level + " anum=" + account.text + " cprint=" + account.checked + " cbalance=" + formatAmount(account.getBalance()) + " compBalance=" + row.formatCompBalance() + " name=" + account.label);
            }
        }
    }

    // Removes the last row when it is a single account row between two non-account rows.
    public final boolean dropLonelyRow(ReportRow row1) {
        // Returns true only when it removed a row; callers then re-read the last row.
        boolean b = false;

        if (rows.size() >= 2) {
            final ReportRow row2 = (ReportRow) rows.get(rows.size() - 1);
            final ReportRow row3 = (ReportRow) rows.get(rows.size() - 2);
            final LedgerEntry acc2 = row2.account;
            if (acc2 != null) {
                // A last row whose entry has printCount 2 is never removed.
                if (acc2.printCount == 2) return false;

                LedgerEntry acc3 = row3.account;

                // The last row must be an account directly after a non-account row, and must not
                // be the final entry of accountBook. The incoming row must also be a non-account;
                // for example, rows [group A, account x] followed by group B remove x.
                if (acc2.isAccount() && acc3 != null && ! acc3.isAccount() && acc2.index != (accountBook.size2()-1)) {
                    LedgerEntry acc1 = row1.account;
                    if (acc1 != null && ! acc1.isAccount()) {
                        FileLogger.debug("isLonelyAccountRow", "skip "+acc3.getSignature()+" -> "+acc2.getSignature()+" <- "+acc1.getSignature());
                        rows.remove(rows.size() - 1);
                        return true;
                    }
                }
            }
        }

        return b;
    }

    public static String levelStyle(int level) {
        // Levels below 3 map to "pl-0" and higher levels to level minus 2, so level 3 gives "pl-1"
        // and level 5 gives "pl-3".
        if (level <3) level = 0; else level = level - 2;
        return "pl-"+level;
    }

    public AccountReport(Activity activity, ReportSettings settings) {
        super(activity, settings);
    }
}

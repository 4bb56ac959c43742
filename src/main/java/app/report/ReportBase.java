/*
 * Shared machinery for ledger reports. Subclasses fill rows between startRows and endRows, then
 * render those rows into lines (HTML) or csvLines (CSV) between startLines and endLines, with
 * format 1 meaning HTML. Row objects read rowCount and toggled from this object as they are built.
 * HTML paging depends on startPage calling the subclass's writeTitle and writeColumnHeader. File
 * names and paths come from settings and AppInfo.backupDir, and getViewClass maps the report id to
 * the activity that shows the report.
 */
package app.report;

import android.app.Activity;

import com.lantazo.activity.ActivityReportAchart;
import com.lantazo.activity.ActivityReportGrpreport;
import com.lantazo.activity.ActivityReportJournal;
import com.lantazo.activity.ActivityReportLedger;
import com.lantazo.activity.ActivityReportTbalance;

import java.util.ArrayList;

import app.ledger.AccountTree;
import app.ledger.AppInfo;
import app.ledger.CompanyManager;
import app.ledger.ReportSettings;
import app.ledger.VoucherSet;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.MoneyUtils;

public abstract class ReportBase {
    public static final String logTag = FileLogger.simpleClassName(ReportBase.class.getName());

    /**
     * HTML output, one string per addLine call; startLines empties it.
     */
    public final ArrayList lines;
    /**
     * Delimited lines built by addCsvLine; startLines empties it.
     */
    public final ArrayList csvLines;
    /**
     * Report rows in output order; endRows sets each row's index to its position here.
     */
    public final ArrayList rows;
    public final Activity activity;
    /**
     * startRows creates a new one for each generation.
     */
    public ReportTotals rowWriter;
    public AccountTree accountBook;
    /**
     * Next creation index handed to a new row; startRows resets it to 0.
     */
    public int rowCount;
    public ReportSettings settings;
    public ReportSettings previousSettings;
    /**
     * Value 1 selects HTML in isHtml, endLines and startLines; any other value gives a .csv output
     * path.
     */
    public int format;
    public VoucherSet voucherSet;

    /**
     * toggle() flips this flag, and each new row copies its current value.
     */
    public boolean toggled;
    /**
     * Lines added since the current page began, including the title and header lines, because
     * startPage writes them through addLine.
     */
    public int linesOnPage;
    /**
     * Pages opened so far; startPage raises it before writeTitle, so the first page sees 1.
     */
    public int pageCount;


    public ReportBase(final Activity activity, final ReportSettings settings) {
        this.activity = activity;
        this.settings = settings;
        this.lines = new ArrayList();
        this.csvLines = new ArrayList();
        this.rows = new ArrayList();
        FileLogger.debug(logTag + "/Report", "x");
    }


    public ArrayList getRows() {
        return rows;
    }

    /**
     * Joins every field of every array with the company delimiter, with no separator before the
     * first field: {{"A","Cash"},{"10"}} with ";" gives A;Cash;10. Fields are appended as they
     * are, without quoting, and a call with no arrays adds an empty line.
     */
    public final void addCsvLine(final String[]... items) {
        String tag = logTag + "/addLineCsv";
        StringBuilder sb = new StringBuilder();
        final String sep = CompanyManager.settings.delimiter;
        int count = 0;
        for (String[] fields : items) {
            for (String item : fields) {
                if (count > 0) {
                    sb.append(sep);
                }
                sb.append(item);
                ++count;
            }
        }
        String line = sb.toString();
        csvLines.add(line);
        FileLogger.debug(tag, line);
    }

    public final void addLine(String itemHtml) {
        lines.add(itemHtml);
        linesOnPage++;
    }

    /**
     * Builds type-id-start from the report type name and the id of settings.parent, adding -end
     * only for ledger-type reports, with dates in ISO form. getOutputPath and getHtmlPath both use
     * it, so their paths differ only in extension.
     */
    public final String buildFileName() {
        final StringBuilder sb = new StringBuilder();
        sb.append(settings.getReportTypeName());
        sb.append("-");
        sb.append(settings.parent.id);
        sb.append("-");
        sb.append(DateUtils.formatIso(settings.startDate));
        if (settings.isLedgerType()) {
            sb.append("-");
            sb.append(DateUtils.formatIso(settings.endDate));
        }
        return sb.toString();
    }

    public final String formatAmount(long nanos) {
        return MoneyUtils.formatGrouped(settings.parent, nanos);
    }

    public final String formatAmountPlain(long nanos) {
        return MoneyUtils.formatDisplay(settings.parent, nanos);
    }

    /**
     * Ids 3 and 4 share one activity. Any id outside 0 to 5 is logged and returns null, so callers
     * must handle null.
     */
    public final Class getViewClass() {
        String tag = logTag + "/getReportViewClass";
        final int reportId = settings.reportId;
        int reportIdR = settings.reportId;
        Class clazz = null;
        switch (reportId) {
            case 0:
                clazz = ActivityReportJournal.class;
                break;
            case 1:
                clazz = ActivityReportLedger.class;
                break;
            case 2:
                clazz = ActivityReportTbalance.class;
                break;
            case 3:
            case 4:
                clazz = ActivityReportGrpreport.class;
                break;
            case 5:
                clazz = ActivityReportAchart.class;
                break;
            default:
                FileLogger.debug(tag, "cannot find class for " + reportIdR);
        }
        return clazz;
    }

    public final String getOutputPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppInfo.backupDir);
        sb.append("/");
        sb.append(buildFileName());
        sb.append(".");
        // Any format other than 1, including 2 for CSV, gets the csv extension.
        if (format == 1) {
            sb.append("html");
        } else {
            sb.append("csv");
        }
        return sb.toString();
    }

    public final String getHtmlPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppInfo.backupDir);
        sb.append("/");
        sb.append(buildFileName());
        sb.append(".");
        sb.append("html");
        return sb.toString();
    }

    public final boolean isHtml() {
        return format == 1;
    }

    /**
     * Closes the table, body and document for HTML only. This closing line also counts toward
     * linesOnPage.
     */
    public final void endLines() {
        String tag = logTag + "/linesEnd";
        if (format == 1) {
            addLine("</table></body></html>");
        }
        FileLogger.debug(tag, "size=" + lines.size());
    }

    /**
     * Clears output and page counters before each generation. For HTML the first page is opened
     * here, unless page numbers and page breaks are both on: then the first checkPageBreak call
     * opens it.
     */
    public final void startLines() {
        FileLogger.debug(logTag + "/linesStart", "x");
        lines.clear();
        csvLines.clear();
        pageCount = 0;
        linesOnPage = 0;
        if (format != 1) {
            return;
        }
        if (!settings.printPageNumbers || !settings.printBreaks) {
            startPage();
        }
    }

    /**
     * Never breaks when printBreaks is off. With page numbers on, every call starts a new page
     * whatever neededLines is. Otherwise it breaks only when the next lines would pass
     * linesPerPage: with 50 per page, 48+2 stays on the page and 49+2 breaks.
     */
    public final void checkPageBreak(final int neededLines) {
        if (!settings.printBreaks) {
            return;
        }
        if (settings.printPageNumbers) {
            startPage();
        } else if (linesOnPage + neededLines > settings.linesPerPage) {
            startPage();
        }
    }

    /**
     * linesOnPage is reset before the title is written, so a fresh page already counts its title
     * and header lines. From the second page on, it first closes the open table and inserts a CSS
     * page break.
     */
    public final void startPage() {
        String tag = logTag + "/basePageStart";
        FileLogger.debug(tag, "pagecount=" + pageCount);
        linesOnPage = 0;
        if (pageCount > 0) {
            FileLogger.debug(logTag + "/basePageBreak", "x");
            addLine("</table>");
            addLine("<p style='page-break-before: always' />");
        }
        pageCount++;
        writeTitle();
        addLine("<table border='0' style='margin-top:10px;'>");
        writeColumnHeader();
    }

    /**
     * Renumbers row.index to the row's final list position. This replaces the creation-order
     * number set in the ReportRowBase constructor. Null rows are skipped.
     */
    public final void endRows() {
        String tag = logTag + "/rowsEnd";
        FileLogger.debug(tag, "size=" + rows.size());
        for (int i = 0; i < rows.size(); ++i) {
            ReportRowBase row = (ReportRowBase) rows.get(i);
            if (row != null) {
                row.index = i;
            }
        }
    }

    /**
     * Must run before any ReportRowBase is built, because rows read rowCount and toggled from this
     * object. toggled starts true.
     */
    public final void startRows() {
        FileLogger.debug(logTag + "/rowsStart", "x");
        rows.clear();
        rowCount = 0;
        toggled = true;
        rowWriter = new ReportTotals(this);
    }

    /**
     * Subclasses call this between rows so that consecutive rows record alternating
     * toggledAtCreation values.
     */
    public final void toggle() {
        toggled = !toggled;
    }

    public abstract void writeColumnHeader();
    public abstract void writeTitle();
}

/*
 * Lets the user set the options of one stored report (dates, level, flags, font, lines per page,
 * comparison period) and then run it for viewing, printing or CSV output. onCreate looks up the
 * ReportSettings record for the "rtype" extra, keeps an edited copy of it as currentData, and
 * builds the matching ReportBase subclass from its reportId and type. The click handlers change
 * currentData through setClickValue, date and number dialogs or dateChange, then call modelToView
 * or updateNavVisibility to redraw the fields and to hide options that do not apply to the report
 * type. runReport checks the comparison period with isCtyOk before starting a BackgroundTask on a
 * new thread. back copies the views into the model and saves when something changed.
 */
package com.lantazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.R;

import java.util.ArrayList;
import java.util.Date;

import app.ui.BackgroundTask;
import app.ui.ColorTheme;
import app.ui.DialogUtil;
import app.ui.MessageUtil;
import app.ui.ProgressHandler;
import app.ui.ReportCallback;
import app.ui.StringResources;
import app.ui.TaskRegistry;

import app.ledger.CompanyManager;
import app.ledger.Record;
import app.ledger.ReportSettings;
import app.ledger.VoucherSet;

import app.report.AccountChartReport;
import app.report.AccountReport;
import app.report.JournalReport;
import app.report.ReportBase;
import app.report.StatementReport;
import app.report.TrialBalanceReport;

import app.util.BooleanUtils;
import app.util.CallbackRunnable;
import app.util.DateUtils;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.SecureFileStore;

/*
 * This builds the ui for selection of one of the reports and its options.
 * view / print / csv -> runs the selected report
 */

public class ActivityReport extends BaseDataActivity
{
    /**
     * Prefix for log tags; each method adds its own suffix, as in TAG + "/onResume".
     */
    public static final String TAG = FileLogger.simpleClassName(ActivityReport.class.getName());
    
    /**
     * Built once in onCreate from the report's id and type; viewClick, printClick and csvClick
     * only set its format before calling runReport.
     */
    public ReportBase reportView;
    /**
     * Turned into the store key with IntUtils.zeroPad2 wherever the stored record is looked up:
     * onCreate, onActivityResult and setLabels.
     */
    public int reportType ;
    
    /**
     * The text of these four buttons is also their month offset: updateNavVisibility writes "+1",
     * "-1" or "X", and shiftMonth parses that text back.
     */
    public Button fromMonthFwdButton;
    public Button fromMonthBackButton;
    public Button toMonthFwdButton;
    public Button toMonthBackButton;
    
    /**
     * Kept as fields because updateNavVisibility shows or hides these views by report type and
     * comparison setting.
     */
    public TextView ctySdateText;
    public TextView ctyMinusText;
    public LinearLayout sdateLayout;
    public LinearLayout ctyDateLayout;
    public LinearLayout toLevelLayout;
    public LinearLayout pageAccLayout;
    public LinearLayout pageZeroLayout;
    public LinearLayout compLayout;
    public LinearLayout ctyCompLayout;
    
    @Override
    public final void onResume()
    {
        String TAG2 = TAG + "/onResume";
        super.onResume();
        FileLogger.v(TAG2,"x");
        // Any non-null entry under this registry key makes the labels be read again from
        // StringResources.
        Object actualReset = TaskRegistry.getItem("ActivityReport-resetview", true);
        
        if(actualReset != null)
        {
            FileLogger.v(TAG2,"got resetview");
            setLabels();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        String TAG2 = TAG + "/onCreate";
        super.onCreate(savedInstanceState);
        className = "Report";
        setContentView(R.layout.activity_report);
        
        ImageView buttonSearch = (ImageView) findViewById(R.id.tb_search);
        ImageView buttonMenu = (ImageView) findViewById(R.id.tb_menu);
        
        // Search and menu are hidden here; their handlers near the end of the class only log.
        buttonSearch.setVisibility(View.GONE);
        buttonMenu.setVisibility(View.GONE);
        
        Handler handler = new Handler();
        
        Intent intent = getIntent();
        // With no "rtype" extra the screen falls back to report 0, which builds a JournalReport
        // below.
        reportType = intent.getIntExtra("rtype", 0);
        FileLogger.v(TAG2, "rtype=" + reportType);
        
        // ### A:colors:display
        applyRowColors(R.id.rp_lmain);
        
        // ### B:row size:text size:display
        String TAG3 = TAG + "/setSize";
        FileLogger.v(TAG3, "x");
        applyRowPadding(13, R.id.rp_lmain);
        applyTextSize(R.id.rp_lmain);
        FileLogger.v(TAG3, "-");
        
        // ### 1:labels:display
        setLabels();
        
        // ### 2:ctrl:display
        LinearLayout editLayout = (LinearLayout) findViewById(R.id.rp_lmain);
        
        addEditText(R.id.rp_rname);
        
        addTextView(R.id.rp_rsdate);
        sdateLayout = (LinearLayout) findViewById(R.id.rp_lsdate);
        
        LinearLayout edateLayout = (LinearLayout) findViewById(R.id.rp_ledate);
        addTextView(R.id.rp_redate);
        
        toLevelLayout = (LinearLayout) findViewById(R.id.rp_ltolevel);
        addTextView(R.id.rp_rtolevel);
        
        pageAccLayout = (LinearLayout) findViewById(R.id.rp_lpacc);
        addTextView(R.id.rp_rpacc);
        
        pageZeroLayout = (LinearLayout) findViewById(R.id.rp_lpzero);
        addTextView(R.id.rp_rpzero);

        addTextView(R.id.rp_rfont);

        addTextView(R.id.rp_rpbrks);
        
        LinearLayout pgLayout = (LinearLayout) findViewById(R.id.rp_lppg);
        addTextView(R.id.rp_rppg);
        
        LinearLayout lppLayout = (LinearLayout) findViewById(R.id.rp_llpp);
        addTextView(R.id.rp_rlpp);

        compLayout = (LinearLayout) findViewById(R.id.rp_lcomp);
        addTextView(R.id.rp_rcomp);
        
        ctyCompLayout = (LinearLayout) findViewById(R.id.rp_lctycomp);
        addTextView(R.id.rp_ctycomp);
        
        ctyDateLayout = (LinearLayout) findViewById(R.id.rp_lctydate);
        // The returned view is kept so that updateNavVisibility can hide the comparison start date
        // for balance sheets.
        ctySdateText = addTextView(R.id.rp_ctysdate);
        
        ctyMinusText = (TextView) findViewById(R.id.rp_ctyminus);
        
        addTextView(R.id.rp_ctyedate);
        
        // ### framework-fill
        fromMonthFwdButton = (Button) findViewById(R.id.rp_fmf);
        fromMonthBackButton = (Button) findViewById(R.id.rp_fmb);
        toMonthFwdButton = (Button) findViewById(R.id.rp_tmf);
        toMonthBackButton = (Button) findViewById(R.id.rp_tmb);
        
        // The root and main layout get the page background, while the field views listed next get
        // the field text and background colours.
        int[] BGND = { R.id.rp_root, R.id.rp_lmain };
        ColorTheme.setBackgroundColors(this, ColorTheme.backgroundColor, BGND);
        
        int[] NBGND = 
        {
        		R.id.rp_rname, R.id.rp_rsdate, R.id.rp_redate,
        		R.id.rp_rtolevel, R.id.rp_rpacc, R.id.rp_rpzero,
        		R.id.rp_rfont, R.id.rp_rpbrks, R.id.rp_rppg,
        		R.id.rp_rlpp, R.id.rp_rcomp, R.id.rp_ctycomp
        };
        ColorTheme.setTextColors(this, ColorTheme.fieldTextColor, NBGND);
        ColorTheme.setBackgroundColors(this, ColorTheme.fieldBackgroundColor, NBGND);
        ColorTheme.applyButtonStyle(this, 1, R.id.rp_fmb, R.id.rp_fmf, R.id.rp_tmb, R.id.rp_tmf);
        
        int[] frgnd = 
        { 
            R.id.rp_go, R.id.rp_view, R.id.rp_csv, R.id.rp_back
        };
        
        ImageButton ib;
        // Action buttons that this layout does not contain come back null and are skipped.
        for(int i : frgnd)
        {
    	    ib = (ImageButton) findViewById(i);
    	    if(ib != null)
    	    {
    	        ib.setColorFilter(ColorTheme.iconColor);
    	        ib.setBackground(ColorTheme.buttonBackground);
    	    }
        }
        
        // The stored record is looked up, copied and adjusted only while no data is set;
        // restoreInstanceState runs after that, so saved state is applied over the fresh copy.
        if(currentData == null)
        {
            ReportSettings actualReport = (ReportSettings) CompanyManager.activeCompany.population.store.find(IntUtils.zeroPad2(reportType));
            if(actualReport != null)
            {
                // The screen edits a copy, so back can tell the edits from the stored record.
                setCurrentData(actualReport = (ReportSettings) actualReport.copy());
                // A trial balance that prints accounts with more than 40 lines per page is cut
                // back to getMaxRows(); 40 or fewer lines are kept as stored.
                if(actualReport.isTrialBalance())
                {
                    if(actualReport.printAccount)
                    {
                        if(actualReport.linesPerPage > 40)
                        {
                            actualReport.linesPerPage = actualReport.getMaxRows();
                        }
                    }
                }

                // Single-date reports start at getYearStart(), and updateNavVisibility hides their
                // start date row, so only the end date can be chosen.
                if(actualReport.isSingleDate())
                {
                    actualReport.startDate = actualReport.getYearStart();
                }
            }
            else
            {
                FileLogger.e(TAG2, "cannot find " + reportType);
            }
            
            if(savedInstanceState != null)
            {
                restoreInstanceState(savedInstanceState);
            }
        }
        
        applyTitle(R.id.rp_title, CompanyManager.activeCompany.getTwoLineLabel());
        applyTailer(R.id.tt_report);
        
        TAG2 = TAG + "/getNewReport";
        // Ids 0 and 1 pick fixed report classes; other ids are matched by the type predicates in
        // the order shown, and id 5 is reached only when none of them matched.
        switch(((ReportSettings) currentData).reportId)
        {
        case 0:
            reportView = new JournalReport(this, (ReportSettings) currentData);
            break;
            
        case 1:
            reportView = new StatementReport(this, (ReportSettings) currentData);
            break;
            
        default:
            if(((ReportSettings) currentData).isTrialBalance())
            {
                reportView = new TrialBalanceReport(this, (ReportSettings) currentData);
                break;
            }
            
            if(((ReportSettings) currentData).isBalanceSheet() || ((ReportSettings) currentData).isIncomeStatement())
            {
                AccountReport accountReport = new AccountReport(this, (ReportSettings) currentData);
                accountReport.offset = 0;
                accountReport.current = null;
                reportView = accountReport;
                break;
            }
            
            if(((ReportSettings) currentData).reportId == 5)
            {
                reportView = new AccountChartReport(this, (ReportSettings) currentData);
                break;
            }
            
            // With no match only an error is logged, and reportView keeps its earlier value.
            FileLogger.e(TAG2, "failed");
        }

        modelToView();
    } // onCreate
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String TAG2 = TAG + "/onActivityResult";
        FileLogger.v(TAG2, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        
        // Runs when a launched screen returns; the record is fetched again by reportType.
        ReportSettings db = (ReportSettings) CompanyManager.activeCompany.population.store.find(IntUtils.zeroPad2(reportType));
        // The stored copy is compared with the one taken when the record was set, so unchanged
        // data keeps the edits still pending on this screen.
        if(db.isModified(savedData))
        {
            setCurrentData(db);
        }
        
        // Request code 98 is only logged; every result ends in modelToView.
        if(requestCode == 98)
        {
            FileLogger.v(TAG2, "returned from webview");
        }

        modelToView();
    } // onActivityResult

    @Override
    public final void updateNavVisibility()
    {
        FileLogger.v(TAG+"/setVisibility", "x");
        ReportSettings r = (ReportSettings) currentData;

        applyTitle(R.id.rp_title, CompanyManager.activeCompany.getTwoLineLabel());

        // month buttons are enabled only inside the fiscal year
        boolean enabled = true;
        ReportSettings dbReport = (ReportSettings) currentData;
        VoucherSet vs = CompanyManager.activeCompany.journal;
        int startDate, endDate, checkDate;
        int fromDate, toDate;
        // Fiscal year bounds and report dates are reduced to year-month values, so the four checks
        // below compare whole months: a from date in the fiscal year's first month disables its
        // back button, which then shows "X".
        startDate = DateUtils.getYearMonth(vs.getFYStart());
        endDate = DateUtils.getYearMonth(vs.getFYEnd());
        fromDate = DateUtils.getYearMonth(dbReport.startDate);
        toDate =DateUtils.getYearMonth(dbReport.endDate);
        // left
        checkDate = fromDate;
        if(checkDate > startDate)
        {
            enabled = true;
        }
        else { enabled = false; }
        setButtonState(fromMonthBackButton, enabled, "-1");
        // right
        checkDate = fromDate;
        if(checkDate < endDate)
        {
            enabled = true;
        }
        else { enabled = false; }
        setButtonState(fromMonthFwdButton, enabled, "+1");
        // left2
        checkDate = toDate;
        if(checkDate > startDate)
        {
            enabled = true;
        }
        else { enabled = false; }
        setButtonState(toMonthBackButton, enabled, "-1");
        // right2
        checkDate = toDate;
        if(checkDate < endDate)
        {
            enabled = true;
        }
        else { enabled = false; }
        setButtonState(toMonthFwdButton, enabled, "+1");
        
        boolean compare = false;

        // For journal, statement, trial balance and id 5 reports the level, zero and compact rows
        // are hidden and their flags are cleared in the model, as is printAll; only trial balances
        // keep the print-account row and flag.
        if( (r.reportId == 0) || (r.reportId == 1) || (r.isTrialBalance()) || (r.reportId == 5))
        {
            toLevelLayout.setVisibility(View.GONE);
            if(!r.isTrialBalance())
            {
                r.printAccount = false;
                pageAccLayout.setVisibility(View.GONE);
            }
            r.printZero = false;
            pageZeroLayout.setVisibility(View.GONE);
            
            r.setCompact(false);
            compLayout.setVisibility(View.GONE);
            r.printAll = false;
        }
        
        if(r.isSingleDate())
        {
            sdateLayout.setVisibility(View.GONE);
        }

        // cty comp
        if(r.isBalanceSheet() || r.isIncomeStatement())
        {
            // The compact row is offered only when CompanyManager.getCompany finds the active
            // company; otherwise compact is forced off.
            if (CompanyManager.getCompany(CompanyManager.activeCompany) != null)
            {
                compLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                r.setCompact(false);
                compLayout.setVisibility(View.GONE);
            }

            ctyCompLayout.setVisibility(View.VISIBLE);
            
            if(r.printAll)
            {
                compare = true;
            }
            else
            {
                compare = false;
            }
            
            // The comparison rows follow printAll: a balance sheet shows only the comparison end
            // date, while an income statement also shows its start date and the minus sign between
            // the two.
            if(r.isBalanceSheet())
            {
                ctyDateLayout.setVisibility(compare ? View.VISIBLE : View.GONE);
                ctySdateText.setVisibility(View.GONE);
                ctyMinusText.setVisibility(View.GONE);
            }
            else if(r.isIncomeStatement())
            {
                ctyDateLayout.setVisibility(compare ? View.VISIBLE : View.GONE);
                ctySdateText.setVisibility(compare ? View.VISIBLE : View.GONE);
                ctyMinusText.setVisibility(compare ? View.VISIBLE : View.GONE);
            }
        }
        else
        {
            ctyCompLayout.setVisibility(View.GONE);
            ctyDateLayout.setVisibility(View.GONE);
        }
        
        // Row colours are applied again once rows have been shown or hidden.
        applyRowColors(R.id.rp_lmain);
    } // setVisibility
    
    // the comparison period has to lie before the report period
    public static boolean isCtyOk(ReportSettings check)
    {
        boolean rv;
        String TAG2 = TAG + "/CtyIsOk";
        FileLogger.v(TAG2, "v");
        
        // The checks run only when a balance sheet or income statement has printAll set; every
        // other case returns true, and compact combined with printAll returns false.
        if( (check.isIncomeStatement() || check.isBalanceSheet())
                && (check.printAll))
        {
            if(check.compact)
            {
                rv = false;
            }
            else
            {
                Date oldStartDate = check.startDate;
                Date oldEndDate = check.endDate;
                Date miniStartDate = check.fromDate;
                Date miniEndDate = check.toDate;
                
                // Income statement: the comparison range must be in order, must end strictly
                // before the report start, and the report range must be in order too. Example: a
                // report from April to June with a comparison from January to March gives true; a
                // comparison ending in April gives false.
                if(check.isIncomeStatement())
                {
                    if(miniStartDate.compareTo(miniEndDate) <= 0)
                    {
                        if(miniEndDate.compareTo(oldStartDate) < 0)
                        {
                            if(oldStartDate.compareTo(oldEndDate) <= 0)
                            {
                                rv = true;
                            }
                            else
                            {
                                rv = false;
                            }
                        }
                        else
                        {
                            rv = false;
                        }
                    }
                    else
                    {
                        rv = false;
                    }
                }
                else if(check.isBalanceSheet())
                {
                    // Balance sheet: only the comparison end date is checked, and it must lie
                    // strictly before the report end date.
                    if(miniEndDate.compareTo(oldEndDate) < 0)
                    {
                        rv = true;
                    }
                    else
                    {
                        rv = false;
                    }
                }
                else
                {
                    rv = false;
                }
            }
        }
        else
        {
            rv = true;
        }

        return(rv);
    }
    
    public static void setCtyDefaultOn(ReportSettings data)
    {
        String TAG2 = TAG + "/CtySetDefaultOn";
        FileLogger.v(TAG2, "v");
        
        // Fills in a default comparison period and sets printAll with compact off; only the given
        // settings object is changed.
        Date sdate = data.startDate;
        Date edate = data.endDate;
        Date csdate = null, cedate = null, ysdate = null, yedate = null;
        FileLogger.v(TAG2, "sdate=" + DateUtils.formatIso(sdate) + 
                " edate=" + DateUtils.formatIso(edate));
        int sm = DateUtils.getMonth(sdate);
        int em = DateUtils.getMonth(edate);
        int diff = em - sm;
        if(data.isIncomeStatement())
        {
            // The income statement default is the first month of the year, from getYearStart() to
            // the end of that month.
            ysdate = data.getYearStart();
            yedate = DateUtils.endOfMonth(ysdate);
            csdate = ysdate;
            cedate = yedate;

            // same length period right before the report period
            if( (DateUtils.getMonth(sdate) > 1) && (DateUtils.getMonth(edate) > 1) && (sm - diff > 1) )
            {
                // Example: a report from the start of April to the end of June gives sm 4, em 6,
                // diff 2; since 4 - 2 > 1 the comparison ends on the day before April and starts
                // on the first day of January. A report from February to March gives 2 - 1 = 1, so
                // the first-month default is kept.
                cedate = DateUtils.addDays(sdate, -1);
                csdate = DateUtils.firstDayOfMonth(DateUtils.addMonths(cedate, -diff));
            }
            
            FileLogger.v(TAG2, "ctysdate=" + DateUtils.formatIso(csdate) + 
                    " ctyedate=" + DateUtils.formatIso(cedate));
            data.setCompact(false);
            data.printAll = true;
            data.fromDate = csdate;
            data.toDate = cedate;
        }
        else
        { // balance sheet
            // substring(5) drops the year from the ISO text and leaves month and day; a quarter
            // end is compared with the end of the month three months earlier, so an end on June 30
            // gives March 31.
            String test = DateUtils.formatIso(edate).substring(5);
            if(test.equals("12-31")
                    || test.equals("09-30")
                    || test.equals("06-30")
                    || test.equals("03-31"))
            {
                data.toDate = DateUtils.endOfMonth((DateUtils.addMonths(edate, -3)));
            }
            else
            {
                // An end date in month 1 uses getYearStart() as the comparison end; any other
                // month uses the end of the month before.
                if(em == 1)
                {
                    data.toDate = data.getYearStart();
                }
                else
                {
                    // vormonat
                    cedate = DateUtils.endOfMonth((DateUtils.addMonths(edate, -1)));
                    data.toDate = cedate;
                }
            }
            // The comparison start is the report start here, and updateNavVisibility shows only
            // the comparison end date for balance sheets.
            data.fromDate = sdate;
            FileLogger.v(TAG2, "ctysdate=" + DateUtils.formatIso(data.fromDate) + 
                    " ctyedate=" + DateUtils.formatIso(data.toDate));
            data.setCompact(false);
            data.printAll = true;               
        }
    } // setCtyDefaultOn
    
    public void ctycompClick(View view)
    {
        String TAG2 = TAG + "/ctycompClick";
        FileLogger.v(TAG2, "x");
        ReportSettings r = (ReportSettings) currentData;

        // When printAll is set, field 11 gets "0". Otherwise field 10 is cleared first if compact
        // is set, the defaults are filled in, field 11 gets "1" and the fields are redrawn.
        // rcompClick does the reverse, so these handlers never set fields 10 and 11 to "1" at the
        // same time.
        if(r.printAll)
        {
            this.setClickValue(11, "0");
        }
        else
        {
            if(r.compact)
            {
                this.setClickValue(10, "0");
            }
            
            setCtyDefaultOn(r);
            
            this.setClickValue(11, "1");
            modelToView();
        }

        updateNavVisibility();
    }

    public static void setButtonState(Button dbtn, boolean check, String valueStr)
    {
        // A disabled button shows "X" instead of an offset, so its label tells the user the month
        // limit has been reached.
        dbtn.setEnabled(check);
        if(!check)
        {
            dbtn.setText("X");
        }
        else
        {
            dbtn.setText(valueStr);
        }
    }
    
    // se: 0 = start date, 1 = end date; the button text holds the month offset
    public final void shiftMonth(View v, int se)
    {
        String TAG2 = TAG + "/tofrombClick";
        String key = ((Button) v).getText().toString();
        int rmonths = 0;
        
        // The label is the month count: "+1" and "-1" become 1 and -1, with 0 as the fallback
        // passed to IntUtils.parseIntOr; dateChange gets se and that count.
        rmonths = IntUtils.parseIntOr(0, key);
        
        FileLogger.v(TAG2, "se=" + se + " months=" + rmonths);
        
        ReportSettings rpt = (ReportSettings) currentData;
        rpt.dateChange(se, rmonths);
        
        modelToView();
    }
    
    public void frombClick(View v)
    {
        shiftMonth(v, 0);
    }

    public void tobClick(View v)
    {
        shiftMonth(v, 1);
    }

    public void ctysdateClick(View v)
    {
        FileLogger.v(TAG+"/ctysdateClick", "x");
        ReportSettings r = (ReportSettings) currentData;

        // Each date dialog gets the field's current value, the fiscal year's start and end, and a
        // target code: 0 start date, 1 end date, 2 comparison start, 3 comparison end.
        DialogUtil.showDateDialog(this,
                new ReportCallback(
                    this, r.name, r.fromDate,
                    CompanyManager.activeCompany.journal.getFYStart(),
                    CompanyManager.activeCompany.journal.getFYEnd(),
                    (ReportSettings) currentData, 2));        
    }
    
    public void ctyedateClick(View v)
    {
        FileLogger.v(TAG+"/ctyedateClick", "x");
        ReportSettings r = (ReportSettings) currentData;

        DialogUtil.showDateDialog(this,
                new ReportCallback(
                    this, r.name, r.toDate,
                    CompanyManager.activeCompany.journal.getFYStart(),
                    CompanyManager.activeCompany.journal.getFYEnd(),
                    (ReportSettings) currentData,
                    3));

    }

    public void redateClick(View v)
    {
        FileLogger.v(TAG+"/redateClick", "x");
        ReportSettings r = (ReportSettings) currentData;

        DialogUtil.showDateDialog(this,
                new ReportCallback(
                    this, r.name, r.endDate,
                    CompanyManager.activeCompany.journal.getFYStart(),
                    CompanyManager.activeCompany.journal.getFYEnd(),
                    (ReportSettings) currentData,
                    1));
    }
    
    public void rsdateClick(View v)
    {
        FileLogger.v(TAG+"/rsdateClick", "x");
        ReportSettings r = (ReportSettings) currentData;

        DialogUtil.showDateDialog(this,
                new ReportCallback(
                    this, r.name, r.startDate,
                    CompanyManager.activeCompany.journal.getFYStart(),
                    CompanyManager.activeCompany.journal.getFYEnd(),
                    (ReportSettings) currentData,
                    0));
    }
    
    public void rfontClick(View v)
    {
        String TAG2 = TAG + "/rfontClick";
        FileLogger.v(TAG2, "x");
        
        // Each number dialog has its own ProgressHandler id (0 level, 1 font size, 2 lines per
        // page), so the returned number reaches the right setting.
        ProgressHandler h = new ProgressHandler(this, 1);
        DialogUtil.showNumberDialog(this, 6, 40, 16, h);        
    }
    
    public void rlppClick(View v)
    {
        String TAG2 = TAG + "/rlppClick";
        FileLogger.v(TAG2, "x");
        
        // getMaxRows() is the same limit onCreate uses to cut back trial balances.
        int maxLevel = ((ReportSettings) currentData).getMaxRows();
        ProgressHandler h = new ProgressHandler(this, 2);
        DialogUtil.showNumberDialog(this, 5, 100, maxLevel, h);        
    }
    
    public void rpbrksClick(View v)
    {
        String TAG2 = TAG + "/rpbrksClick";
        FileLogger.v(TAG2, "x");
        ReportSettings r = (ReportSettings) currentData;
        // The toggles all follow one pattern: the opposite of the current flag is turned into its
        // stored character by BooleanUtils.toDbChar and passed to setClickValue with the field
        // number.
        String rv;
        if(r.printBreaks)
        {
            rv = BooleanUtils.toDbChar(false);
        }
        else
        {
            rv = BooleanUtils.toDbChar(true);
        }
        
        this.setClickValue(7, rv);
    }

    public void rppgClick(View v)
    {
        String TAG2 = TAG + "/rppgClick";
        FileLogger.v(TAG2, "x");
        ReportSettings r = (ReportSettings) currentData;
        String rv;
        
        if(r.printPageNumbers)
        {
            rv = BooleanUtils.toDbChar(false);
        }
        else
        {
            rv = BooleanUtils.toDbChar(true);
        }

        this.setClickValue(8, rv);
    }
    

    public void rcompClick(View v)
    {
        String TAG2 = TAG + "/rcompClick";
        FileLogger.v(TAG2, "x");
        ReportSettings r = (ReportSettings) currentData;
        
        // Switching compact on also sends "0" to field 11, the field that ctycompClick sets for a
        // comparison, and the visibility is then recomputed.
        if(r.compact)
        {
            this.setClickValue(10, "0");
        }
        else
        {
            this.setClickValue(10, "1");
            this.setClickValue(11, "0");
        }
        
        updateNavVisibility();
    }

    public void rtolevelClick(View v)
    {
        String TAG2 = TAG + "/rtolevelClick";
        FileLogger.v(TAG2, "x");
        
        // The level can go up to the company's account number length, which is also the starting
        // value.
        int maxLevel = CompanyManager.activeCompany.accountNumberLength;
        ProgressHandler h = new ProgressHandler(this, 0);
        DialogUtil.showNumberDialog(this, 1, maxLevel, maxLevel, h);        
    } // rtolevelClick
    
    public void rpaccClick(View v)
    {
        String TAG2 = TAG + "/rpaccClick";
        FileLogger.v(TAG2, "x");
        ReportSettings r = (ReportSettings) currentData;
        String rv;
        
        if(r.printAccount)
        {
            rv = BooleanUtils.toDbChar(false);
        }
        else
        {
            rv = BooleanUtils.toDbChar(true);
        }

        this.setClickValue(4, rv);
    }

    public void rpzeroClick(View v)
    {
        String TAG2 = TAG + "/rpzeroClick";
        FileLogger.v(TAG2, "x");
        ReportSettings r = (ReportSettings) currentData;
        String rv;
        
        if(r.printZero)
        {
            rv = BooleanUtils.toDbChar(false);
        }
        else
        {
            rv = BooleanUtils.toDbChar(true);
        }

        this.setClickValue(5, rv);
    }

    // ################################ Routines and Subs #######################
    // ### 1:labels
    public final void setLabels()
    {
        String TAG2 = TAG + "/setUlabels";
        FileLogger.v(TAG2, "x");

        setTextValue(R.id.rp_uname,     StringResources.getString("reportname"));
        setTextValue(R.id.rp_ufrom,     StringResources.getString("fromdate"));
        setTextValue(R.id.rp_uto,       StringResources.getString("todate"));
        setTextValue(R.id.rp_utolevel,  StringResources.getString("tolevel"));
        setTextValue(R.id.rp_upacc,     StringResources.getString("printacc"));
        setTextValue(R.id.rp_upzero,    StringResources.getString("printzero"));
        setTextValue(R.id.rp_ufont,     StringResources.getString("fontsize"));
        setTextValue(R.id.rp_upbrks,    StringResources.getString("pagebreaks"));
        setTextValue(R.id.rp_uppg,      StringResources.getString("ppg"));
        setTextValue(R.id.rp_ulpp,      StringResources.getString("replmax"));
        setTextValue(R.id.rp_ucomp,     StringResources.getString("comppy"));
        setTextValue(R.id.rp_uctycomp,  StringResources.getString("compty"));

        // setLabels runs in onCreate before currentData is set, so it looks up the stored record
        // by reportType itself; trial balances relabel the print-account row.
        ReportSettings r = (ReportSettings) CompanyManager.activeCompany.population.store.find(IntUtils.zeroPad2(reportType));
        if((r != null) && (r.isTrialBalance()))
        {
            setTextValue(R.id.rp_upacc, MessageUtil.joinMessage(
                    StringResources.getString("print"),
                    StringResources.getString("name")));
        }

        FileLogger.v(TAG2, "-");
    }

    // ### 2:ctrl: report (format 0 = view, 1 = print, 2 = csv)
    public void viewClick(View v)
    {
        FileLogger.v(TAG+"/viewClick", "x");
        reportView.format = 0;

        runReport();
    }

    public void printClick(View v)
    {
        FileLogger.v(TAG+"/printClick", "x");
        reportView.format = 1;

        runReport();
    }

    public void csvClick(View v)
    {
        FileLogger.v(TAG+"/csvClick", "x");
        
        reportView.format = 2;

        runReport();    
    }
    
    public final void runReport()
    {
        String TAG2 = TAG + "/goclick";
        FileLogger.v(TAG2, "x");
        ReportSettings actualData = (ReportSettings) currentData;

        // An invalid comparison period stops the run with an error toast, and no task is started.
        if(isCtyOk(actualData))
        {
            // The report runs on a new thread through CallbackRunnable rather than on the UI
            // thread; the task gets this activity, the log tag and the settings.
            BackgroundTask task = new BackgroundTask(this, TAG2, actualData, 3);
            Thread thread = new Thread(new CallbackRunnable(task));
            thread.start();
        }
        else
        {
            MessageUtil.showErrorToast(this, StringResources.getString("notpossible"), StringResources.getString("compto"));
        }
    } // runreport
    
    // #######################################################################
    @Override
    public final boolean save()
    {
        String TAG2 = TAG + "/save";
        boolean rv = false;
        
        // Settings whose start date lies in a different year from the active company's year are
        // not saved, and false is returned.
        if(DateUtils.getYear(((ReportSettings) currentData).startDate) != CompanyManager.activeCompany.year)
        {
            rv = false;
            FileLogger.v(TAG2, "year changed -> skip");
        }
        else if(saveCurrentData())
        {
            // The stored record takes the edited values through copyFrom before it is serialized,
            // so the store in memory and the appended line hold the same values.
            ReportSettings rep = (ReportSettings) getDbData();
            rep.copyFrom((ReportSettings) currentData);
    
            String TAG3 = ReportSettings.LOG_TAG + "/save";
            FileLogger.v(TAG3, "for " + IntUtils.zeroPad2(rep.reportId));
            ArrayList<String> data = new ArrayList<String>();
            String fspec = rep.parent.getUpdateDataPath();
            // The report's line is appended to the update file as Voucher.save does (as .enc when
            // encrypted); the loader applies later lines over earlier ones.
            data.add(rep.serialize());
            if (CompanyManager.settings.encrypted)
                SecureFileStore.writeAllLines(SecureFileStore.toEncPath(fspec), SecureFileStore.encryptAll(data), true);
            else
                SecureFileStore.writeAllLines(fspec, data, true);
            FileLogger.v(TAG3, "wrote " + data.size() + " lines to " + fspec);
    
            MessageUtil.showSavedToast(this);
            FileLogger.v(TAG2, "saved");
    
            rv = true;
        }

        return(rv);
    }

    @Override
    public void back(View view)
    {
        FileLogger.v(TAG+"/back", "x");
        // Views are copied into the model first, so edits still in the fields count for
        // isModified.
        copyViewsToModel();
        if(isModified())
        {
            save();
        }
        
        // The screen closes whether the save ran, failed or was skipped.
        finish();
    }

    @Override
    public void menu(View view)
    {
        FileLogger.v(TAG+"/menu", "x");
    }

    @Override
    public void search(View view)
    {
        FileLogger.v(TAG+"/search", "x");
    }

    @Override
    public final Record getDbData()
    {
        // Looks up the stored record by the key of the edited copy; save copies the edits into
        // this record.
        Record rv = CompanyManager.activeCompany.population.store.find(currentData.getKey()); 
        return(rv);
    }    
}

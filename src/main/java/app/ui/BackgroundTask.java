/*
 * Runs one of several background jobs chosen by kind when onResult is called. Some kinds only post
 * a runnable to an activity's handler. Others run a report and write its HTML or CSV output,
 * rebuild the voucher search list, offer a theme copy, load the company set at startup, or switch
 * the active company. For each kind, target, context and extra hold different objects, and the
 * case that reads them casts them back. A wrong pairing of kind and constructor arguments
 * therefore fails with a ClassCastException.
 */
package app.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.ActivityMaintenance;
import com.lantazo.activity.ActivityReport;
import com.lantazo.activity.ActivitySearchVoucher;
import com.lantazo.activity.ActivityTheme;
import com.lantazo.activity.ActivityWebview;

import java.util.ArrayList;

import app.api.ActionRunnable;
import app.ledger.AppInfo;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.EmergencyBackupTask;
import app.ledger.ReportSettings;
import app.ledger.ThemeData;
import app.ledger.ThemeSettings;
import app.ledger.Voucher;
import app.report.ReportBase;
import app.report.ReportTask;
import widget.autoscroll.TaskRunnable;
import app.util.CallbackRunnable;
import app.util.FileLogger;
import app.util.SecureFileStore;

/**
 * One callback class whose behaviour is selected by kind; the meaning of target, context and extra
 * differs per kind, and the constructors assign them in different orders.
 */
public final class BackgroundTask extends KeyDispatchCallback {
  /**
   * No constructor checks the range of kind: any value above 6 takes the default branch, which
   * switches the active company.
   */
  public final int kind;
  public final Object context;
  public final Object target;
  public final Object extra;

  /**
   * Sets kind 1 with the activity in context, so case 1 reads the activity from context instead of
   * target.
   */
  public BackgroundTask(ActivityMain act, Company comp, String jobName) {
    kind = 1;
    context = act;
    target = comp;
    extra = jobName;
  }

  /**
   * The variant flag is never stored and plays no part in which branch runs.
   */
  public BackgroundTask(Object target, Object context, Object extra, int kind, boolean variant)
      {
    this.kind = kind;
    this.target = target;
    this.context = context;
    this.extra = extra;
  }

  /**
   * Note the argument order: extra comes before context here.
   */
  public BackgroundTask(Object target, Object extra, Object context, int kind) {
    this.kind = kind;
    this.target = target;
    this.extra = extra;
    this.context = context;
  }

  @Override
  public void onResult(String result) {
    switch (kind) {
      // Posts to the main activity's handler a TaskRunnable carrying code 16 and this task; the
      // result string is dropped.
      case 0: {
        ActivityMain act = (ActivityMain)target;
        act.handler.post(new TaskRunnable(16, this));
        break;
      }

      case 1: {
        ActivityMain act = (ActivityMain)context;
        act.handler.post(new TaskRunnable(17, this));
        break;
      }

      // Posts the result string, with code 10, to the maintenance activity's handler through an
      // ActionRunnable.
      case 2: {
        ActivityMaintenance act2 = (ActivityMaintenance)target;
        act2.handler.post(new ActionRunnable(this, result, 10));
        break;
      }

      // Here target is the report activity, context the ReportSettings and extra the job name used
      // as the log tag.
      case 3: {
        ActivityReport activityReport = (ActivityReport)target;
        String jobName = (String)extra;
        FileLogger.debug(jobName, "thread start");
        ReportSettings config = (ReportSettings)context;
        // Compact reports need the active company's data loaded before the report task runs.
        if (config.compact) {
          Company company = CompanyManager.getCompany(
              CompanyManager.activeCompany);
          CompanyManager.ensurePopulated(company);
        }
        ((ReportTask)activityReport.reportView).run();
        // The registry key is what the follow-up activity receives, so it can find this same
        // report view again.
        String key = TaskRegistry.put(ActivityReport.TAG,
            config.getReportTypeName(),
            activityReport.passerId,
            activityReport.reportView);
        // Format 0 opens the report's own view class with request code 1. Any other format writes
        // an HTML file and opens the web view with request code 98.
        if (activityReport.reportView.format == 0) {
          Intent intent = new Intent(activityReport,
              activityReport.reportView.getViewClass());
          intent.putExtra(config.getReportTypeName(), key);
          activityReport.startActivityForResult(intent, 1);
        }
        else {
          ArrayList<String> dataLines = activityReport.reportView.lines;
          ArrayList<String> outLines;

          String logTag = ReportBase.logTag + "/writeWebviewFile" + "x";
          String filename = activityReport.reportView.getHtmlPath();

          // The loop body runs once: each path ends in a break, and break is used to skip the HTML
          // branch after the CSV output is written.
          while (true) {
            // Non-HTML reports are HTML-encoded in a pre block for display, and the same CSV lines
            // are also saved as a CSV under the backup directory.
            if (!activityReport.reportView.isHtml()) {
              outLines = new ArrayList<>();
              outLines.add("<html><head></head>" + "<body><pre>");
              for (Object line : activityReport.reportView.csvLines)
                outLines.add(TextUtils.htmlEncode((String) line));
              outLines.add("</pre></body></html>");
              SecureFileStore.writeAllLines(filename, outLines, false);
              outLines.clear();
              outLines.addAll(activityReport.reportView.csvLines);
              SecureFileStore.writeAllLines(
                  AppInfo.backupDir + "/"
                  + activityReport.reportView.buildFileName() + ".csv",
                  outLines, false);
              break;
            }
            
            ReportSettings settings = activityReport.reportView.settings;
            FileLogger.debug("Html/GetCss", "v");
            String css;
            // Cell padding applies only with collapsed borders, that is, when neither separate
            // borders nor row spacing is on. For example, fontSize 12 without wide padding gives
            // font-size 12px, padding-top and padding-bottom 3px and padding-right 30px; wide
            // padding raises these to 4px and 60px.
            if (!settings.useSeparateBorders() && !settings.useRowSpacing()) {
              int cellPaddingTop = settings.useWidePadding() ? 4 : 3;
              int cellPaddingRight = settings.useWidePadding() ? 60 : 30;
              int fontSize = settings.fontSize;
              css = "<!-- CSS -->\n<style type=\"text/css\">\n   .nowrap {white-space: nowrap;}    body {\n        background-color : white;\n        color : black;\n        font-family : Verdana, Arial, Helvetica;\n        font-size: {$font}px;\n        margin: 10px;\n    }\n    h1 {font-size: 100%; font-weight: bold;}\n    tr.trtopb {\n        border-top: 1px solid black;\n    }\n    table {\n        border-collapse: collapse; \n        font-size: {$font}px;\n    }\n    table th, td { \n        font-weight: normal;\n        padding-top:{$cpt}px; \n        padding-bottom:{$cpt}px; \n        padding-right:{$cpr}px; \n        padding-left:2px; \n    }\n</style>\n"
                  .replace("{$font}", String.valueOf(fontSize))
                  .replace("{$cpt}", String.valueOf(cellPaddingTop))
                  .replace("{$cpr}", String.valueOf(cellPaddingRight));
            }
            else {
              // With separate borders or row spacing, cells get no padding rules, and rows get 2px
              // of vertical spacing through border-spacing instead.
              int fontSize = settings.fontSize;
              css = "<!-- CSS -->\n<style type=\"text/css\">\n   .nowrap {white-space: nowrap;}    body {\n        background-color : white;\n        color : black;\n        font-family : Verdana, Arial, Helvetica;\n        font-size: {$font}px;\n        margin: 10px;\n    }\n    h1 {font-size: 100%; font-weight: bold;}\n    tr.trtopb {\n        border-top: 1px solid black;\n    }\n    table {\n        border-collapse: separate; \n        border-spacing: 0px 2px; \n        font-size: {$font}px;\n    }\n    table th, td { \n        font-weight: normal;\n    }\n</style>\n"
                  .replace("{$font}", String.valueOf(fontSize));
            }
            String buf = "<html>" + "<head>";
            buf += "\n";
            buf += css;
            buf += "</head><body>";
            buf += "\n";
            // The head with its CSS is written first; the report lines follow it, passed with the
            // flag set to true.
            SecureFileStore.writeAllText(filename, buf);
            SecureFileStore.writeAllLines(filename, dataLines, true);
            break;
          }
          FileLogger.debug(logTag, "wrote webview to " + filename);
          FileLogger.debug(jobName, "wrote " + filename);
          Intent intent = new Intent(activityReport, ActivityWebview.class);
          intent.putExtra("reportobkey", key);
          activityReport.startActivityForResult(intent, 98);
        }
        break;
      }

      // Clears the search set, merges in the company journal around the current item, and flattens
      // every voucher's records into the activity's items. It then posts code 19 to the activity's
      // handler so the list is refreshed there.
      case 4: {
        ActivitySearchVoucher actSearch = (ActivitySearchVoucher)target;
        Company comp = (Company)context;
        String jobName = (String)extra;
        actSearch.voucherSet.clearAll();
        actSearch.voucherSet.mergeFrom(comp.journal, actSearch.currentItem);
        actSearch.items.clear();
        Voucher voucher;
        for (Object rec : actSearch.voucherSet.store.items) {
          voucher = (Voucher)rec;
          voucher.addRecordsTo(actSearch.items);
        }
        FileLogger.debug(jobName, "itemList.size="
            + actSearch.items.size());
        actSearch.handler.post(new TaskRunnable(19, this));
        break;
      }

      case 5: {
        final ThemeSettings themeSet = CompanyManager.themeSet;
        // Only the copy is edited; the theme currently shown stays as it is.
        final ThemeData tmp2 = ((ThemeData)((ActivityTheme)target).currentData).copy();
        // The copied theme gets an id one above the highest theme id, so no stored theme is replaced.
        tmp2.themeId = ((ThemeData)themeSet.store.last()).themeId + 1;
        final ArrayList<String> itemList = new ArrayList<>(2);
        itemList.add(MessageUtil.joinMessage(StringResources.getString("light")));
        itemList.add(MessageUtil.joinMessage(StringResources.getString("dark")));
        String titleId = StringResources.getString("choose");
        String str2 = StringResources.getString("lightness");
        String titleMessage = MessageUtil.joinMessage(titleId, str2);
        // The choice dialog offers light and dark. The MenuActionHandler receives the copy and the
        // theme set, so the pick is applied to the new theme.
        DialogUtil.showChoiceDialog(
            (ActivityTheme)context,
            titleMessage,
            itemList,
            new MenuActionHandler(this, tmp2, themeSet));
        break;
      }

      // Loads the company set once at startup: target is the CompanyManager, context the main
      // activity and extra the callback that gets the outcome.
      case 6: {
        ActivityMain act2 = (ActivityMain)context;
        String errStr = null;
        String logTag = CompanyManager.tag + "/populateThread" + "x";
        CompanyManager compset1 = (CompanyManager)target;
        if (compset1.size2() == 0) {
          try {
            // The first-run setup runs only when neither the company set file nor the encrypted
            // companyset.enc file exists under the base directory.
            if (!SecureFileStore.fileExists(CompanyManager.getCompanySetPath())
                && !SecureFileStore.fileExists(AppInfo.baseDir + "/companyset.enc")) {
              CompanyManager.firstTime(compset1, act2);
            }
            CompanyManager.readData(compset1);
            AppInfo.logDiagnostics();
            ViewUtils.applyTheme(act2, CompanyManager.getCurrentTheme());
            CompanyManager.dataSet.populate();
            FileLogger.deleteLogs();
            // The emergency backup starts on its own thread, and only while the company limit has
            // not been reached.
            if (!CompanyManager.limitReached) {
              EmergencyBackupTask emergencyTask = new EmergencyBackupTask();
              new Thread(new CallbackRunnable(emergencyTask)
                  ).start();
            }
          }
          catch (RuntimeException ex) {
            FileLogger.errorWithException(logTag, "failed", ex);
            CompanyManager.addMessage(MessageUtil.restoreError(ex.getMessage()));
            errStr = "1";
          }
        }
        else {
          FileLogger.debug(logTag, "populated already -> skip");
        }
        ((BackgroundTask)extra).onResult(errStr);
        FileLogger.debug(logTag, "-");
        break;
      }

      // Switches the active company to the one in extra. Releasing the old company's data happens
      // only when the ids differ, and loading happens only when the new company has no population
      // yet.
      default: {
        String jobName = CompanyManager.tag + "/activateCompanyThread" + "x";
        String activeKey = CompanyManager.activeCompany.getKey();
        Company comp = (Company)extra;
        if (!activeKey.equals(comp.getKey())) {
          FileLogger.debug(jobName,
              "activating " + comp.getKey());
          if (CompanyManager.activeCompany.id != comp.id) {
            CompanyManager.activeCompany.releasePopulation();
          }
          CompanyManager.setActiveCompany(comp);
          if (comp.population != null) {
            FileLogger.debug(jobName, "already populated");
          }
          else {
            CompanyManager.populateCompany(comp);
          }
        }
        else {
          FileLogger.debug(jobName, "already ok");
        }
        // The company set is saved even when the company was already active.
        CompanyManager.saveCompanySet();
        KeyDispatchCallback callback = (KeyDispatchCallback)context;
        if (callback != null) {
          callback.onResult(null);
        }
        FileLogger.debug(jobName,
            "- " + comp.getKey());
      }
    }
  }
}

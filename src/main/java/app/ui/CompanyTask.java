/*
 * Runs one of several follow-up jobs chosen by kind when a key or result arrives. Most kinds post
 * an ActionRunnable or TaskRunnable to an activity's handler with a fixed code. Others generate a
 * report, reposition the voucher list, make a local backup, or make sure a company's data is
 * loaded. context and extra hold different objects for each kind, and each case casts them back.
 */
package app.ui;

import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.ActivityMaintenance;
import com.lantazo.activity.ActivityVoucher;

import java.util.Date;

import app.ledger.AppSettings;
import app.ledger.AppInfo;
import app.ledger.BackupStore;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.Record;
import app.report.ReportTask;
import widget.autoscroll.TaskRunnable;
import app.util.FileLogger;
import app.util.SecureFileStore;
import app.api.ActionRunnable;

public final class CompanyTask extends KeyDispatchCallback {
  public final Object context;
  public final Object extra;
  public final int kind;

  public CompanyTask(Object context, Object extra, int kind) {
    this.kind = kind;
    this.context = context;
    this.extra = extra;
  }

  /**
   * The manager argument is not stored. Kind 8 takes the default branch, with the company in extra
   * and the callback in context.
   */
  public CompanyTask(CompanyManager manager, Company comp, KeyDispatchCallback callback) {
      this.kind = 8;
      this.extra = comp;
      this.context = callback;
  }

  @Override
  public void onResult(final String key) {
    switch (kind) {
      case 0: {
        ActivityMain act = (ActivityMain)context;
        act.handler.post(new ActionRunnable(this, key, 7));
        break;
      }

      // Kinds 1 and 3 get their activity from a DialogCallback's arg1 instead of directly from
      // context.
      case 1: {
        DialogCallback dc = (DialogCallback)context;
        ActivityMain act = (ActivityMain)dc.arg1;
        act.handler.post(new ActionRunnable(this, key, 8));
        break;
      }

      case 2: {
        ActivityMaintenance act = (ActivityMaintenance)context;
        act.handler.post(new ActionRunnable(this, key, 9));
        break;
      }

      case 3: {
        DialogCallback dc = (DialogCallback)context;
        ActivityMaintenance act = (ActivityMaintenance)dc.arg1;
        act.handler.post(new ActionRunnable(this, key, 11));
        break;
      }

      // Generation runs on the calling thread; only the completion with code 18 is posted to the
      // activity's handler.
      case 4: {
        String job = (String)extra;
        FileLogger.debug(job, "run thread start");
        NaviBarActivity act = (NaviBarActivity)context;
        ((ReportTask)act.model).generate();
        act.handler.post(new TaskRunnable(18, this));
        FileLogger.debug(job, "run thread end");
        break;
      }

      case 5: {
        ActivityVoucher act = (ActivityVoucher)context;
        final Record rec = (Record)extra;
        act.scrollToCurrent(rec);
        act.accountEdit.requestFocus();
        break;
      }

      case 6: {
        String tag = (String)extra;
        ActivityVoucher act = (ActivityVoucher)context;
        FileLogger.debug(tag, "run/current=" + act.currentData.getLookupKey());
        act.rebuildItemList();
        act.scrollToCurrent(act.currentData);
        break;
      }

      // Zips the database under a newly made backup name. On success it stamps blockLast with the
      // current time, saves the settings and reloads the backup list before reporting. The
      // callback in extra gets the backup name on success and null on failure, and is skipped when
      // null.
      case 7: {
        String bid = null;
        String tag = BackupStore.TAG
          + "/backupLocal" + "x";
        BackupStore backupService = (BackupStore)context;
        String tag2 = BackupStore.TAG
          + "/backupLocal";
        FileLogger.debug(tag2, "x");
        String name = BackupStore.makeBackupName();
        boolean opok = SecureFileStore.zipDb(name, AppInfo.logDir);
        if (opok) {
          AppSettings settings = CompanyManager.settings;
          settings.blockLast = new Date();
          settings.save();
          backupService.populate();
          FileLogger.debug(tag2, "- ok bid=" + name);
          bid = name;
        } else {
          FileLogger.debug(tag2, "- failed");
        }
        KeyDispatchCallback callback = (KeyDispatchCallback)extra;
        if (callback != null) {
          callback.onResult(bid);
        }
        FileLogger.debug(tag, "-");
        break;
      }

      // Covers kind 8 and any other unhandled kind: it loads the company in extra when needed,
      // then reports null to the callback in context.
      default: {
        String tag = CompanyManager.tag
          + "/populateCompanyThreadX" + "x";
          CompanyManager.ensurePopulated((Company)extra);
          KeyDispatchCallback callback = (KeyDispatchCallback)context;
          // The callback is required here; a null context throws.
          callback.onResult(null);
          FileLogger.debug(tag, "-");
      }
    }
  }
}

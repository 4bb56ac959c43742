/*
 * Runs the action that a user confirmed, chosen by kind. Kind 0 deletes a company with its files
 * and refreshes the company screen. Kind 1 returns a search pick to the calling screen. Any other
 * kind deletes a theme. The first constructor always sets kind 1, and the second takes kind
 * directly and casts its DataLine to Record. payload holds a company name, a button tag or a
 * ThemeSettings, depending on kind, and activity must be the matching screen type or the casts in
 * run fail.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.callback.ChoiceCallback;
import app.ledger.Company;
import app.ledger.CompanyManager;
import app.ledger.DataLine;
import app.ledger.EmergencyBackupTask;
import app.ledger.Record;
import app.ledger.ThemeData;
import app.ledger.ThemeSettings;
import app.util.CallbackRunnable;
import app.util.FileLogger;
import app.util.IntUtils;
import app.util.SecureFileStore;

import com.lantazo.activity.ActivityCompany;
import com.lantazo.activity.ActivitySearchBackstore;
import com.lantazo.activity.ActivityTheme;
import com.lantazo.activity.BaseDataActivity;

public final class ActionTask extends ChoiceCallback {

    public final Activity activity;
    public final String label;
    public final Record item;
    public final Object payload;
    public final int kind;

    public ActionTask(ActivitySearchBackstore activity, String label, Record item,
                      String buttontag) {
        super(0);
        this.kind = 1;
        this.activity = activity;
        this.label = label;
        this.item = item;
        payload = buttontag;
    }

    public ActionTask(BaseDataActivity activity, String label, Object argument, DataLine item,
                      int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
        this.label = label;
        payload = argument;
        this.item = (Record)item;
    }

    @Override
    public final void run() {

        switch (kind) {
            // delete company
            case 0: {
                String logTag = ActionTask.this.label;
                ActivityCompany actionact = (ActivityCompany) ActionTask.this.activity;

                FileLogger.debug(logTag, "yes");
                CompanyManager cmanager = CompanyManager.companySet;
                String companyName = (String) payload;

                FileLogger.debug(CompanyManager.TAG + "/del", "x ".concat(companyName));
                Company currentCompany = cmanager.findCompany(companyName);

                // An unknown company name skips both the file deletion and the screen refresh and
                // just returns.
                if (currentCompany != null) {

                    // first delete data files
                    String logTag2 = Company.TAG + "/del";

                    FileLogger.debug(logTag2, "x");

                    // The company's population is released before its files are deleted.
                    currentCompany.releasePopulation();

                    // then delete the datafile itself
                    String path = currentCompany.getDataFilePath();
                    // With encryption on, the stored file carries ".enc" in place of ".dat", so
                    // the path is rewritten before deletion; for example "x.dat" becomes "x.enc".
                    if (CompanyManager.settings.encrypted) {
                        SecureFileStore.deleteFile(path.replace(".dat", ".enc"));
                    } else {
                        SecureFileStore.deleteFile(path);
                    }

                    // then delete the datafile backup
                    path = currentCompany.getUpdateDataPath();
                    if (CompanyManager.settings.encrypted) {
                        SecureFileStore.deleteFile(path.replace(".dat", ".enc"));
                    } else {
                        SecureFileStore.deleteFile(path);
                    }

                    FileLogger.debug(logTag2, "-");

                    // then from metafile and metahistory
                    cmanager.remove(companyName);
                    // After removal, a backup of the company list runs on a new thread; when the
                    // active company was deleted, it runs after the next one is activated.
                    EmergencyBackupTask abt = new EmergencyBackupTask(cmanager);
                    // item is cast to Company. When the deleted company was the active one, item
                    // is started with the backup as its action; otherwise the backup runs at once
                    // on a plain thread.
                    if (companyName.equals(CompanyManager.activeCompany.getKey()))
                        CompanyManager.startCompanyAction((Company) item, abt);
                    else
                        new Thread(new CallbackRunnable(abt)).start();
                }

                if (currentCompany != null) {
                    // The screen is loaded from item's deepCopy and redrawn.
                    actionact.setCurrentData(((Company) item).deepCopy());
                    actionact.modelToView();
                }
                return;
            }

            case 1: {
                String logTag3 = ActionTask.this.label;
                FileLogger.debug(logTag3, "yes");

                Intent kv = new Intent();
                kv.putExtra("key", item.getKey());
                kv.putExtra("button", (String) payload);

                ActivitySearchBackstore actionact3 = (ActivitySearchBackstore) ActionTask.this.activity;
                // The caller reads the "key" and "button" extras.
                actionact3.setResult(Activity.RESULT_OK, kv);
                // finish comes after setResult, so the caller receives the key and button extras.
                actionact3.finish();
                return;
            }

            // delete theme
            default: {
                FileLogger.debug(ActionTask.this.label, "yes");
                ThemeSettings ts = (ThemeSettings) payload;
                ThemeData theme = (ThemeData) item;
                // The theme's key comes from its themeId through zeroPad3; the same key form is
                // used for the removal below.
                String key2 = IntUtils.zeroPad3(theme.themeId);

                ThemeData objthemd = (ThemeData) ts.store.find(key2);

                ActivityTheme actionact2 = (ActivityTheme) activity;

                // The screen moves on to a copy of the theme in use, which is applied in place of
                // a preview of the deleted theme.
                actionact2.setCurrentData(CompanyManager.getCurrentTheme().copy());

                // The theme is removed in memory before saveTheme, so the saved settings no longer
                // include it.
                ts.remove(IntUtils.zeroPad3(theme.themeId));

                ts.saveTheme();

                // After saving, the theme in use is activated and applied again, and the view is
                // refreshed from the copy set above.
                ColorTheme.activate(actionact2, CompanyManager.getCurrentTheme());
                actionact2.applyTheme();
                actionact2.modelToView();
                return;
            }
        }
    }
}

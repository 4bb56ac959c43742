/*
 * Runs the action for a yes answer to one of several confirmation dialogs, chosen by kind. arg1
 * and arg2 carry kind-specific objects that each branch casts to the type it expects. Kind 0
 * resets a voucher and signals its task, 1 opens settings or maintenance, 2 starts a cloud sync, 3
 * restores an emergency backup on a new thread, and any other kind resets and closes settings.
 */
package app.ui;

import android.content.Intent;

import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.ActivityMaintenance;
import com.lantazo.activity.ActivitySettings;
import com.lantazo.activity.ActivityVoucher;

import app.callback.ChoiceCallback;
import widget.autoscroll.TaskRunnable;
import app.ledger.BackupStore;
import app.ledger.CompanyManager;
import app.ledger.RestoreThread;
import app.util.CallbackRunnable;
import app.util.FileLogger;

public final class DialogCallback extends ChoiceCallback {
	public final Object arg1;
	public final Object arg2;
	
	public final int kind;
	public DialogCallback(Object obj1, Object obj2, int kind) {
		super(0);
		this.kind = kind;
		this.arg1 = obj1;
		this.arg2 = obj2;
	}
	
	@Override
	public void run() {
		Object obj1 = arg1;
		Object obj2 = arg2;
		
		switch (kind) {
		case 0:
			{
			ActivityVoucher activity = (ActivityVoucher) obj1;
			
			// The voucher is reset before the task is told, so the task sees the cleared data.
			activity.resetCurrentData();
			((CompanyTask)obj2).onResult(null);
			}
			break;
		case 1: 
			{
			// arg1 holds a TaskRunnable whose payload is a BackgroundTask
			BackgroundTask m = (BackgroundTask) ((TaskRunnable)obj1).payload;
			
			String logStr = (String) m.extra;
			FileLogger.debug(logStr, "yes");
			String warningMsg = (String) obj2;
			
			// Only this exact warning text leads to settings. Any other message opens maintenance
			// with request code 5, so the result returns to ActivityMain.
			if (warningMsg.equals("You can change the language from Maintenance / Settings")) {
				
				Intent intent = new Intent((ActivityMain) m.target, ActivitySettings.class);
            	((ActivityMain) m.target).startActivity(intent);
			} else {
				Intent intent = new Intent((ActivityMain) m.target, ActivityMaintenance.class);
				((ActivityMain) m.target).startActivityForResult(intent, 5);
			}
			FileLogger.debug(logStr, "-");
			}
			break;
		case 2: {
			// getClass() throws a NullPointerException if companySet is null, which stops the
			// branch before the data set is used.
			CompanyManager.companySet.getClass();
			BackupStore store = CompanyManager.dataSet;
			store.startCloudSync(new CompanyTask(this, store, 1));
			}
			break;
		case 3: {
			String logStr = (String)obj2;
			FileLogger.debug(logStr, "yes");
        	
        	ActivityMaintenance m = (ActivityMaintenance) obj1;
        	CompanyManager.companySet.getClass();
        	BackupStore store = CompanyManager.dataSet;
        	store.getClass();
        	String filepath = BackupStore.findEmergencyZip();
        	CompanyTask task = new CompanyTask(this, m, 3);
            // The restore runs on its own thread through CallbackRunnable, so this handler returns
            // at once; the CompanyTask of kind 3 is handed to the restore.
            RestoreThread r = new RestoreThread(store, m, filepath, true, task);
            Thread t = new Thread(new CallbackRunnable(r));
            t.start();
			}
			break;
		default: {
			String logStr = (String)obj2;
			FileLogger.debug(logStr, "got yes");
			
			// Any kind other than 0 to 3 expects arg1 to be an ActivitySettings and arg2 the log
			// tag.
			ActivitySettings activity = (ActivitySettings) obj1;
			activity.resetCurrentData();
			activity.finish();
			}
			break;
		}
	}
}

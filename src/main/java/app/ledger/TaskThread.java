/*
 * Runs one of two deferred jobs chosen by kind, casting the shared owner, activity, payload and
 * callback to the types that job needs. Kind 0 restores a cloud file Uri through a BackupStore and
 * hands the return code to a RestoreCallback. Any other kind resets a Company through a
 * CompanyManager and then calls a CallbackTask with null.
 */
package app.ledger;

import android.net.Uri;

import com.lantazo.activity.ActivityCompany;
import com.lantazo.activity.ActivityMaintenance;
import com.lantazo.activity.BaseDataActivity;

import app.ui.CallbackTask;
import app.ui.KeyDispatchCallback;
import app.ui.RestoreCallback;
import app.util.FileLogger;

public final class TaskThread extends KeyDispatchCallback {

	public final DataStore owner;
	public final BaseDataActivity activity;
	public final Object payload;
	public final KeyDispatchCallback callback;

	// 0 for restoreCloudThread
	// any other value for reset Company data
	public final int kind;

	@Override
	public void onResult(String ignore) {
		switch (kind) {
			default: {
					final String TAGF = CompanyManager.tag + "/resetCompanyThread";
					FileLogger.debug(TAGF, "x");
					// The stored objects must match the kind, or these casts throw
					// ClassCastException before any work starts.
					CompanyManager m = (CompanyManager)owner;
					ActivityCompany companyActivity = (ActivityCompany)activity;
					Company p = (Company)payload;
					m.resetCompany(companyActivity, p);
					((CallbackTask)callback).onResult(null);
					FileLogger.debug(TAGF, "-");
					break;
				}
			case 0: {
					final String TAGF = BackupStore.TAG + "/restoreCloudThread";
					FileLogger.debug(TAGF, "x");
					BackupStore bst = (BackupStore)owner;
					ActivityMaintenance maintenanceActivity = (ActivityMaintenance)activity;
					final Uri fileuri = (Uri)payload;
					// The return code is forwarded to the callback unchanged.
					String retCode = bst.restoreCloud(maintenanceActivity, fileuri);
					((RestoreCallback)callback).onResult(retCode);
					FileLogger.debug(TAGF, "-");
					break;
				}
		}
	}

	public TaskThread(DataStore o, BaseDataActivity a, Object p, KeyDispatchCallback c, int kind) {
		this.kind = kind;
		this.owner = o;
		this.activity = a;
		this.payload = p;
		this.callback = c;
	}
}

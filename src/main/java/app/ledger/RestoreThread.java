package app.ledger;

import android.app.Activity;

import app.ui.KeyDispatchCallback;
import app.util.FileLogger;

/**
 * Restores a local backup when run, then always calls the next callback with null.
 */
public final class RestoreThread extends KeyDispatchCallback {

	public final Activity activity;
	public final boolean flag;
	public final String path;
	public final KeyDispatchCallback next;

	@Override
	public void onResult(String ignore) {
		final String TAGF = BackupStore.TAG + "/restoreThread";
		FileLogger.debug(TAGF, "x");
		BackupStore.restoreLocal(activity, path, flag);
		next.onResult(null);
		FileLogger.debug(TAGF, "-");
	}

	public RestoreThread(final BackupStore backupStore, final Activity activity, final String path, final boolean flag, KeyDispatchCallback next) {
		this.activity = activity;
		this.path = path;
		this.flag = flag;
		this.next = next;
	}
}

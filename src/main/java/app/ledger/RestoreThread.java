/*
 * Wraps a local restore as a KeyDispatchCallback so it runs when dispatched, and passes the
 * outcome to a follow-up callback.
 */
package app.ledger;

import android.app.Activity;

import app.ui.KeyDispatchCallback;
import app.util.FileLogger;

/**
 * Restores a local backup when run, then calls the next callback with null, or "failed".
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
		// The incoming string is ignored; next must be non-null because it receives the result on
		// every run.
		next.onResult(BackupStore.restoreLocal(activity, path, flag) ? null : "failed");
		FileLogger.debug(TAGF, "-");
	}

	public RestoreThread(final BackupStore backupStore, final Activity activity, final String path, final boolean flag, KeyDispatchCallback next) {
		this.activity = activity;
		this.path = path;
		this.flag = flag;
		this.next = next;
	}
}

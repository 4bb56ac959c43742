/*
 * A single Runnable that carries an integer action code and two object slots; run() switches on
 * the code to perform one of many unrelated deferred jobs. These include finishing a client
 * connection after a result, removing a listener entry under a lock, activity recreation helpers,
 * delivering a font, and showing the outcome of a backup or restore. Callers post it to a handler,
 * as ClientConnectionListener does with code 0, so the work runs on that handler's thread. The
 * types held in first and second depend entirely on the code. Codes without a case go to the
 * default branch, which hands second to a listener.
 */
package app.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.lantazo.activity.ActivityAccount;
import com.lantazo.activity.ActivityMain;
import com.lantazo.activity.ActivityMaintenance;
import com.lantazo.activity.ActivityVoucher;

import androidx.core.content.res.ResourcesCompat.FontCallback;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import common.Result;
import compat.RecreationCallbacks;
import compat.Recreator;
import dispatch.ListenerHolder;
import events.ListenerRegistration;
import listener.ResultListener;
import app.ui.ConfirmDeleteAction;
import app.ui.CompanyTask;
import app.ui.BackgroundTask;
import app.ui.BaseDialog;
import app.ui.DialogCallback;
import app.ui.MessageUtil;
import app.ui.RestoreCallback;
import app.ui.StringResources;
import app.ledger.BackupStore;
import app.util.FileLogger;

public final class ActionRunnable implements Runnable {

	/**
	 * Codes 0 to 16 have their own case in run(); any other value takes the default branch.
	 */
	public final int action;

	/**
	 * Types vary by action; for code 0, first is a ClientConnectionListener and second a Result.
	 */
	public final Object first, second;

	/**
	 * o1 goes to first and o2 to second; the four-argument constructor stores them the other way
	 * round.
	 */
	public ActionRunnable(Object o1, Object o2, int action) {
		this.action  = action;
		this.first = o1;
		this.second = o2;
	}
	
	@Override
    public final void run() {
		// Each case casts first and second to the types it expects, so pairing a code with the
		// wrong objects throws ClassCastException when run.
		switch (action) {
		case 0:
			ClientConnectionListener conn = (ClientConnectionListener) first;
			Result result = (Result) second;
			com.google.android.gms.common.internal.a_2 broker = conn.broker;
			// If no connection is registered under this listener's key, the result is dropped with
			// no effect.
			ApiConnection connection = (ApiConnection) conn.owner.connections.get(conn.key);
			if (connection != null) {
				// An errorCode of 0 counts as success; any other Result is passed to
				// failConnection unchanged.
				if (result.errorCode == 0) {
					conn.ready = true;
					if (!broker.m()) {
						try {
							Set scopes = broker.m() ? broker.w : Collections.EMPTY_SET;
							broker.f(null, scopes);
						} catch (SecurityException e) {
							// A SecurityException from the broker is logged and becomes a
							// connection failure with a Result of code 10, instead of escaping on
							// the handler thread.
							Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
							broker.b("Failed to get service from broker.");
							connection.failConnection(new Result(10), null);
						}
					} else
						if (conn.ready) 
							if (conn.callbacks != null)
								broker.f(conn.callbacks, conn.pendingScopes);
				} else
					connection.failConnection(result, null);
			}
			break;
		case 1:
			ListenerRegistration registration = (ListenerRegistration) first;
			// The removal happens under registration.lock, so it cannot interleave with other code
			// that takes the same lock.
			synchronized (registration.lock) {
				ValueHolder holder = registration.holder;
				((Map) ((ValueHolder) holder.value).value).remove(holder.key);
			}
			break;
		case 2:
			RecreationCallbacks callbacks = (RecreationCallbacks) second;
			// Stores first as the callbacks' target.
			callbacks.target = first;
			break;
		// Here first is the callbacks and second the Application, the reverse of the slots used in
		// case 2.
		case 3:			
			((Application) second).unregisterActivityLifecycleCallbacks((RecreationCallbacks) first);
			break;
		case 4:
			Object activity = first;
			Object token = second;

			try {
				Method stopWithReason = Recreator.stopWithReason;
				// The call prefers stopWithReason and passes a reason string; if it is null,
				// stopWithoutReason is called without one.
				if (stopWithReason != null)
					stopWithReason.invoke(token, activity, Boolean.FALSE, "AppCompat recreation");
				else
					Recreator.stopWithoutReason.invoke(token, activity, Boolean.FALSE);
			} catch (RuntimeException e) {
				// Only an exception of exactly RuntimeException whose message starts with "Unable
				// to stop" is rethrown, and other RuntimeExceptions are ignored. Exceptions thrown
				// inside the invoked method arrive wrapped in InvocationTargetException, so they
				// reach the Throwable branch and are logged.
				Class<?> rException = e.getClass();
				String message = e.getMessage();
				if (rException == RuntimeException.class && message != null && message.startsWith("Unable to stop"))
					throw e;
			} catch (Throwable e1) {
				Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e1);
			}
			break;
		case 5:
			((FontCallback) first).onFontRetrieved((Typeface) second);
			break;
		case 6:
			// second is the text shown between the "anum" and "notfound" strings in the error
			// toast.
			ConfirmDeleteAction act_ = (ConfirmDeleteAction) first;
			MessageUtil.showErrorToast((ActivityAccount) act_.otherActivity, StringResources.getString("anum"), (String) second, StringResources.getString("notfound"), StringResources.getString("fromvouchers"));
			break;
		case 7:
			CompanyTask ft = (CompanyTask) first;
			String logTag = (String) ft.extra;
			// The "x" and "-" debug lines mark entry and exit of this handler under the task's log
			// tag; later cases log the same way.
			FileLogger.debug(logTag, "x");
			String pathSdcard = (String) second;
			ActivityMain activityMain = (ActivityMain) ft.context;
			// A non-null path means the sdcard backup succeeded and is shown in the ok toast; null
			// shows the failure toast.
			if (pathSdcard != null)
				MessageUtil.showToastImpl(activityMain, MessageUtil.joinMessage(StringResources.getString("backup"),"ok",  pathSdcard), false, true);
			else
				MessageUtil.showErrorToast(activityMain, StringResources.getString("backup"), StringResources.getString("failed"));
			FileLogger.debug(logTag, "-");
			break;

		case 8:
			ft = (CompanyTask) first;
			BackupStore store = (BackupStore) ft.extra;
			// In this case the task's context is a DialogCallback whose arg1 is the activity and
			// arg2 the log tag.
			DialogCallback okHandler = (DialogCallback) ft.context;
			FileLogger.debug((String)okHandler.arg2, "x");
			String pathCloud = (String) second;
			if (pathCloud != null) {
				boolean ok = store.backupCloud((ActivityMain) okHandler.arg1, pathCloud);
				// The failure toast appears both when backupCloud returns false and when no path
				// was given.
				if (!ok)
					MessageUtil.showErrorToast((ActivityMain) okHandler.arg1, StringResources.getString("backup"), StringResources.getString("failed"));
			} else
				MessageUtil.showErrorToast((ActivityMain) okHandler.arg1, StringResources.getString("backup"), StringResources.getString("failed"));
			FileLogger.debug((String)okHandler.arg2, "-");
			break;
		
		case 9:
			ft = (CompanyTask) first;
			logTag = (String) ft.extra;
			FileLogger.debug(logTag, "x");
			pathSdcard = (String) second;
			ActivityMaintenance am = (ActivityMaintenance) ft.context;
			if (pathSdcard != null)
			{
				MessageUtil.showToastImpl(am, MessageUtil.joinMessage(StringResources.getString("backup"),"ok",  pathSdcard), false, true);
				// Only after a successful backup is relocalBackstore called on the maintenance
				// screen.
				am.relocalBackstore();
			} else
				MessageUtil.showErrorToast(am, StringResources.getString("backup"), StringResources.getString("failed"));
			FileLogger.debug(logTag, "-");
			break;
		case 10:
			BackgroundTask at = (BackgroundTask) first;
			am = (ActivityMaintenance) at.target;
			logTag = (String) at.extra;
			FileLogger.debug(logTag, "x");
			BackupStore bk = (BackupStore) at.context;
			// populate runs before the path check, so it happens even when second is null and the
			// backup then fails.
			bk.populate();
			pathCloud = (String) second;
			if (pathCloud != null) {
				boolean ok = bk.backupCloud(am, pathCloud); 
				if (!ok)
					MessageUtil.showErrorToast(am, StringResources.getString("backup"), StringResources.getString("failed"));
			} else
				MessageUtil.showErrorToast(am, StringResources.getString("backup"), StringResources.getString("failed"));
			FileLogger.debug(logTag, "-");
			break;
		
		case 11:
			ft = (CompanyTask) first;
			okHandler = (DialogCallback) ft.context;
			FileLogger.debug((String)okHandler.arg2, "x");
			String ret = (String) second;
			// For restores the meaning is reversed: a null second means success and leads to
			// restoreDone, and any string means failure.
			if (ret == null)
				ActivityMaintenance.restoreDone((ActivityMaintenance) okHandler.arg1);
			else
				MessageUtil.showErrorToast((Activity) ft.extra, StringResources.getString("restore"), StringResources.getString("failed"));
			FileLogger.debug((String)okHandler.arg2, "-");
			break;	
		case 12:
			RestoreCallback callback = (RestoreCallback) first;
			logTag = callback.tag;
			FileLogger.debug(logTag, "x");
			String pathSd = (String) second;
			if (pathSd == null)
				ActivityMaintenance.restoreDone(callback.maintenance);
			else {
				MessageUtil.showErrorToast(callback.activity, StringResources.getString("restore"), StringResources.getString("failed"));
			}
			FileLogger.debug(logTag, "-");
			break;
		case 13:
			callback = (RestoreCallback) first;
			logTag = callback.tag;
			FileLogger.debug(logTag, "x");
			String pathCloudRestore = (String) second;
			// Same as case 12 except that the failure toast uses the "restorecloud" title.
			if (pathCloudRestore == null)
				ActivityMaintenance.restoreDone(callback.maintenance);
			else {
				MessageUtil.showErrorToast(callback.activity, StringResources.getString("restorecloud"), StringResources.getString("failed"));
			}
			FileLogger.debug(logTag, "-");
			break;
		
		case 14:
			ConfirmDeleteAction cd = (ConfirmDeleteAction) first;
			// Like case 6, but for the voucher screen and without the "fromvouchers" text.
			MessageUtil.showErrorToast((ActivityVoucher) cd.otherActivity, StringResources.getString("anum"), (String) second, StringResources.getString("notfound"));
			break;
		case 15:
			logTag = (String) second;
			FileLogger.debug(logTag, "handler x");
			ActivityVoucher av = (ActivityVoucher) first;
			// The screen finishes itself and then starts a new ActivityVoucher, using the
			// finishing activity as the Intent's context.
			av.finish();
			av.startActivity(new Intent(av, ActivityVoucher.class));
			FileLogger.debug(logTag, "handler -");
			break;
		case 16:
			BaseDialog dialog = (BaseDialog) first;
			dialog.onButtonClick((View) second);
			// The dialog is dismissed only after onButtonClick has handled the view.
			dialog.dismiss();
			break;
		default:
			((ResultListener) ((ListenerHolder) first).listener).onResult(second);
		}
    }

	// Same as the three-argument constructor, but with the two objects in reverse order.
	public ActionRunnable(Object o1, Object o2, int action, boolean swapped) {
		// The boolean is never read; only the fact that this overload is called reverses the
		// slots.
		this.action = action;
		this.second = o1;
		this.first = o2;
	}

}

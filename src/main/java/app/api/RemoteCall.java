/*
 * Base class for a call made over an ApiConnection. Subclasses decide whether to dispatch, which
 * Features the connection must offer, how to execute, and how to report a Status, an exception or
 * completion through a ValueHolder. featureId is fixed at construction.
 */
package app.api;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.Feature;

public abstract class RemoteCall {

	public final int featureId;

	public RemoteCall(int featureId) {
		this.featureId = featureId;
	}


	public static Status toStatus(RemoteException remoteException) {
		// Builds status code 19 with the text "SimpleName: message"; for example, a
		// DeadObjectException with no message gives "DeadObjectException: null".
		return new Status(19, remoteException.getClass().getSimpleName() + ": " + remoteException.getLocalizedMessage());
	}

	public abstract boolean shouldDispatch(ApiConnection connection);

	public abstract Feature[] getRequiredFeatures(ApiConnection connection);

	/**
	 * DeadObjectException is a RemoteException subclass, so toStatus can turn it into a Status.
	 */
	public abstract void doExecute(ApiConnection connection) throws DeadObjectException;

	public abstract void onResult(Status status);

	public abstract void onError(Exception e);

	public abstract void completeWith(ValueHolder holder, boolean b);
}

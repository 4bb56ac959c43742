/*
 * Connection callback tied to one AccountNode key inside a ConnectionManager. onConnectionFailed
 * does not act inline: it posts ActionRunnable code 0 to the owner's handler, and on that thread
 * the result either readies the broker or fails the connection. onSignInFailed acts at once, after
 * checking that it runs on the manager's handler thread.
 */
package app.api;

import java.util.Set;

import common.Result;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.Preconditions;
import support.ConnectionCallback;

public final class ClientConnectionListener implements ConnectionCallback {

	public final ConnectionManager owner;

	public final com.google.android.gms.common.internal.a_2 broker;

	/**
	 * Starts false and is set true by ActionRunnable case 0 when the result's errorCode is 0.
	 */
	public boolean ready;

	public final AccountNode key;

	public final IAccountAccessor callbacks;

	public final Set pendingScopes;

	public ClientConnectionListener(ConnectionManager owner, com.google.android.gms.common.internal.a_2 broker, AccountNode node) {
		this.owner = owner;
		callbacks = null;
		pendingScopes = null;
		ready = false;
		this.broker = broker;
		key = node;
	}

    public final void onSignInFailed(Result result) {
		// If no connection is registered for this key, nothing happens.
		ApiConnection connection = (ApiConnection) owner.connections.get(key);
		if (connection != null) {
			// Preconditions.checkHandlerThread throws when the caller is not on this handler's
			// thread.
			Preconditions.checkHandlerThread(connection.manager.handler);
			com.google.android.gms.common.internal.a_2 impl = connection.client;
			impl.b("onSignInFailed for " + impl.getClass().getName() + " with " + result);
			connection.failConnection(result, null);
		}
	}

	@Override
	public final void onConnectionFailed(Result result) {
		owner.handler.post(new ActionRunnable(this, result, 0));
	}
}

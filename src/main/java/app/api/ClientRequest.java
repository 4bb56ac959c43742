/*
 * Immutable pairing of a RemoteCall with an int index and an ApiInstance listener.
 */
package app.api;

import client.ApiInstance;

public final class ClientRequest {

	public final RemoteCall request;

	public final int index;

	public final ApiInstance listener;

	public ClientRequest(RemoteCall request, int index, ApiInstance listener) {
		this.request = request;
		this.index = index;
		this.listener = listener;
	}

}

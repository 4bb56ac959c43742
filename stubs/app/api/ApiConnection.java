package app.api;

import com.google.android.gms.common.internal.a_2;

import common.Result;

/**
 * Stand-in for the manager's connection to one API client: failConnection fails it with a result,
 * update runs its pending work.
 */
public abstract class ApiConnection {
    public ConnectionManager manager;
    public a_2 client;

    public abstract void failConnection(Result result, Exception e);

    public abstract void update();
}

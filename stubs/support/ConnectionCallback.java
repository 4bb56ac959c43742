package support;

import common.Result;

// Stand-in for the connection-progress callback of the bundled Play-services client.
public interface ConnectionCallback {
    void onConnectionFailed(Result result);
}

package services;

import common.StatusResult;

// Stand-in for the callback that reports a service binding result.
public interface ConnectionCallback {
    void onResult(StatusResult result);
}

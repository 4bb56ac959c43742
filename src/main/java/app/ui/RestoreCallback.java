package app.ui;

import android.app.Activity;

import app.api.ActionRunnable;
import com.lantazo.activity.ActivityMaintenance;

/**
 * End of a restore (kind 0 local, 1 cloud): hands the result, null on success, to the UI thread.
 */
public final class RestoreCallback extends KeyDispatchCallback {
    public final ActivityMaintenance maintenance;
    public final String tag;
    public final Activity activity;
    public final int kind;

    public RestoreCallback(ActivityMaintenance maintenance, String tag, Activity activity, int kind) {
        this.maintenance = maintenance;
        this.tag = tag;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResult(String result) {
        // Kind 0 maps to action 12 and any other kind to 13. Posting moves the handling onto the
        // handler's thread, whichever thread calls onResult.
        maintenance.handler.post(new ActionRunnable(this, result, kind == 0 ? 12 : 13));
    }
}

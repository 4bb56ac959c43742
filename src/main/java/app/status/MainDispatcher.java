/*
 * Provides one shared holder for a ResultBuffer.
 */
package app.status;

import android.os.Looper;
import common.ResultBuffer;

public final class MainDispatcher {

    /**
     * The static instance is built once, when the class loads, so every caller using it shares one
     * ResultBuffer.
     */
    public static final MainDispatcher instance;       public final ResultBuffer store; static {       instance = new MainDispatcher(new ResultBuffer(), Looper.getMainLooper());
    }

    // The looper is accepted but not kept.
    public MainDispatcher(ResultBuffer store, Looper looper) {
        this.store = store;
    }
}

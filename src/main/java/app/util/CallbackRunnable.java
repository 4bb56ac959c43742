package app.util;

import app.ui.KeyDispatchCallback;

/**
 * Runs a task's work, which it does in onResult, on the thread that runs this.
 */
public final class CallbackRunnable implements Runnable {
    private final KeyDispatchCallback task;

    public CallbackRunnable(KeyDispatchCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        // onResult always receives null from this runnable.
        task.onResult(null);
    }
}

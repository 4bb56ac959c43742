package app.api;

import app.ui.BaseDialog;

/**
 * Runs a deferred action with an index; action 1 hands the index to the dialog's onItemClick.
 */
public final class IndexedActionRunnable implements Runnable {
    public final Object target;
    public final int index;
    public final int action;

    public IndexedActionRunnable(Object target, int index, int action) {
        this.target = target;
        this.index = index;
        this.action = action;
    }

    @Override
    public void run() {
        // Any action other than 1 does nothing; for action 1, target must be a BaseDialog or the
        // cast throws.
        if (action == 1)
            ((BaseDialog) target).onItemClick(index);
    }
}

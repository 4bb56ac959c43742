/*
 * Runs a follow-up step, chosen by mode, once a key-dispatch result arrives; the result string
 * itself is not used. Mode 0 posts a TaskRunnable with code 15 to the handler of the menu
 * listener's host. Any other mode selects the phrase screen's current record again by key and
 * scrolls to it.
 */
package app.ui;

import app.ledger.DataStore;
import app.ledger.PhraseRecord;

import com.lantazo.activity.ActivityPhrase;

public final class CallbackTask extends KeyDispatchCallback {

    public final Object target;
    public final int mode;

    public CallbackTask(int mode, Object target2) {
        super();
        this.mode = mode;
        this.target = target2;
    }

    @Override
    public final void onResult(String s) {

        switch (this.mode) {
            case 0:
                SwitchTask task = (SwitchTask) this.target;
                CompanyDataMenuListener listener = (CompanyDataMenuListener) task.argument;

                listener.host.handler.post(new Runnable() {
                    public void run() {
                        new widget.autoscroll.TaskRunnable(15, CallbackTask.this).run();
                    }
                });
                break;
            default:
                ActivityPhrase act = (ActivityPhrase) this.target;

                DataStore ds = act.store;
                String key = act.currentData.getKey();
                PhraseRecord dt = (PhraseRecord) ds.store.find(key);
                    // If the key is no longer in the store, the selection and scroll stay
                    // unchanged.
                    if (dt != null) {
                        act.setCurrent(dt);
                        act.scrollToCurrent();
                    }
                break;
        }
    }
}

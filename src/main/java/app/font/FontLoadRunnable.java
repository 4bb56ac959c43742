/*
 * Runs a TypefaceLoader on another thread so that a caller can block until the load finishes. The
 * caller shares the result reference, lock, pending flag and condition with this runnable. The
 * flag is cleared and the condition signalled under that same lock, so a thread waiting on the
 * condition while the flag is true sees the change.
 */
package app.font;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

// Runs the loader, stores its result, then clears the pending flag and wakes the waiting thread.
public final class FontLoadRunnable implements Runnable {
    public final AtomicReference result;
    public final TypefaceLoader loader;
    public final ReentrantLock lock;
    public final AtomicBoolean pending;
    public final Condition condition;

    public FontLoadRunnable(AtomicReference result, TypefaceLoader loader, ReentrantLock lock,
            AtomicBoolean pending, Condition condition) {
        this.result = result;
        this.loader = loader;
        this.lock = lock;
        this.pending = pending;
        this.condition = condition;
    }

    @Override
    public void run() {
        // An exception from the loader leaves the result reference unchanged, but the flag is
        // still cleared afterwards, so a waiter is released rather than left blocked.
        try {
            result.set(loader.call());
        } catch (Exception e) {
            // ignored
        }
        ReentrantLock complete = this.lock;
        complete.lock();
        try {
            pending.set(false);
            condition.signal();
        } finally {
            complete.unlock();
        }
    }
}

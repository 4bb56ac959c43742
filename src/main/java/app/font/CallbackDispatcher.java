/*
 * Delivers the outcome of a font fetch to FontsContractCompat callbacks, either directly or by
 * draining the list of dispatchers queued under a key in FontFetcher.pending. The key's list is
 * taken and removed while FontFetcher.lock is held, and the dispatch itself happens after the lock
 * is released, so callbacks run outside the lock and a second delivery for the same key finds
 * nothing and returns.
 */
package app.font;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

// Kind 0 hands a result to a single callback; any other kind forwards it to every dispatcher waiting on the key.
public final class CallbackDispatcher {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void dispatch(Object result) {
        switch (kind) {
            case 0: {
                FontResult fontResult = (FontResult) result;
                FontRequestCallback cb = (FontRequestCallback) target;
                // A null result counts as a failure with code 1, so the callback always receives
                // exactly one of the two calls.
                if (fontResult == null) {
                    cb.onTypefaceRequestFailed(1);
                    return;
                }
                if (fontResult.resultCode == 0) {
                    cb.onTypefaceRetrieved(fontResult.typeface);
                } else {
                    cb.onTypefaceRequestFailed(fontResult.resultCode);
                }
                return;
            }
            default: {
                FontResult fontResult = (FontResult) result;
                ArrayList callbacks;
                synchronized (FontFetcher.lock) {
                    SimpleArrayMap pendingAsync = FontFetcher.pending;
                    callbacks = (ArrayList) pendingAsync.getOrDefault((String) target, null);
                    if (callbacks == null) {
                        return;
                    }
                    // Removing the entry while still holding the lock means that concurrent
                    // dispatches for the same key deliver to these callbacks only once.
                    pendingAsync.remove((String) target);
                }
                for (int i = 0; i < callbacks.size(); i++) {
                    ((CallbackDispatcher) callbacks.get(i)).dispatch(fontResult);
                }
                return;
            }
        }
    }
}

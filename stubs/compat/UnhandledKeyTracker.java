// Stand-in for the unhandled-key state of the bundled support library (before API 28).
package compat;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Per-view state of the unhandled key events before API 28: the views with listeners, the
 * captured keys and the last event seen.
 */
public final class UnhandledKeyTracker {
    public WeakHashMap listenerViews;
    public SparseArray capturedKeys;
    public WeakReference lastEvent;
}

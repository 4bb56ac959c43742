package app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.lantazo.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import compat.ActionCallback;
import androidx.core.view.KeyEventDispatcher;
import compat.UnhandledKeyTracker;
import compat.ViewKeys;

/**
 * Default no-op callbacks, plus static helpers that dispatch key events the same way on platform
 * versions before and after API 28.
 */
public abstract class KeyDispatchCallback implements ActionCallback {

    /** Tells whether the lookup of the "onMenuKeyEvent" method has been done. */
    public static boolean menuKeyLookedUp;

    /**
     * The reflection method for "onMenuKeyEvent" used
     * in {@link #dispatchKeyEventCompat(KeyEventDispatcher.Component, View, Window.Callback, KeyEvent)}.
     * The method is <i>null</i> if the lookup is not yet done or if it wasn't found.
     */
    public static Method onMenuKeyEventMethod;

    /**
     * Tells whether the lookup of the declared field "mOnKeyListener"
     * of class {@link Dialog} has been done.
     */
    public static boolean dialogKeyLookedUp;

    /**
     * The field "mOnKeyListener" of class {@link Dialog}
     * used in {@link #dispatchKeyEventCompat(KeyEventDispatcher.Component, View, Window.Callback, KeyEvent)}.
     * The field is <i>null</i> if the lookup is not yet done or if it wasn't found.
     */
    public static Field dialogKeyListenerField;

    public void onResult(String msg) { }

    public void onValue(int ret) { }

    @Override
    public void onClose() { }

    @Override
    public void onCancel() { }

    public static void appendObjectSummary(
            Object object, StringBuilder builder) {
        if (object == null) {
            builder.append("null");
            return;
        }

        // Anonymous classes have an empty simple name, so the part of the full name after the last
        // dot is used instead.
        String name = object.getClass().getSimpleName();
        if (name.length() <= 0) {
            name = object.getClass().getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(dot + 1);
            }
        }
        builder.append(name);
        // The opening brace is never closed here; a caller that wants a balanced result must
        // append the closing brace itself.
        builder.append('{').append(Integer.toHexString(System.identityHashCode(object)));
    }

    /**
     * Dispatch unhandled key events.
     *
     * @param v The currently focused view.
     * @param event The key event to be dispatched to the view.
     * @return {@code true} if the event was handled, {@code false} if it was not.
     */
    public static boolean handleUnhandledKeyEvent(View v, KeyEvent event) {
        // Before API 28 the unhandled key events are tracked through a view tag.
        if (Build.VERSION.SDK_INT < 28) {
            // The tracker is created lazily and stored in a tag on the view, so each view keeps
            // its own state across calls.
            UnhandledKeyTracker tracker =
                    (UnhandledKeyTracker) v.getTag(R.id.tag_unhandled_key_event_manager);
            Reference reference = null;
            if (tracker == null) {
                tracker = new UnhandledKeyTracker();
                tracker.listenerViews = null;
                tracker.capturedKeys = null;
                tracker.lastEvent = null;
                v.setTag(R.id.tag_unhandled_key_event_manager, tracker);
            }
            Reference last = tracker.lastEvent;
            // The same event seen twice is processed only once; the weak reference keeps the
            // tracker from holding the event in memory.
            if (last == null || last.get() != event) {
                tracker.lastEvent = new WeakReference<>(event);
                if (tracker.capturedKeys == null) {
                    tracker.capturedKeys = new SparseArray<>();
                }
                SparseArray keys = tracker.capturedKeys;
                // On key up, the captured target is taken and removed, so the capture ends with
                // that press; other actions only read it.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int index = keys.indexOfKey(event.getKeyCode());
                    if (index >= 0) {
                        reference = (WeakReference) keys.valueAt(index);
                        keys.removeAt(index);
                    }
                }
                if (reference == null) {
                    reference = (WeakReference) keys.get(event.getKeyCode());
                }
                if (reference != null) {
                    View target = (View) reference.get();
                    if (target != null && target.isAttachedToWindow()) {
                        ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                        if (listeners != null) {
                            int lastIndex = listeners.size() - 1;
                            if (lastIndex >= 0) {
                                ViewKeys.dispatchUnhandledKey(target, event);
                            }
                        }
                    }
                    // A captured key returns true whatever its listeners answer, and even when its
                    // target view has gone away, so the event is used up.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches a key event to an activity, a dialog or a view.
     *
     * @param event the key event to be dispatched
     * @return Whether the event was dispatched.
     */
    public static boolean dispatchKeyEventCompat(KeyEventDispatcher.Component keyEventDispatcher, View v,
                                                 Window.Callback cb, KeyEvent event)
    {
        if (keyEventDispatcher != null)
        {
            // From API 28 the platform handles unhandled key events itself, so the event goes
            // straight to the dispatcher.
            if (Build.VERSION.SDK_INT >= 28) {
                return keyEventDispatcher.superDispatchKeyEvent(event);
            } else {
                if (cb instanceof Activity)
                {
                    Activity act = (Activity) cb;
                    // This follows Activity.dispatchKeyEvent: first the user-interaction hook,
                    // then the menu key goes to the action bar.
                    act.onUserInteraction();
                    Window win = act.getWindow();
                    if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                        ActionBar bar = act.getActionBar();
                        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU) &&
                                (bar != null))
                        {
                            // A missing onMenuKeyEvent method is remembered as null, so reflection
                            // is not tried again.
                            if (!menuKeyLookedUp) {
                                try {
                                    Class c = bar.getClass();
                                    onMenuKeyEventMethod = c.getMethod(
                                            "onMenuKeyEvent",
                                            KeyEvent.class);
                                } catch (NoSuchMethodException ex) {
                                    // Swallowed
                                }
                                menuKeyLookedUp = true;
                            }

                            boolean handled = false;
                            if (onMenuKeyEventMethod != null) {
                                try {
                                    handled = ((Boolean)
                                            onMenuKeyEventMethod.invoke(bar, event)).
                                            booleanValue();
                                } catch (IllegalAccessException |
                                        InvocationTargetException ex)
                                {
                                    // Swallowed
                                }
                            }
                            if (handled) {
                                return true;
                            }
                        }
                    }

                    // The order is window, then unhandled-key listeners, then the activity's own
                    // key callbacks; the first one that handles the event stops the chain.
                    if (win.superDispatchKeyEvent(event)) {
                        return true;
                    }
                    View decorView = win.getDecorView();
                    if (ViewKeys.dispatchUnhandledKey(decorView, event)) {
                        return true;
                    }
                    return event.dispatch(
                            act, decorView != null ?
                                    decorView.getKeyDispatcherState() : null, act);
                } else if (cb instanceof Dialog) {
                    Dialog dialog = (Dialog) cb;
                    // The dialog's private key listener is read through reflection; if the field
                    // cannot be found, the listener is skipped and dispatch carries on without it.
                    if (!dialogKeyLookedUp) {
                        try {
                            Class c = Dialog.class;
                            dialogKeyListenerField = c.getDeclaredField(
                                    "mOnKeyListener");
                            dialogKeyListenerField.setAccessible(true);
                        } catch (NoSuchFieldException ex) {
                            // Swallowed
                        }
                        dialogKeyLookedUp = true;
                    }

                    DialogInterface.OnKeyListener listener = null;
                    if (dialogKeyListenerField != null) {
                        try {
                            listener = (DialogInterface.OnKeyListener)
                                    dialogKeyListenerField.get(dialog);
                        } catch (IllegalAccessException ex) {
                            // Swallowed
                        }
                    }
                    // A key listener that reports the event handled stops it here, and true is
                    // returned.
                    if ((listener == null) || (!listener.onKey(
                            dialog, event.getKeyCode(), event))) {
                        Window win = dialog.getWindow();
                        if (win.superDispatchKeyEvent(event)) {
                            return true;
                        }
                        View decorView = win.getDecorView();
                        if (ViewKeys.dispatchUnhandledKey(decorView, event)) {
                            return true;
                        }
                        return event.dispatch(dialog, (decorView != null) ?
                                decorView.getKeyDispatcherState() : null, dialog);
                    }
                    return true;
                }

                // For any other callback, the view's unhandled-key listeners are tried before the
                // dispatcher.
                if ((v != null) && (ViewKeys.dispatchUnhandledKey(v, event))) {
                    return true;
                }
                return keyEventDispatcher.superDispatchKeyEvent(event);
            }
        }
        // With no dispatcher, the event is reported as not handled.
        return false;
    }
}

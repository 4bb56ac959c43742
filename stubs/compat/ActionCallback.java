// Stand-in for the close/cancel callback of the bundled support library's dialogs.
package compat;

/**
 * Close and cancel notifications of a dialog callback.
 */
public interface ActionCallback {
    void onClose();

    void onCancel();
}

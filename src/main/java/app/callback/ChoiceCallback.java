package app.callback;

/**
 * Answer of a confirm dialog (yes runs {@link #run()}) or of a list dialog (the tapped row goes to
 * {@link #onItemSelected(int)}).
 */
public abstract class ChoiceCallback {

    /**
     * The kind argument is ignored and not kept on the instance.
     */
    public ChoiceCallback(int kind) { }

    /** Called when the yes button of a confirm dialog is pressed. */
    public void onConfirmed() {
        run();
    }

    public void run() { }

    public void onItemSelected(int which) { }
}

package app.ui;

/**
 * Callback of an edit dialog: title and message of the dialog, the initial text and the input
 * type (0 decimal, 1 integer, 2 text, 3 multi-line text).
 */
public abstract class TextCallback extends KeyDispatchCallback {

    public final String title;
    public final String value;
    public final String text;
    public final int inputType;

    /**
     * value carries the dialog message and text the initial content of the field.
     */
    public TextCallback(String title, String value, String text, int inputType) {
        this.title = title;
        this.value = value;
        this.text = text;
        this.inputType = inputType;
    }

    /** Called with the entered text when the ok button is pressed. */
    public abstract void onInputResult(String text);
}

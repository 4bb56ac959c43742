package common;

import android.app.Dialog;
import android.content.DialogInterface;

// Stand-in for a dialog owner (role DialogFragment): the dialog it shows and what it does when that is dismissed.
public abstract class DialogHost implements DialogInterface.OnDismissListener {
    public Dialog dialog;
}

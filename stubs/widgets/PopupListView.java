package widgets;

import android.content.Context;
import android.widget.ListView;

// Stand-in for the drop-down list of a popup: while pendingTask is set, drawable state updates wait for it.
public class PopupListView extends ListView {
    public Runnable pendingTask;

    public PopupListView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        if (pendingTask == null)
            super.drawableStateChanged();
    }
}

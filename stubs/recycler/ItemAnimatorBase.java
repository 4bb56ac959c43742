package recycler;

import androidx.recyclerview.widget.SimpleItemAnimator;

// Stand-in for the bundled base item animator of the list view (role SimpleItemAnimator).
public abstract class ItemAnimatorBase extends SimpleItemAnimator {
}

package recycler;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for a pending change of the bundled item animator.
public final class ChangeEntry {
    public RecyclerView.ViewHolder holder;
}

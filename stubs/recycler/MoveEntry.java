package recycler;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for a pending move of the bundled item animator.
public final class MoveEntry {
    public RecyclerView.ViewHolder holder;
}

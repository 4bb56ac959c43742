package recycler;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

// Stand-in for the bundled default item animator: its durations and its pending, grouped and running items.
public abstract class DefaultAnimator extends SimpleItemAnimator {
    public long removeDuration = 120, moveDuration = 250, changeDuration = 250;
    public final ArrayList<RecyclerView.ViewHolder> removals = new ArrayList<>(), additions = new ArrayList<>(), runningRemovals = new ArrayList<>();
    public final ArrayList<MoveEntry> moves = new ArrayList<>();
    public final ArrayList<ChangeEntry> changes = new ArrayList<>();
    public final ArrayList<ArrayList> moveGroups = new ArrayList<>(), changeGroups = new ArrayList<>(), additionGroups = new ArrayList<>();
}

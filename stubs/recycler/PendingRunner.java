package recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// Stand-in for the runner of one batch of the bundled item animator (kind 0 moves, 1 changes, 2 additions):
// each item is finished at once, then the batch leaves its group list.
public final class PendingRunner implements Runnable {
    public final DefaultAnimator animator;
    public final ArrayList list;
    public final int kind;

    public PendingRunner(DefaultAnimator animator, ArrayList list, int kind) {
        this.animator = animator;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Unlike DefaultItemAnimator, nothing animates and no start is dispatched.
        for (Object o : list) {
            if (kind == 0)
                animator.dispatchMoveFinished(((MoveEntry) o).holder);
            else if (kind == 1)
                animator.dispatchChangeFinished(((ChangeEntry) o).holder, true);
            else
                animator.dispatchAddFinished((RecyclerView.ViewHolder) o);
        }
        list.clear();
        (kind == 0 ? animator.moveGroups : kind == 1 ? animator.changeGroups : animator.additionGroups).remove(list);
    }
}

/*
 * When a remove fade ends, restores the view's opacity and drops the holder from running removals.
 */
package recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for the listener of one remove fade: at its end the view is reset and the holder leaves runningRemovals.
public final class RemoveListener extends AnimatorListenerAdapter {
    public final DefaultAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimator animate;
    public final View view;

    public RemoveListener(DefaultAnimator animator, RecyclerView.ViewHolder holder, ViewPropertyAnimator animate, View view) {
        this.animator = animator;
        this.holder = holder;
        this.animate = animate;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator a) {
        animator.dispatchRemoveStarting(holder);
    }

    @Override
    public void onAnimationEnd(Animator a) {
        animate.setListener(null);
        view.setAlpha(1);
        animator.dispatchRemoveFinished(holder);
        animator.runningRemovals.remove(holder);
    }
}

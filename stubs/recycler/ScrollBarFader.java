package recycler;

import android.animation.ValueAnimator;

// Stand-in for the fast-scroll bar of the list view: its fade animator and animation state.
public final class ScrollBarFader {
    public ValueAnimator animator;
    public int animationState;
}

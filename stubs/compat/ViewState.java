package compat;

import java.util.WeakHashMap;

// Stand-in for the view-compat state: the animators kept per view.
public final class ViewState {
    public static WeakHashMap animatorMap;
}

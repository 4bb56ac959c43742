package compat;

import android.app.Application;

// Stand-in for the lifecycle callbacks that follow an activity through its recreation; target is that activity.
public abstract class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object target;
}

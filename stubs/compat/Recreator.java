package compat;

import java.lang.reflect.Method;

// Stand-in for the activity recreator: the activity-thread stop methods, with and without a reason (null when not found).
public final class Recreator {
    public static Method stopWithReason, stopWithoutReason;
}

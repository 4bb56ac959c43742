package support;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

// Stand-in for the precondition helpers of the bundled Play-services client.
public final class Checks {
    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static void checkHandlerThread(Handler handler) {
        if (Looper.myLooper() != handler.getLooper())
            throw new IllegalStateException("Must be called on the handler thread");
    }
}

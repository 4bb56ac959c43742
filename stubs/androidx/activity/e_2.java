package androidx.activity;

import android.app.Activity;

// Stand-in for the obfuscated activity base (none is named e_2 in androidx.activity): e() runs the platform back press.
public class e_2 extends Activity {
    public static void e(e_2 activity) {
        activity.onBackPressed();
    }
}

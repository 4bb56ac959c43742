package app.base;

import android.app.Activity;

/**
 * Base of the screens that do not edit data (report viewers, search lists, help and web view).
 */
public abstract class BaseActivity extends Activity {
}

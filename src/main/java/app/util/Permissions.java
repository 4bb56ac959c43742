package app.util;

public final class Permissions {
    public static final String TAG = "Permissions";
    /** Whether reading external storage is granted; set at startup. */
    public static boolean permStorage;
}

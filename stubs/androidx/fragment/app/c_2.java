// Stand-in for an obfuscated support-library helper (none is named c_2 in androidx.fragment).
package androidx.fragment.app;

public final class c_2 {
    /** Stands where unhandled-key listeners would be called; none are ever registered. */
    public static void a() { }
}

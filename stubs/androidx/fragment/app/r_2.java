package androidx.fragment.app;

// Stand-in for an obfuscated fragment-library class (none is named r_2 in androidx.fragment): J() runs its pending work.
public abstract class r_2 {
    public abstract void J();
}

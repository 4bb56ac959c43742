package androidx.fragment.app;

// Stand-in for an obfuscated fragment-library class (none is named h_2 in androidx.fragment): f.W() flushes its pending work.
public abstract class h_2 {
    public Pending f;

    public interface Pending {
        void W();
    }
}

package androidx.fragment.app;

public final class TagBuilder {
    /** Same as k_2.f: builds the tag a + b, logs msg under it and returns it. */
    public static String build(StringBuilder sb, String a, String b, String msg) { return k_2.f(sb, a, b, msg); }
}

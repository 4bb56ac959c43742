package recycler;

// Stand-in for a pending change of the bundled item animator.
public final class ChangeEntry {
    public ItemHolder holder;
}

package recycler;

// Stand-in for a pending move of the bundled item animator.
public final class MoveEntry {
    public ItemHolder holder;
}

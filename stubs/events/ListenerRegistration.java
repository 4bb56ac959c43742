package events;

import app.api.ValueHolder;

// Stand-in for a listener registration: the lock it is removed under and the holder of its map and key.
public class ListenerRegistration {
    public final Object lock = new Object();
    public ValueHolder holder;
}

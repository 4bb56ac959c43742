package dispatch;

// Stand-in for the holder of a registered listener.
public class ListenerHolder {
    public Object listener;
}

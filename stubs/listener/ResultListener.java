package listener;

// Stand-in for a listener that is handed a result.
public interface ResultListener {
    void onResult(Object result);
}

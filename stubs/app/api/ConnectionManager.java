package app.api;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the API client manager: its connections by AccountNode and the handler they run on.
 */
public class ConnectionManager {
    public final Map connections = new HashMap();
    public Handler handler;
}

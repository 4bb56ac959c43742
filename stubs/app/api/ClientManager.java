package app.api;

/**
 * Stand-in for the API client manager that builds a kind-3 TaskRunnable.
 */
public class ClientManager {
}

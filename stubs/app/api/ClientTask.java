package app.api;

/**
 * Stand-in for the task of a kind-3 TaskRunnable.
 */
public class ClientTask {
}

package app.api;

/**
 * Stand-in for the key of one API client connection.
 */
public final class AccountNode {
}

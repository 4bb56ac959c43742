package app.util;

/**
 * Supplies one value on demand as an untyped Object.
 */
public interface ValueProvider {
    Object get();
}

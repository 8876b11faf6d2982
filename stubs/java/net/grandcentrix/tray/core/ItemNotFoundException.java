/*
 * Stand-in for the Tray library (net.grandcentrix.tray), not the real one: written from the
 * app's callers only.
 */
package net.grandcentrix.tray.core;

/**
 * Thrown by the getters without a default when the key holds no value.
 */
public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(final String message) {
        super(message);
    }
}

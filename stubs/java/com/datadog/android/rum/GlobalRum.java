/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android.rum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GlobalRum {

    private static final RumMonitor NO_OP = new RumMonitor();
    private static final Map<String, Object> ATTRIBUTES = new ConcurrentHashMap<>();
    private static volatile RumMonitor monitor;

    private GlobalRum() {
    }

    public static synchronized boolean registerIfAbsent(final RumMonitor newMonitor) {
        if (monitor != null) {
            return false;
        }
        monitor = newMonitor;
        return true;
    }

    public static RumMonitor get() {
        final RumMonitor current = monitor;
        return current == null ? NO_OP : current;
    }

    public static void addAttribute(final String key, final Object value) {
        if (value == null) {
            ATTRIBUTES.remove(key);
        } else {
            ATTRIBUTES.put(key, value);
        }
    }
}

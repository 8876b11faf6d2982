/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android.rum;

import java.util.Map;

/**
 * Accepts every event and records nothing.
 */
public class RumMonitor {

    public void startUserAction(final RumActionType type, final String name, final Map<String, ?> attributes) {
    }

    public void stopUserAction(final RumActionType type, final String name, final Map<String, ?> attributes) {
    }

    public void addUserAction(final RumActionType type, final String name, final Map<String, ?> attributes) {
    }

    public void startView(final Object key, final String name, final Map<String, ?> attributes) {
    }

    public void stopView(final Object key, final Map<String, ?> attributes) {
    }

    public static class Builder {

        public Builder sampleRumSessions(final float samplingRate) {
            return this;
        }

        public RumMonitor build() {
            return new RumMonitor();
        }
    }
}

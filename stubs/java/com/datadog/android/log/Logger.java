/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps its tags and drops every log.
 */
public class Logger {

    private final Map<String, String> tags = new ConcurrentHashMap<>();

    private Logger() {
    }

    public void addTag(final String key, final String value) {
        tags.put(key, value);
    }

    public void log(final int priority, final String message, final Throwable throwable,
                    final Map<String, ?> attributes) {
        // Nothing is sent.
    }

    public static class Builder {

        public Builder setNetworkInfoEnabled(final boolean enabled) {
            return this;
        }

        public Builder setLogcatLogsEnabled(final boolean enabled) {
            return this;
        }

        public Builder setDatadogLogsEnabled(final boolean enabled) {
            return this;
        }

        public Builder setBundleWithRumEnabled(final boolean enabled) {
            return this;
        }

        public Builder setSampleRate(final float sampleRate) {
            return this;
        }

        public Logger build() {
            return new Logger();
        }
    }
}

/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android.core.configuration;

import com.datadog.android.DatadogSite;

public class Configuration {

    private final DatadogSite site;
    private final float rumSampleRate;

    private Configuration(final DatadogSite site, final float rumSampleRate) {
        this.site = site;
        this.rumSampleRate = rumSampleRate;
    }

    public DatadogSite getSite() {
        return site;
    }

    public float getRumSampleRate() {
        return rumSampleRate;
    }

    public static class Builder {

        private DatadogSite site = DatadogSite.US1;
        private float rumSampleRate = 100;

        public Builder(final boolean logsEnabled, final boolean tracesEnabled,
                       final boolean crashReportsEnabled, final boolean rumEnabled) {
            // The feature switches change nothing in this stand-in.
        }

        public Builder trackInteractions() {
            return this;
        }

        public Builder useSite(final DatadogSite site) {
            this.site = site;
            return this;
        }

        public Builder sampleRumSessions(final float samplingRate) {
            this.rumSampleRate = samplingRate;
            return this;
        }

        public Configuration build() {
            return new Configuration(site, rumSampleRate);
        }
    }
}

/*
 * Stand-in for the Datadog Android SDK 1.x (com.datadog.android), not the real one: a plain
 * local stand-in written from the app's callers. It sends nothing anywhere.
 */
package com.datadog.android;

import android.content.Context;

import com.datadog.android.core.configuration.Configuration;
import com.datadog.android.core.configuration.Credentials;
import com.datadog.android.privacy.TrackingConsent;

import java.util.Map;

public final class Datadog {

    private static volatile boolean initialized;

    private Datadog() {
    }

    public static void initialize(final Context context, final Credentials credentials,
                                  final Configuration configuration, final TrackingConsent consent) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setUserInfo(final String id, final String name, final String email,
                                   final Map<String, ?> extraInfo) {
        // Nothing is sent.
    }
}

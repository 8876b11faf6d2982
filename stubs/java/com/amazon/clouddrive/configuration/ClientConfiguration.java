/*
 * Stand-in for the Amazon Cloud Drive SDK for Android (com.amazon.clouddrive), not the real one:
 * holds the user agent the client sends.
 */
package com.amazon.clouddrive.configuration;

public class ClientConfiguration {

    private final String userAgent;

    public ClientConfiguration(final String userAgent) {
        this.userAgent = userAgent;
    }
}

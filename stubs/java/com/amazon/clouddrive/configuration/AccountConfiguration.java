/*
 * Stand-in for the Amazon Cloud Drive SDK for Android (com.amazon.clouddrive), not the real one:
 * holds the factory that opens authenticated connections for one account.
 */
package com.amazon.clouddrive.configuration;

import com.amazon.clouddrive.auth.AuthenticatedURLConnectionFactory;

public class AccountConfiguration {

    private final AuthenticatedURLConnectionFactory authenticatedURLConnectionFactory;

    public AccountConfiguration(final AuthenticatedURLConnectionFactory authenticatedURLConnectionFactory) {
        this.authenticatedURLConnectionFactory = authenticatedURLConnectionFactory;
    }
}

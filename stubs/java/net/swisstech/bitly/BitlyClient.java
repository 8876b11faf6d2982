/*
 * Stand-in for the bitly API client (net.swisstech.bitly), not the real library: a plain stand-in
 * written from the app's callers. It reaches no service: a shorten call fails with an IOException.
 */
package net.swisstech.bitly;

import net.swisstech.bitly.builder.v3.ShortenRequest;

public class BitlyClient {

    private final String accessToken;

    public BitlyClient(final String accessToken) {
        this.accessToken = accessToken;
    }

    public ShortenRequest shorten() {
        return new ShortenRequest(accessToken);
    }
}

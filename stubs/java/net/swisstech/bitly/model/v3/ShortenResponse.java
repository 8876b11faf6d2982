/*
 * Stand-in for the bitly API client (net.swisstech.bitly), not the real library: a plain stand-in
 * written from the app's callers. It reaches no service: a shorten call fails with an IOException.
 */
package net.swisstech.bitly.model.v3;

public class ShortenResponse {

    public String url;
    public String long_url;
}

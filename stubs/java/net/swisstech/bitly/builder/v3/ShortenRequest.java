/*
 * Stand-in for the bitly API client (net.swisstech.bitly), not the real library: a plain stand-in
 * written from the app's callers. It reaches no service: a shorten call fails with an IOException.
 */
package net.swisstech.bitly.builder.v3;

import net.swisstech.bitly.model.Response;
import net.swisstech.bitly.model.v3.ShortenResponse;

import java.io.IOException;

public class ShortenRequest {

    private final String accessToken;
    private String longUrl;

    public ShortenRequest(final String accessToken) {
        this.accessToken = accessToken;
    }

    public ShortenRequest setLongUrl(final String longUrl) {
        this.longUrl = longUrl;
        return this;
    }

    public Response<ShortenResponse> call() throws IOException {
        throw new IOException("No URL shortening service is available to shorten " + longUrl);
    }
}

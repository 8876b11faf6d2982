/*
 * Turns a long URL into a short one through a Bitly client built from an access token, and strips
 * the scheme from URLs for display.
 */
package com.zalvilor.android.photoscreensaver.service.urlshortener;

import java.io.IOException;
import java.net.URL;

import net.swisstech.bitly.BitlyClient;
import net.swisstech.bitly.model.v3.ShortenResponse;

public class UrlShortener {

    private final BitlyClient client;

    public UrlShortener(final String accessToken) {
        this.client = new BitlyClient(accessToken);
    }

    public static String prettify(final String url) {
        return url.replaceFirst("^(https?://)", "");
    }

    public URL shorten(final URL url) throws IOException {
        try {
            final ShortenResponse data = this.client.shorten().setLongUrl(url.toExternalForm()).call().data;
            return new URL(data.url);
        } catch (Exception e) {
            // Any failure, including a returned short URL that cannot be parsed, reaches callers
            // as a single IOException with the cause attached.
            throw new IOException("Failed to shorten URL", e);
        }
    }

}

/*
 * Opens HTTP connections and adds an Authorization header of the form "Bearer <token>", with the
 * token read from a supplier.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive;

import com.amazon.clouddrive.auth.AuthenticatedURLConnectionFactory;
import com.google.common.base.Supplier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BasicAuthenticatedURLConnectionFactory implements AuthenticatedURLConnectionFactory {

    private final Supplier<String> authToken;

    public BasicAuthenticatedURLConnectionFactory(final Supplier<String> authToken) {
        this.authToken = authToken;
    }

    @Override
    public HttpURLConnection createHttpURLConnection(final URL url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The supplier is queried for every connection, so a supplier that returns new values
        // takes effect on the next request; the header is set before the connection is opened.
        conn.addRequestProperty("Authorization", "Bearer "+authToken.get());
        return conn;
    }

}

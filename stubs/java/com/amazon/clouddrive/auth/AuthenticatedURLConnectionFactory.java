/*
 * Stand-in for the Amazon Cloud Drive SDK for Android (com.amazon.clouddrive), not the real one:
 * the hook through which the client opens connections that carry the account's credentials.
 */
package com.amazon.clouddrive.auth;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface AuthenticatedURLConnectionFactory {

    HttpURLConnection createHttpURLConnection(URL url) throws IOException;
}

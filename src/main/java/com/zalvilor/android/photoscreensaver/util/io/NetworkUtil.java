/*
 * HTTP helpers shared across the app. buildHttpClient makes OkHttp clients with timeouts and a
 * fixed User-Agent, and HTTP_TRANSPORT serves Google HTTP client requests. The OkHttp-based
 * helpers read a URL as a lazily opened byte stream or GET and POST JSON as org.json objects, and
 * getHtml fetches HTML through jsoup. Each OkHttp-based helper turns a non-success status into the
 * nested HttpException, whose message carries the method, URL, code, sent payload and reply body.
 * Callers can read the status back with getCode.
 */
package com.zalvilor.android.photoscreensaver.util.io;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;

public final class NetworkUtil {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(NetworkUtil.class);
    private static final int RECV_BUFFER_SIZE = 8192;

    public static final String LOCALHOST = "localhost";
    public static final String IPV4_LOCALHOST = "127.0.0.1";
    public static final String IPV6_LOCALHOST = "::1";

    private final static MediaType JSON_TYPE = MediaType.parse("application/json");

    /**
     * Ten seconds converted to milliseconds, used for the connect, read and write timeouts alike.
     */
    private final static int HTTP_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);
    private static final String USER_AGENT = "PhotoScreensaver/27633349";

    /**
     * One shared transport for Google HTTP client calls, such as the device token request.
     */
    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();

    public static class HttpException extends IOException {

        private final String method;
        private final URL url;
        private final int code;

        HttpException(final String method, final URL url, final int code, final String payload, final String data) {
            // The message reads like "GET HTTP request to 'u' returned 404", followed by the
            // payload and the reply body on separate lines.
            super(String.format("%s HTTP request to '%s' returned %s\n%s\n%s", method, url, code, payload, data));
            this.method = method;
            this.url = url;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public String getMethod() {
            return method;
        }

        public URL getUrl() {
            return url;
        }
    }

    /**
     * The request is built once, but nothing is sent until openStream. Each openStream performs a
     * fresh GET, so the source can be read more than once.
     */
    public static ByteSource asByteSource(final OkHttpClient http, final URL url) {
        final Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                LOG.trace("Loading {} as byte source", url);
                final Response response = http.newCall(request).execute();
                if (!response.isSuccessful()) {
                    // The error body is read for the exception message, and string() also closes
                    // the response.
                    final String body = Preconditions.checkNotNull(response.body()).string();
                    throw new HttpException("GET", url, response.code(), "", body);
                }

                // On success the body stays open, and closing the returned stream releases the
                // connection.
                final InputStream input = Preconditions.checkNotNull(response.body()).byteStream();
                return new BufferedInputStream(input, RECV_BUFFER_SIZE);
            }

            @Override
            public String toString() {
                return "NetworkUtil.asByteSource(" + url + ")";
            }
        };
    }

    /**
     * Redirects are followed, including those that switch between http and https.
     */
    public static OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("User-Agent", USER_AGENT)
                        .build())
                )
                .build();
    }

    /**
     * jsoup makes its own connection, so none of the OkHttp timeouts or the User-Agent apply here.
     */
    public static Document getHtml(final String url) throws IOException {
        LOG.trace("Loading {} as html", url);
        return org.jsoup.Jsoup.connect(url).get();
    }

    public static JSONObject getJsonUrl(final OkHttpClient http, final URL url) throws IOException, JSONException {
        LOG.trace("Loading {} as json", url);
        final Response response = http.newCall(new Request.Builder()
                .get()
                .url(url)
                .build()
        ).execute();
        // The body is read before the status check so that an error can include it. A success body
        // that isn't a JSON object raises JSONException.
        final String body = Preconditions.checkNotNull(response.body()).string();
        if (!response.isSuccessful()) throw new HttpException("GET", url, response.code(), "", body);

        return new JSONObject(body);
    }

    public static JSONObject postJsonUrl(final OkHttpClient http, final URL url, final JSONObject data) throws IOException, JSONException {
        return postJsonUrl(http, url, data, null);
    }

    /**
     * Posts data as an application/json body. A non-empty accessToken adds a Bearer Authorization
     * header, and a null or empty one sends none.
     */
    public static JSONObject postJsonUrl(final OkHttpClient http, final URL url, final JSONObject data, final String accessToken) throws IOException, JSONException {
        LOG.trace("Submitting to {} as json", url);
        final Request.Builder request = new Request.Builder()
                .post(RequestBody.create(JSON_TYPE, data.toString()))
                .url(url);
        if (!com.google.common.base.Strings.isNullOrEmpty(accessToken)) {
            request.header("Authorization", String.format("Bearer %s", accessToken));
        }
        final Response response = http.newCall(request.build()).execute();
        final String body = Preconditions.checkNotNull(response.body()).string();
        // The error report includes the sent JSON as its payload.
        if (!response.isSuccessful()) throw new HttpException("POST", url, response.code(), data.toString(), body);

        return new JSONObject(body);
    }

}

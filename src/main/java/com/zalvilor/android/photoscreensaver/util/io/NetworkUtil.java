package com.zalvilor.android.photoscreensaver.util.io;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.common.base.q;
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
import okhttp3.x;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;

public final class NetworkUtil {

    private static final Logger LOG = org.slf4j.b_2.h(NetworkUtil.class);
    private static final int RECV_BUFFER_SIZE = 8192;

    public static final String LOCALHOST = "localhost";
    public static final String IPV4_LOCALHOST = "127.0.0.1";
    public static final String IPV6_LOCALHOST = "::1";

    private final static MediaType JSON_TYPE = MediaType.d("application/json");

    /**
     * 10 seconds, or 10000 ms, used for all three timeouts of buildHttpClient.
     */
    private final static int HTTP_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);
    private static final String USER_AGENT = "PhotoScreensaver/27633349";

    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();

    public static class HttpException extends IOException {

        private final String method;
        private final URL url;
        private final int code;

        HttpException(final String method, final URL url, final int code, final String payload, final String data) {
            // Method, URL and code, then the sent payload and the response body, each on its own
            // line. GET requests pass an empty payload.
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
     * The request is built once, but each openStream sends it again, so every stream is a fresh
     * download. Callers must close each stream.
     */
    public static ByteSource asByteSource(final OkHttpClient http, final URL url) {
        final Request request = new Request.a()
                .c()
                .k(url)
                .b();
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                LOG.e("Loading {} as byte source", url);
                final Response response = http.a(request).execute();
                if (!response.O0()) {
                    // The error body is read in full and put into the exception message.
                    final String body = q.q(response.h()).string();
                    throw new HttpException("GET", url, response.F(), "", body);
                }

                final InputStream input = q.q(response.h()).byteStream();
                return new BufferedInputStream(input, RECV_BUFFER_SIZE);
            }

            @Override
            public String toString() {
                return "NetworkUtil.asByteSource(" + url + ")";
            }
        };
    }

    /**
     * Every call builds a new client with the same settings.
     */
    public static OkHttpClient buildHttpClient() {
        return new OkHttpClient.b_2()
                .f(true)
                .g(true)
                .i(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .j(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .d(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .a(chain -> chain.c(chain.request().g()
                        .d("User-Agent", USER_AGENT)
                        .b())
                )
                .b();
    }

    public static Document getHtml(final String url) throws IOException {
        LOG.e("Loading {} as html", url);
        return k.b.c_2.a(url).get();
    }

    public static JSONObject getJsonUrl(final OkHttpClient http, final URL url) throws IOException, JSONException {
        LOG.e("Loading {} as json", url);
        final Response response = http.a(new Request.a()
                .c()
                .k(url)
                .b()
        ).execute();
        // The body is read before the status check so error responses carry it into the exception.
        final String body = q.q(response.h()).string();
        if (!response.O0()) throw new HttpException("GET", url, response.F(), "", body);

        return new JSONObject(body);
    }

    public static JSONObject postJsonUrl(final OkHttpClient http, final URL url, final JSONObject data) throws IOException, JSONException {
        // Sends no token; null is passed to the overload below.
        return postJsonUrl(http, url, data, null);
    }

    public static JSONObject postJsonUrl(final OkHttpClient http, final URL url, final JSONObject data, final String accessToken) throws IOException, JSONException {
        LOG.e("Submitting to {} as json", url);
        final Request.a request = new Request.a()
                .g(x.create(JSON_TYPE, data.toString()))
                .k(url);
        if (!com.google.common.base.x.b(accessToken)) {
            request.d("Authorization", String.format("Bearer %s", accessToken));
        }
        final Response response = http.a(request.b()).execute();
        final String body = q.q(response.h()).string();
        if (!response.O0()) throw new HttpException("POST", url, response.F(), data.toString(), body);

        return new JSONObject(body);
    }

}

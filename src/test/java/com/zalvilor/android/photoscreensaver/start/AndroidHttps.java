package com.zalvilor.android.photoscreensaver.start;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TV's HTTPS connections: Android's HttpURLConnection (OkHttp inside) sends a GET whatever streaming mode its
 * caller set, where the JVM's, which Robolectric leaves in place, fails the GET ("cannot write to a URLConnection if
 * doOutput=false"); the Facebook SDK sets chunked mode on every request. Each connection is the JVM's, the streaming
 * mode handed on only to a request that writes a body.
 */
final class AndroidHttps extends HttpsURLConnection {
    private final HttpsURLConnection jvm;
    private int chunkLength = -1;

    private AndroidHttps(final HttpsURLConnection jvm) {
        super(jvm.getURL());
        this.jvm = jvm;
    }

    /** Once a JVM, for every https URL after it. */
    static void install() {
        if (System.getProperty("tv.https") != null) {
            return;
        }
        System.setProperty("tv.https", "android");
        try {
            final URL jvmHandler = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(final URL url) throws IOException {
                    return new AndroidHttps((HttpsURLConnection) new URL(jvmHandler, url.toString()).openConnection());
                }

                @Override
                protected URLConnection openConnection(final URL url, final Proxy proxy) throws IOException {
                    return new AndroidHttps((HttpsURLConnection) new URL(jvmHandler, url.toString()).openConnection(proxy));
                }
            });
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setSSLSocketFactory(final SSLSocketFactory factory) {
        jvm.setSSLSocketFactory(factory);
    }

    @Override
    public void setHostnameVerifier(final HostnameVerifier verifier) {
        jvm.setHostnameVerifier(verifier);
    }

    @Override
    public void setChunkedStreamingMode(final int length) {
        chunkLength = length;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (chunkLength >= 0) {
            jvm.setChunkedStreamingMode(chunkLength);
        }
        return jvm.getOutputStream();
    }

    @Override
    public void setFixedLengthStreamingMode(final long length) {
        jvm.setFixedLengthStreamingMode(length);
    }

    @Override
    public void setDoOutput(final boolean output) {
        jvm.setDoOutput(output);
    }

    @Override
    public void setDoInput(final boolean input) {
        jvm.setDoInput(input);
    }

    @Override
    public void setRequestMethod(final String method) throws java.net.ProtocolException {
        jvm.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return jvm.getRequestMethod();
    }

    @Override
    public void setRequestProperty(final String key, final String value) {
        jvm.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(final String key, final String value) {
        jvm.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(final String key) {
        return jvm.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return jvm.getRequestProperties();
    }

    @Override
    public void setConnectTimeout(final int timeout) {
        jvm.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(final int timeout) {
        jvm.setReadTimeout(timeout);
    }

    @Override
    public void setUseCaches(final boolean useCaches) {
        jvm.setUseCaches(useCaches);
    }

    @Override
    public void setInstanceFollowRedirects(final boolean follow) {
        jvm.setInstanceFollowRedirects(follow);
    }

    @Override
    public void connect() throws IOException {
        jvm.connect();
    }

    @Override
    public void disconnect() {
        jvm.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return jvm.usingProxy();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return jvm.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return jvm.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return jvm.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return jvm.getResponseMessage();
    }

    @Override
    public String getHeaderField(final String name) {
        return jvm.getHeaderField(name);
    }

    @Override
    public String getHeaderField(final int n) {
        return jvm.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(final int n) {
        return jvm.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return jvm.getHeaderFields();
    }

    @Override
    public String getContentType() {
        return jvm.getContentType();
    }

    @Override
    public int getContentLength() {
        return jvm.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return jvm.getContentLengthLong();
    }

    @Override
    public String getContentEncoding() {
        return jvm.getContentEncoding();
    }

    @Override
    public String getCipherSuite() {
        return jvm.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return jvm.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return jvm.getServerCertificates();
    }
}

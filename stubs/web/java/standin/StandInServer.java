package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Base of the stand-in servers, which take the place of remote web services that can't be reached here: an HTTPS
 * server on the service's own host name, which the hosts file (-Djdk.net.hosts.file) maps to a loopback address, and
 * on the port of the app's URL, with the server certificate of the test CA (-Dstandin.keystore, made by
 * stubs/web/certs.sh; the JVM trusts the CA through -Djavax.net.ssl.trustStore). A subclass answers each request in
 * {@link #serve}.
 */
public abstract class StandInServer implements AutoCloseable {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    protected final String host;

    protected StandInServer(final String host, final int port) throws IOException {
        this.host = host;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> {
            try (exchange) {
                serve(exchange, exchange.getRequestURI());
            } catch (final IOException | RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    /** The server certificate's key, for the stand-ins that are not plain HTTPS. */
    static KeyManagerFactory keyManagers() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stubs/server.p12"))) {
            final KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            final KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            return factory;
        } catch (final java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers().getKeyManagers(), null, null);
            return context;
        } catch (final java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers one request; the path and query come from the app's URL. */
    protected abstract void serve(HttpExchange exchange, URI uri) throws IOException;

    protected static void send(final HttpExchange exchange, final int code, final String type, final byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    protected static void send(final HttpExchange exchange, final String type, final String body) throws IOException {
        send(exchange, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static void sendFile(final HttpExchange exchange, final Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final String type = Files.probeContentType(file);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /** The image's width and height, read from its header. */
    protected static int[] size(final File image) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(image)) {
            final ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            return new int[] {reader.getWidth(0), reader.getHeight(0)};
        }
    }

    /** Scales the image to the width, then crops it to the height (0: keeps the aspect). */
    protected static void sendScaled(final HttpExchange exchange, final File file, final int width, final int height)
            throws IOException {
        final BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
        if (image == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final int scaledHeight = Math.max(1, image.getHeight() * width / image.getWidth());
        final int outHeight = height == 0 ? scaledHeight : height;
        final BufferedImage out = new BufferedImage(width, outHeight, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = out.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, (outHeight - scaledHeight) / 2, width, scaledHeight, null);
        graphics.dispose();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        send(exchange, 200, "image/jpeg", bytes.toByteArray());
    }

    /** "saturn_rings-2.jpg" gives "Saturn rings 2". */
    protected static String title(final String name) {
        final String words = name.replaceFirst("\\.[^.]*$", "").replaceAll("[_-]+", " ").trim();
        return words.isEmpty() ? name : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** Text for HTML or XML. */
    protected static String html(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A file name for a URL's path. */
    protected static String encode(final String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A JSON string literal. */
    protected static String json(final String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    protected static Map<String, String> query(final URI uri) {
        final Map<String, String> query = new LinkedHashMap<>();
        if (uri.getRawQuery() != null) {
            for (final String pair : uri.getRawQuery().split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

package standin;

import android.media.ExifInterface;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for Facebook's Graph API (graph.facebook.com, as the Facebook SDK and facebook4j call it, and
 * scontent.xx.fbcdn.net for the images): the SDK's device login, a sign-in service that approves at once
 * (device/login gives a code to show, device/login_status the access token at the first poll), the SDK's settings of
 * the app (none set), /me with the permissions, and the user's albums and an album's photos, paged 25 at a time through paging.next. Every answer is
 * computed from a folder: one sub-folder, the user (its name is the user's name), in it a folder per album of images,
 * whose date and place come from their EXIF (the place named by the file name before a "_": "Paris_tower.jpg"), with an
 * image per Facebook width up to the original's, scaled from the file. A call with a token that this server did not
 * give gets Facebook's error 190; an unknown object error 100.
 */
public final class FacebookStandIn extends StandInServer {
    public static final String HOST = "graph.facebook.com";
    public static final String IMAGES = "scontent.xx.fbcdn.net";
    private static final int PAGE = 25;
    private static final int[] WIDTHS = {130, 320, 480, 720, 960};
    private static final Pattern IMAGE = Pattern.compile("/(\\d+)_(\\d+)\\.jpg");

    private final File root;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public FacebookStandIn(final File root, final String host) throws IOException {
        super(host, 443);
        this.root = root;
    }

    private static String id(final File file) {
        return Integer.toString(Math.floorMod(file.getPath().hashCode(), 1_000_000_000));
    }

    private static File[] list(final File dir, final java.io.FileFilter filter) {
        final File[] files = dir.listFiles(filter);
        Arrays.sort(files);
        return files;
    }

    private File user() {
        return list(root, File::isDirectory)[0];
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final Map<String, String> query = query(uri);
        form(exchange, query);
        final String path = uri.getPath().replaceFirst("^/v\\d+\\.\\d+", "");
        // Facebook's CDN URLs are signed and expire. These need no signature or token and are
        // matched by id and width alone.
        if (host.equals(IMAGES)) {
            image(exchange, path);
            return;
        }
        final String body;
        if (path.equals("/device/login")) {
            final String code = "code" + System.nanoTime();
            codes.add(code);
            body = "{\"code\":" + json(code) + ",\"user_code\":\"" + code.substring(code.length() - 6).toUpperCase(Locale.ROOT)
                    + "\",\"verification_uri\":\"https://www.facebook.com/device\",\"expires_in\":420,\"interval\":1}";
        } else if (path.equals("/device/login_status")) {
            if (!codes.remove(query.getOrDefault("code", ""))) {
                send(exchange, 400, "application/json", error(31, "This request requires the user to take a pending action")
                        .replace("}}", ",\"error_subcode\":1349172}}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            // This token never expires, whatever expires_in says. It is held only in memory and
            // stays valid while the server runs.
            final String token = "token" + System.nanoTime();
            tokens.add(token);
            body = "{\"access_token\":" + json(token) + ",\"expires_in\":5183944,\"data_access_expiration_time\":"
                    + (System.currentTimeMillis() / 1000 + 7776000) + "}";
        } else if (path.matches("/[^/]+") && query.getOrDefault("fields", "").contains("app_events")) {
            // the SDK's settings of the app (its id from the app's resources): none set
            body = "{\"id\":" + json(path.substring(1)) + "}";
        } else if (!tokens.contains(query.getOrDefault("access_token", ""))) {
            send(exchange, 400, "application/json", error(190, "Error validating access token").getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.equals("/me") || path.equals("/" + id(user()))) {
            body = "{\"id\":" + json(id(user())) + ",\"name\":" + json(user().getName()) + ",\"permissions\":{\"data\":["
                    + "{\"permission\":\"public_profile\",\"status\":\"granted\"},{\"permission\":\"user_photos\",\"status\":\"granted\"}]}}";
        } else {
            body = edge(uri, path, query);
            if (body == null) {
                send(exchange, 400, "application/json", error(100, "Unsupported get request").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, "application/json", body);
    }

    /** The parameters of a POST body, URL-encoded or multipart, gzipped as the SDK sends them. */
    private static void form(final HttpExchange exchange, final Map<String, String> query) throws IOException {
        final byte[] bytes = exchange.getRequestBody().readAllBytes();
        final boolean gzip = bytes.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
        final String body = new String(gzip ? new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes() : bytes,
                StandardCharsets.UTF_8);
        final String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("boundary=")) {
            final Matcher part = Pattern.compile("name=\"([^\"]+)\"[^\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").matcher(body);
            while (part.find()) {
                query.put(part.group(1), part.group(2));
            }
        } else {
            for (final String pair : body.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static String error(final int code, final String message) {
        return "{\"error\":{\"message\":" + json(message) + ",\"type\":\"OAuthException\",\"code\":" + code + "}}";
    }

    /** /USER/albums or /ALBUM/photos, a page after the cursor. */
    private String edge(final URI uri, final String path, final Map<String, String> query) throws IOException {
        final String[] parts = path.split("/");
        if (parts.length != 3) {
            return null;
        }
        final List<File> items = new ArrayList<>();
        if (parts[2].equals("albums") && (parts[1].equals(id(user())) || parts[1].equals("me"))) {
            items.addAll(Arrays.asList(list(user(), File::isDirectory)));
        } else if (parts[2].equals("photos")) {
            for (final File album : list(user(), File::isDirectory)) {
                if (id(album).equals(parts[1])) {
                    items.addAll(Arrays.asList(images(album)));
                }
            }
            if (items.isEmpty()) {
                return null;
            }
        } else {
            return null;
        }
        // Facebook's cursors are opaque, and its limit parameter sets the page size. Here after is
        // a plain offset and limit is ignored, so each page holds up to 25 items. Every album or
        // photo carries all its fields whatever fields asks for.
        final int from = Integer.parseInt(query.getOrDefault("after", "0"));
        final List<String> data = new ArrayList<>();
        for (int i = from; i < Math.min(items.size(), from + PAGE); i++) {
            data.add(parts[2].equals("albums") ? album(items.get(i)) : photo(items.get(i)));
        }
        final boolean more = from + PAGE < items.size();
        final String next = "https://" + HOST + uri.getPath() + "?access_token=" + query.get("access_token")
                + (query.containsKey("fields") ? "&fields=" + encode(query.get("fields")) : "") + "&after=" + (from + PAGE);
        // Unlike Graph, this gives no previous link, even past the first page.
        return "{\"data\":[" + String.join(",", data) + "],\"paging\":{\"cursors\":{\"before\":\"" + from + "\",\"after\":\""
                + (from + PAGE) + "\"}" + (more ? ",\"next\":" + json(next) : "") + "}}";
    }

    private static File[] images(final File album) {
        return list(album, f -> f.getName().matches("(?i).*\\.(jpe?g|png)"));
    }

    private static String time(final long millis) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return json(format.format(new Date(millis)));
    }

    private String album(final File album) throws IOException {
        final File[] images = images(album);
        long created = Long.MAX_VALUE;
        long updated = 0;
        for (final File image : images) {
            created = Math.min(created, image.lastModified());
            updated = Math.max(updated, image.lastModified());
        }
        return "{\"id\":" + json(id(album)) + ",\"name\":" + json(album.getName()) + ",\"count\":" + images.length
                + ",\"created_time\":" + time(images.length == 0 ? album.lastModified() : created) + ",\"updated_time\":"
                + time(Math.max(updated, album.lastModified()))
                + (images.length == 0 ? "" : ",\"cover_photo\":" + photo(images[0])) + "}";
    }

    private String photo(final File image) throws IOException {
        final ExifInterface exif = new ExifInterface(image.getPath());
        long taken = image.lastModified();
        final String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (date != null) {
            try {
                final SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ROOT);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                taken = format.parse(date).getTime();
            } catch (final ParseException e) {
                // the file's time
            }
        }
        final float[] place = new float[2];
        final String name = image.getName().contains("_") ? image.getName().substring(0, image.getName().indexOf('_')) : null;
        final String location = exif.getLatLong(place) ? "\"location\":{\"latitude\":" + place[0] + ",\"longitude\":" + place[1] + "}" : "";
        final int[] size = size(image);
        final List<String> images = new ArrayList<>();
        images.add(image(image, size, size[0]));
        for (final int width : WIDTHS) {
            if (width < size[0]) {
                images.add(image(image, size, width));
            }
        }
        return "{\"id\":" + json(id(image)) + ",\"created_time\":" + time(taken) + ",\"name\":" + json(title(image.getName()))
                + ",\"width\":" + size[0] + ",\"height\":" + size[1] + ",\"images\":[" + String.join(",", images) + "]"
                + (name != null || !location.isEmpty() ? ",\"place\":{\"id\":\"" + Math.floorMod(String.valueOf(name).hashCode(), 100000)
                + "\",\"name\":" + json(name == null ? "" : name) + (location.isEmpty() ? "" : "," + location) + "}" : "") + "}";
    }

    private static String image(final File image, final int[] size, final int width) {
        return "{\"width\":" + width + ",\"height\":" + size[1] * width / size[0] + ",\"source\":\"https://" + IMAGES + "/"
                + id(image) + "_" + width + ".jpg\"}";
    }

    private void image(final HttpExchange exchange, final String path) throws IOException {
        final Matcher matcher = IMAGE.matcher(path);
        if (matcher.matches()) {
            for (final File album : list(user(), File::isDirectory)) {
                for (final File image : images(album)) {
                    if (id(image).equals(matcher.group(1))) {
                        sendScaled(exchange, image, Integer.parseInt(matcher.group(2)), 0);
                        return;
                    }
                }
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }
}

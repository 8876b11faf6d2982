/*
 * Serves Flickr's sign-in, three REST methods and the photo files from a folder tree instead of an
 * account. Every id, secret and JSON answer is built on each request from file paths, names, image
 * sizes and EXIF, and the request and access tokens it has issued are its only state.
 */
package standin;

import android.media.ExifInterface;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Flickr (api.flickr.com, as flickrj-android calls it, and live.staticflickr.com for the images): the
 * OAuth 1.0a sign-in, a sign-in service that approves at once (request_token, the authorize page, which redirects to
 * the app's callback with a verifier, access_token), and the REST methods flickr.photosets.getList,
 * flickr.photosets.getPhotos and flickr.contacts.getList in JSON, paged as asked. Every answer is computed from a
 * folder: one sub-folder a person (the first by name is the user who signs in, the others are that user's contacts),
 * in it one sub-folder a photoset of images, whose date taken and place come from their EXIF, and every size Flickr
 * makes up to the original's, scaled from the file. Signature checks are left out; a REST call with an access token
 * that this server did not give gets Flickr's error 98 (invalid auth token), an unknown photoset error 1.
 */
public final class FlickrStandIn extends StandInServer {
    public static final String HOST = "api.flickr.com";
    public static final String IMAGES = "live.staticflickr.com";
    /** Flickr's sizes: the suffix and the longest edge (sq is a 75 square, o the original). */
    private static final Map<String, Integer> SIZES = new LinkedHashMap<>();
    private static final Pattern IMAGE = Pattern.compile("/1/(\\d+)_\\w+_(\\w+)\\.jpg");

    static {
        // Flickr also offers q (a 150 square), h (1600) and k (2048). This table leaves them out,
        // so no url_q, url_h or url_k ever appears in an answer.
        final String[] suffixes = {"sq", "t", "s", "n", "m", "z", "c", "l", "o"};
        final int[] edges = {75, 100, 240, 320, 500, 640, 800, 1024, 0};
        for (int i = 0; i < suffixes.length; i++) {
            SIZES.put(suffixes[i], edges[i]);
        }
    }

    private final File root;
    /** Request token: the callback it goes back to. */
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    public FlickrStandIn(final File root, final String host) throws IOException {
        super(host, 443);
        this.root = root;
    }

    private static String id(final File file) {
        return Integer.toString(Math.floorMod(file.getPath().hashCode(), 1_000_000_000));
    }

    private static String secret(final File file) {
        return Integer.toHexString(file.getName().hashCode() | 0x10000000);
    }

    private File[] dirs(final File dir) {
        final File[] dirs = dir.listFiles(File::isDirectory);
        Arrays.sort(dirs);
        return dirs;
    }

    private File[] images(final File dir) {
        final File[] images = dir.listFiles(f -> f.getName().matches("(?i).*\\.(jpe?g|png)"));
        Arrays.sort(images);
        return images;
    }

    /** A person's NSID. */
    private static String nsid(final File person) {
        return id(person) + "@N00";
    }

    private File person(final String nsid) {
        return Arrays.stream(dirs(root)).filter(p -> nsid(p).equals(nsid)).findFirst().orElse(null);
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final Map<String, String> query = query(uri);
        final byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0) {
            query.putAll(query(URI.create("/?" + new String(body, StandardCharsets.UTF_8))));
        }
        final String path = uri.getPath();
        if (host.equals(IMAGES)) {
            image(exchange, path);
        } else if (path.equals("/services/oauth/request_token")) {
            final String token = "request-" + requests.size() + "-" + System.nanoTime();
            requests.put(token, query.getOrDefault("oauth_callback", "oob"));
            send(exchange, "text/plain", "oauth_callback_confirmed=true&oauth_token=" + token + "&oauth_token_secret=s" + token);
        } else if (path.equals("/services/oauth/authorize") && requests.containsKey(query.get("oauth_token"))) {
            // the user approves at once: back to the app's callback
            final String token = query.get("oauth_token");
            exchange.getResponseHeaders().set("Location", requests.get(token) + "?oauth_token=" + token + "&oauth_verifier=v" + token);
            send(exchange, 302, "text/plain", new byte[0]);
        } else if (path.equals("/services/oauth/access_token") && query.containsKey("oauth_token")
                && ("v" + query.get("oauth_token")).equals(query.get("oauth_verifier"))
                && requests.remove(query.get("oauth_token")) != null) {
            final File user = dirs(root)[0];
            final String token = "access-" + nsid(user) + "-" + System.nanoTime();
            accessTokens.add(token);
            send(exchange, "text/plain", "fullname=" + encode(user.getName()) + "&oauth_token=" + token
                    + "&oauth_token_secret=s" + token + "&user_nsid=" + encode(nsid(user)) + "&username="
                    + encode(user.getName().toLowerCase(Locale.ROOT).replace(' ', '_')));
        } else if (path.startsWith("/services/oauth/")) {
            send(exchange, 401, "text/plain", "oauth_problem=token_rejected".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/services/rest")) {
            send(exchange, "application/json", rest(query));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String fail(final int code, final String message) {
        return "{\"stat\":\"fail\",\"code\":" + code + ",\"message\":" + json(message) + "}";
    }

    private String rest(final Map<String, String> query) throws IOException {
        if (!accessTokens.contains(query.get("oauth_token"))) {
            return fail(98, "Invalid auth token");
        }
        final int perPage = Integer.parseInt(query.getOrDefault("per_page", "500"));
        final int page = Integer.parseInt(query.getOrDefault("page", "1"));
        switch (query.getOrDefault("method", "")) {
            case "flickr.contacts.getList": {
                final List<String> contacts = new ArrayList<>();
                final File[] people = dirs(root);
                for (int i = 1; i < people.length; i++) {
                    contacts.add("{\"nsid\":" + json(nsid(people[i])) + ",\"username\":"
                            + json(people[i].getName().toLowerCase(Locale.ROOT)) + ",\"realname\":" + json(people[i].getName())
                            + ",\"friend\":1,\"family\":0,\"ignored\":0,\"path_alias\":\"\",\"location\":\"\","
                            + "\"iconserver\":\"0\",\"iconfarm\":0}");
                }
                // Flickr pages contacts by page and per_page, but this ignores both and always
                // answers every contact as page 1 of 1.
                return "{\"contacts\":{\"page\":1,\"pages\":1,\"perpage\":1000,\"total\":" + contacts.size()
                        + ",\"contact\":[" + String.join(",", contacts) + "]},\"stat\":\"ok\"}";
            }
            case "flickr.photosets.getList": {
                // Flickr takes a missing user_id as the calling user. Here an empty id matches no
                // folder and fails with code 1.
                final File person = person(query.getOrDefault("user_id", ""));
                if (person == null) {
                    return fail(1, "User not found");
                }
                final File[] sets = dirs(person);
                final List<String> items = new ArrayList<>();
                for (int i = (page - 1) * perPage; i < Math.min(sets.length, page * perPage); i++) {
                    items.add(photoset(sets[i], query.containsKey("primary_photo_extras")));
                }
                return "{\"photosets\":{\"page\":" + page + ",\"pages\":" + pages(sets.length, perPage) + ",\"perpage\":"
                        + perPage + ",\"total\":" + sets.length + ",\"photoset\":[" + String.join(",", items) + "]},\"stat\":\"ok\"}";
            }
            case "flickr.photosets.getPhotos": {
                final File set = photoset(query.getOrDefault("photoset_id", ""));
                if (set == null) {
                    return fail(1, "Photoset not found");
                }
                final File[] images = images(set);
                final List<String> items = new ArrayList<>();
                for (int i = (page - 1) * perPage; i < Math.min(images.length, page * perPage); i++) {
                    items.add(photo(images[i], set.getParentFile()));
                }
                return "{\"photoset\":{\"id\":" + json(id(set)) + ",\"primary\":" + json(images.length == 0 ? "0" : id(images[0]))
                        + ",\"title\":" + json(set.getName()) + ",\"owner\":" + json(nsid(set.getParentFile()))
                        + ",\"page\":" + page + ",\"per_page\":" + perPage + ",\"perpage\":" + perPage + ",\"pages\":"
                        + pages(images.length, perPage) + ",\"total\":" + images.length + ",\"photo\":["
                        + String.join(",", items) + "]},\"stat\":\"ok\"}";
            }
            default:
                return fail(112, "Method \"" + query.get("method") + "\" not found");
        }
    }

    private static int pages(final int total, final int perPage) {
        return Math.max(1, (total + perPage - 1) / perPage);
    }

    private File photoset(final String id) {
        for (final File person : dirs(root)) {
            for (final File set : dirs(person)) {
                if (id(set).equals(id)) {
                    return set;
                }
            }
        }
        return null;
    }

    private String photoset(final File set, final boolean primaryExtras) throws IOException {
        final File[] images = images(set);
        long created = Long.MAX_VALUE;
        long updated = 0;
        for (final File image : images) {
            created = Math.min(created, image.lastModified() / 1000);
            updated = Math.max(updated, image.lastModified() / 1000);
        }
        final File primary = images.length == 0 ? null : images[0];
        return "{\"id\":" + json(id(set)) + ",\"primary\":" + json(primary == null ? "0" : id(primary))
                + ",\"secret\":" + json(primary == null ? "0" : secret(primary)) + ",\"server\":\"1\",\"farm\":1,"
                + "\"photos\":" + images.length + ",\"videos\":0,\"title\":{\"_content\":" + json(set.getName())
                + "},\"description\":{\"_content\":\"\"},\"date_create\":\"" + (images.length == 0 ? 0 : created)
                + "\",\"date_update\":\"" + updated + "\""
                + (primaryExtras && primary != null ? ",\"primary_photo_extras\":{" + sizes(primary) + "}" : "") + "}";
    }

    private String photo(final File image, final File person) throws IOException {
        final ExifInterface exif = new ExifInterface(image.getPath());
        final String exifDate = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        final String taken = exifDate != null ? exifDate.replaceFirst("(\\d+):(\\d+):(\\d+)", "$1-$2-$3")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(image.lastModified()));
        final float[] place = new float[2];
        final boolean located = exif.getLatLong(place);
        // isprimary is "0" for every photo, where Flickr gives "1" to the set's primary photo.
        return "{\"id\":" + json(id(image)) + ",\"secret\":" + json(secret(image)) + ",\"server\":\"1\",\"farm\":1,"
                + "\"title\":" + json(image.getName()) + ",\"isprimary\":\"0\",\"ispublic\":1,\"isfriend\":0,\"isfamily\":0,"
                + "\"owner\":" + json(nsid(person)) + ",\"dateupload\":\"" + image.lastModified() / 1000 + "\",\"datetaken\":"
                + json(taken) + ",\"datetakengranularity\":0,\"latitude\":" + (located ? place[0] : 0) + ",\"longitude\":"
                + (located ? place[1] : 0) + ",\"accuracy\":" + (located ? 16 : 0) + ",\"media\":\"photo\","
                + "\"media_status\":\"ready\"," + sizes(image) + "}";
    }

    /** url_, width_ and height_ of each size up to the original's. */
    private String sizes(final File image) throws IOException {
        final int[] size = size(image);
        final int longest = Math.max(size[0], size[1]);
        final List<String> fields = new ArrayList<>();
        for (final Map.Entry<String, Integer> entry : SIZES.entrySet()) {
            final int edge = entry.getValue() == 0 ? longest : entry.getValue();
            if (edge > longest) {
                continue;
            }
            final boolean square = entry.getKey().equals("sq");
            final int width = square ? edge : size[0] * edge / longest;
            final int height = square ? edge : size[1] * edge / longest;
            final String suffix = entry.getKey();
            fields.add("\"url_" + suffix + "\":\"https://" + IMAGES + "/1/" + id(image) + "_" + secret(image) + "_" + suffix
                    + ".jpg\",\"width_" + suffix + "\":" + width + ",\"height_" + suffix + "\":" + height);
        }
        return String.join(",", fields);
    }

    private void image(final HttpExchange exchange, final String path) throws IOException {
        final Matcher matcher = IMAGE.matcher(path);
        final Map<String, File> images = new HashMap<>();
        for (final File person : dirs(root)) {
            for (final File set : dirs(person)) {
                for (final File image : images(set)) {
                    images.put(id(image), image);
                }
            }
        }
        // The secret in the image URL is matched by the pattern but never compared, so any secret
        // finds the photo, unlike Flickr, which needs the right one.
        final File image = matcher.matches() ? images.get(matcher.group(1)) : null;
        if (image == null || !SIZES.containsKey(matcher.group(2))) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        final int[] size = size(image);
        final int edge = SIZES.get(matcher.group(2)) == 0 ? Math.max(size[0], size[1]) : SIZES.get(matcher.group(2));
        final boolean square = matcher.group(2).equals("sq");
        final int width = square ? edge : size[0] * edge / Math.max(size[0], size[1]);
        sendScaled(exchange, image, Math.max(1, width), square ? edge : 0);
    }
}

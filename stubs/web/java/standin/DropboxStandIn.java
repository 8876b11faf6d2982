package standin;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Stands in for Dropbox: its sign-in (www.dropbox.com/oauth2/authorize approves at once and redirects with a code;
 * api.dropboxapi.com/oauth2/token gives an access token for it) and the API v2 routes that the app calls through
 * dropbox-core-sdk: users/get_current_account, files/get_metadata, files/list_folder (pages of {@link #PAGE} entries),
 * files/list_folder/continue, files/get_temporary_link (api.dropboxapi.com), files/download and files/get_thumbnail
 * (content.dropboxapi.com, the argument in the Dropbox-API-Arg header). The folder it is given holds one sub-folder,
 * named after the user: that is the user's Dropbox, nested folders and images, whose sizes, dates and places come from
 * the images and their EXIF. A token that it did not give out is refused as expired (401).
 */
public class DropboxStandIn extends StandInServer {
    public static final String[] HOSTS = {"www.dropbox.com", "api.dropboxapi.com", "content.dropboxapi.com"};
    private static final int PAGE = 3;
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final ObjectMapper JSON = new ObjectMapper();

    private final File user;

    public DropboxStandIn(final String host, final File folder) throws IOException {
        super(host, 443);
        final File[] users = folder.listFiles(File::isDirectory);
        this.user = users == null || users.length == 0 ? new File(folder, "Dropbox user") : users[0];
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final String path = uri.getPath();
        if (path.equals("/oauth2/authorize")) {
            // the user approves at once: back to the app's redirect URI with a code
            final String code = UUID.randomUUID().toString();
            final String redirect = query(uri).get("redirect_uri") + "?code=" + code
                    + (query(uri).containsKey("state") ? "&state=" + encode(query(uri).get("state")) : "");
            exchange.getResponseHeaders().set("Location", redirect);
            send(exchange, 302, "text/html", new byte[0]);
            return;
        }
        // Any request here gets a fresh token. Neither the code nor the client id and secret are
        // checked, unlike Dropbox, which accepts each code only once. The answer carries no
        // expires_in, and the token never lapses.
        if (path.equals("/oauth2/token")) {
            final String token = "sl." + UUID.randomUUID();
            TOKENS.add(token);
            send(exchange, "application/json", "{\"access_token\":" + json(token) + ",\"token_type\":\"bearer\",\"account_id\":"
                    + json(accountId()) + "}");
            return;
        }
        final String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Dropbox answers a token it never issued with invalid_access_token, but here a missing or
        // unknown token always gets expired_access_token.
        if (authorization == null || !TOKENS.contains(authorization.replaceFirst("^Bearer ", ""))) {
            send(exchange, 401, "application/json", ("{\"error_summary\":\"expired_access_token/\",\"error\":{\".tag\":"
                    + "\"expired_access_token\"}}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        final String header = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        final byte[] body = exchange.getRequestBody().readAllBytes();
        final JsonNode arg = JSON.readTree(header != null ? header.getBytes(StandardCharsets.UTF_8) : body.length == 0 ? "null".getBytes() : body);
        switch (path) {
            case "/2/users/get_current_account":
                sendJson(exchange, account());
                break;
            case "/2/files/get_metadata":
                // Dropbox refuses get_metadata for its root. Here an empty path or "/" gives the
                // metadata of the user's folder.
                final File file = file(arg.path("path").asText());
                if (file.exists()) {
                    sendJson(exchange, metadata(file, arg.path("include_media_info").asBoolean()));
                } else {
                    notFound(exchange);
                }
                break;
            case "/2/files/list_folder":
                list(exchange, arg.path("path").asText(), 0, arg.path("include_media_info").asBoolean());
                break;
            case "/2/files/list_folder/continue":
                // A Dropbox cursor, after the last page, reports only later changes. This one
                // holds the path, the next index and the media flag, so continue re-lists the live
                // folder from that index. Files added meanwhile shift the pages, and a cursor at
                // the end gives an empty page.
                final String[] cursor = new String(Base64.getUrlDecoder().decode(arg.path("cursor").asText()),
                        StandardCharsets.UTF_8).split("\n");
                list(exchange, cursor[0], Integer.parseInt(cursor[1]), Boolean.parseBoolean(cursor[2]));
                break;
            case "/2/files/get_temporary_link":
                final File linked = file(arg.path("path").asText());
                if (linked.isFile()) {
                    final ObjectNode link = JSON.createObjectNode();
                    link.set("metadata", metadata(linked, false));
                    // Dropbox's temporary links expire and need no token. This link never expires,
                    // but the /link/ branch below comes after the token check, so fetching it
                    // without an Authorization header gets 401.
                    link.put("link", "https://content.dropboxapi.com/link" + lower(linked));
                    sendJson(exchange, link);
                } else {
                    notFound(exchange);
                }
                break;
            case "/2/files/download":
                content(exchange, file(arg.path("path").asText()), null);
                break;
            case "/2/files/get_thumbnail":
                content(exchange, file(arg.path("path").asText()), arg.path("size").asText("w64h64"));
                break;
            default:
                if (path.startsWith("/link/")) {
                    sendFile(exchange, file(path.substring("/link".length())).toPath());
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
        }
    }

    /** Forty characters, as Dropbox's are. */
    private String accountId() {
        return "dbid:AAH" + UUID.nameUUIDFromBytes(user.getName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private ObjectNode account() {
        final String name = user.getName();
        final ObjectNode account = JSON.createObjectNode();
        account.put("account_id", accountId());
        final ObjectNode names = account.putObject("name");
        names.put("given_name", name.split(" ")[0]);
        names.put("surname", name.substring(name.split(" ")[0].length()).trim());
        names.put("familiar_name", name.split(" ")[0]);
        names.put("display_name", name);
        names.put("abbreviated_name", name.replaceAll("(\\S)\\S*\\s*", "$1"));
        account.put("email", name.toLowerCase(Locale.ROOT).replace(' ', '.') + "@example.com");
        account.put("email_verified", true);
        account.put("disabled", false);
        account.put("locale", "en");
        account.put("referral_link", "https://www.dropbox.com/referrals/" + encode(name));
        account.put("is_paired", false);
        account.putObject("account_type").put(".tag", "basic");
        final ObjectNode root = account.putObject("root_info");
        root.put(".tag", "user");
        root.put("root_namespace_id", "1");
        root.put("home_namespace_id", "1");
        return account;
    }

    /** The file of an API path: "" or "/" is the user's Dropbox; names match without case, as Dropbox's do. */
    private File file(final String path) {
        File file = user;
        for (final String name : path.split("/")) {
            if (!name.isEmpty()) {
                final File[] match = file.listFiles((dir, child) -> child.equalsIgnoreCase(name));
                file = match != null && match.length > 0 ? match[0] : new File(file, name);
            }
        }
        return file;
    }

    private String lower(final File file) {
        return file.getPath().substring(user.getPath().length()).replace(File.separatorChar, '/').toLowerCase(Locale.ROOT);
    }

    private void list(final HttpExchange exchange, final String path, final int from, final boolean mediaInfo) throws IOException {
        final File folder = file(path);
        final File[] files = folder.listFiles();
        if (!folder.isDirectory() || files == null) {
            notFound(exchange);
            return;
        }
        Arrays.sort(files);
        final ObjectNode result = JSON.createObjectNode();
        for (int i = from; i < Math.min(files.length, from + PAGE); i++) {
            result.withArray("entries").add(metadata(files[i], mediaInfo));
        }
        result.withArray("entries");
        final int next = Math.min(files.length, from + PAGE);
        result.put("cursor", Base64.getUrlEncoder().encodeToString((path + "\n" + next + "\n" + mediaInfo).getBytes(StandardCharsets.UTF_8)));
        result.put("has_more", next < files.length);
        sendJson(exchange, result);
    }

    private ObjectNode metadata(final File file, final boolean mediaInfo) throws IOException {
        final ObjectNode metadata = JSON.createObjectNode();
        metadata.put(".tag", file.isDirectory() ? "folder" : "file");
        metadata.put("name", file.getName());
        metadata.put("id", "id:" + UUID.nameUUIDFromBytes(lower(file).getBytes(StandardCharsets.UTF_8)));
        metadata.put("path_lower", lower(file));
        metadata.put("path_display", file.getPath().substring(user.getPath().length()).replace(File.separatorChar, '/'));
        // A file here has no content_hash, which Dropbox gives every file.
        if (file.isFile()) {
            metadata.put("client_modified", time(new Date(file.lastModified())));
            metadata.put("server_modified", time(new Date(file.lastModified())));
            metadata.put("rev", String.format("%016x", file.lastModified()));
            metadata.put("size", file.length());
            final BufferedImage image = mediaInfo ? ImageIO.read(file) : null;
            if (image != null) {
                final ObjectNode info = metadata.putObject("media_info");
                info.put(".tag", "metadata");
                final ObjectNode media = info.putObject("metadata");
                media.put(".tag", "photo");
                media.putObject("dimensions").put("height", image.getHeight()).put("width", image.getWidth());
                exif(file, media);
            }
        }
        return metadata;
    }

    /** The place and the time taken from the image's EXIF, where it has them. */
    private static void exif(final File file, final ObjectNode media) {
        try {
            final Metadata exif = ImageMetadataReader.readMetadata(file);
            final GpsDirectory gps = exif.getFirstDirectoryOfType(GpsDirectory.class);
            final GeoLocation place = gps == null ? null : gps.getGeoLocation();
            if (place != null) {
                media.putObject("location").put("latitude", place.getLatitude()).put("longitude", place.getLongitude());
            }
            final ExifSubIFDDirectory sub = exif.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
            final Date taken = sub == null ? null : sub.getDateOriginal(TimeZone.getTimeZone("UTC"));
            if (taken != null) {
                media.put("time_taken", time(taken));
            }
        } catch (final Exception e) {
            // no EXIF: the size alone
        }
    }

    private static String time(final Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A file's content, or its thumbnail fitted into the size asked ("w640h480"), never larger than the image. */
    private void content(final HttpExchange exchange, final File file, final String size) throws IOException {
        if (!file.isFile()) {
            notFound(exchange);
            return;
        }
        exchange.getResponseHeaders().set("Dropbox-API-Result", JSON.writeValueAsString(metadata(file, false)));
        if (size == null) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            return;
        }
        final BufferedImage image = ImageIO.read(file);
        final String[] box = size.substring(1).split("h");
        final double scale = image == null ? 1 : Math.min(1, Math.min(Double.parseDouble(box[0]) / image.getWidth(),
                Double.parseDouble(box[1]) / image.getHeight()));
        sendScaled(exchange, file, image == null ? 1 : Math.max(1, (int) Math.round(image.getWidth() * scale)), 0);
    }

    private static void notFound(final HttpExchange exchange) throws IOException {
        send(exchange, 409, "application/json", ("{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":"
                + "{\".tag\":\"not_found\"}}}").getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(final HttpExchange exchange, final JsonNode json) throws IOException {
        send(exchange, 200, "application/json", JSON.writeValueAsBytes(json));
    }
}

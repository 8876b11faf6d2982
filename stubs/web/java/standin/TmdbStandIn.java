/*
 * Answers the movie database's calls from the folder, which is rescanned on each title or image
 * lookup. A backdrop's file_path names its kind, the title's id and its index in the sorted file
 * list, so a later image request under /t/p/ finds the file that was listed.
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stands in for The Movie Database's API v3 (api.themoviedb.org), which the app reaches through the themoviedbapi
 * library: /3/configuration, /3/find/{id}, /3/movie/{id} and /3/tv/{id} with their images, and the images themselves
 * under /t/p/{size}/, the base URL that the configuration gives. Every answer is computed from a folder:
 * movie/IMDB-ID TITLE (RELEASE-DATE)/ and tv/TVDB-ID TITLE (DATE DATE ...)/, a date (yyyy-MM-dd) per season, each
 * holding the backdrops, whose vote is the number their name starts with ("7.5 rooftop.jpg") and whose size is read
 * from the image. A title's TMDb id is the number in its IMDb or TVDB id. Every call needs an api_key; an id that the
 * folder lacks gets TMDb's status 34.
 */
public final class TmdbStandIn extends StandInServer {
    public static final String HOST = "api.themoviedb.org";
    private static final List<String> BACKDROP_SIZES = List.of("w300", "w780", "w1280", "original");
    private static final Pattern TITLE = Pattern.compile("(\\S+) (.+) \\(([-\\d ]+)\\)");
    private static final Pattern IMAGE = Pattern.compile("/t/p/(\\w+)/(movie|tv)-(\\d+)-(\\d+)\\.(\\w+)");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final File root;

    public TmdbStandIn(final File root) throws IOException {
        super(HOST, 443);
        this.root = root;
    }

    /** A film or show of the folder. */
    private static final class Title {
        final String kind;
        final String externalId;
        final int id;
        final String name;
        final String[] dates;
        final File[] backdrops;

        Title(final String kind, final File dir, final Matcher name) {
            this.kind = kind;
            externalId = name.group(1);
            id = Integer.parseInt(externalId.replaceAll("\\D", ""));
            this.name = name.group(2);
            dates = name.group(3).trim().split(" +");
            backdrops = dir.listFiles(f -> f.getName().matches("(?i).*\\.(jpe?g|png)"));
            Arrays.sort(backdrops);
        }
    }

    private List<Title> titles(final String kind) {
        final List<Title> titles = new ArrayList<>();
        final File[] dirs = new File(root, kind).listFiles(File::isDirectory);
        for (final File dir : dirs == null ? new File[0] : dirs) {
            final Matcher name = TITLE.matcher(dir.getName());
            if (name.matches()) {
                titles.add(new Title(kind, dir, name));
            }
        }
        return titles;
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final String[] path = uri.getPath().split("/");
        final Map<String, String> query = query(uri);
        final Matcher image = IMAGE.matcher(uri.getPath());
        if (image.matches()) {
            sendImage(exchange, image);
        } else if (query.getOrDefault("api_key", "").isEmpty()) {
            status(exchange, 401, 7, "Invalid API key: You must be granted a valid key.");
        } else if (uri.getPath().equals("/3/configuration")) {
            final ObjectNode images = JSON.createObjectNode();
            // The real configuration points images at a separate image host; here both base URLs
            // name this same host, so image requests come back to this server and match IMAGE.
            images.put("base_url", "https://" + host + "/t/p/").put("secure_base_url", "https://" + host + "/t/p/");
            images.putPOJO("backdrop_sizes", BACKDROP_SIZES);
            send(exchange, "application/json", JSON.createObjectNode().set("images", images).toString());
        } else if (path.length == 4 && path[2].equals("find")) {
            final ObjectNode found = JSON.createObjectNode();
            final String source = query.get("external_source");
            found.set("movie_results", find("imdb_id".equals(source) ? titles("movie") : List.of(), path[3]));
            found.set("tv_results", find("tvdb_id".equals(source) ? titles("tv") : List.of(), path[3]));
            found.putArray("person_results");
            send(exchange, "application/json", found.toString());
        } else if (path.length == 4 && (path[2].equals("movie") || path[2].equals("tv")) && path[3].matches("\\d+")) {
            for (final Title title : titles(path[2])) {
                if (title.id == Integer.parseInt(path[3])) {
                    final ObjectNode answer = summary(title);
                    if (Arrays.asList(query.getOrDefault("append_to_response", "").split(",")).contains("images")) {
                        answer.putObject("images").put("id", title.id).set("backdrops", backdrops(title));
                    }
                    send(exchange, "application/json", answer.toString());
                    return;
                }
            }
            status(exchange, 404, 34, "The resource you requested could not be found.");
        } else {
            status(exchange, 404, 34, "The resource you requested could not be found.");
        }
    }

    private static ArrayNode find(final List<Title> titles, final String externalId) {
        final ArrayNode results = JSON.createArrayNode();
        for (final Title title : titles) {
            if (title.externalId.equals(externalId)) {
                results.add(summary(title));
            }
        }
        return results;
    }

    private static ObjectNode summary(final Title title) {
        final ObjectNode summary = JSON.createObjectNode().put("id", title.id);
        if (title.kind.equals("movie")) {
            return summary.put("imdb_id", title.externalId).put("title", title.name).put("original_title", title.name)
                    .put("release_date", title.dates[0]);
        }
        summary.put("name", title.name).put("original_name", title.name).put("first_air_date", title.dates[0])
                .put("last_air_date", title.dates[title.dates.length - 1]).put("number_of_seasons", title.dates.length);
        final ArrayNode seasons = summary.putArray("seasons");
        for (int season = 0; season < title.dates.length; season++) {
            seasons.addObject().put("season_number", season + 1).put("air_date", title.dates[season]);
        }
        return summary;
    }

    private static ArrayNode backdrops(final Title title) throws IOException {
        final ArrayNode backdrops = JSON.createArrayNode();
        for (int index = 0; index < title.backdrops.length; index++) {
            final File file = title.backdrops[index];
            final Matcher vote = Pattern.compile("^\\d+(\\.\\d+)?").matcher(file.getName());
            try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
                final Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (!readers.hasNext()) {
                    throw new IOException("not an image: " + file);
                }
                final ImageReader reader = readers.next();
                reader.setInput(in);
                final int width = reader.getWidth(0);
                final int height = reader.getHeight(0);
                reader.dispose();
                // vote_count is always 1 and iso_639_1 always null in this stub, whereas the real
                // service gives each image its actual vote count and, where it has one, a language
                // code.
                backdrops.addObject()
                        .put("file_path", "/" + title.kind + "-" + title.id + "-" + index + file.getName().replaceFirst(".*(\\.\\w+)$", "$1"))
                        .put("width", width).put("height", height).put("aspect_ratio", (float) width / height)
                        .put("vote_average", vote.find() ? Float.parseFloat(vote.group()) : 0f).put("vote_count", 1)
                        .putNull("iso_639_1");
            }
        }
        return backdrops;
    }

    /** A backdrop: the file itself ("original"), or scaled down to the width ("w300") or height ("h632") asked for. */
    private void sendImage(final HttpExchange exchange, final Matcher image) throws IOException {
        for (final Title title : titles(image.group(2))) {
            final int index = Integer.parseInt(image.group(4));
            if (title.id == Integer.parseInt(image.group(3)) && index < title.backdrops.length) {
                final File file = title.backdrops[index];
                final BufferedImage original = ImageIO.read(file);
                final String size = image.group(1);
                final int asked = size.equals("original") ? Integer.MAX_VALUE : Integer.parseInt(size.substring(1));
                final double scale = (double) asked / (size.startsWith("h") ? original.getHeight() : original.getWidth());
                if (scale >= 1) {
                    sendFile(exchange, file.toPath());
                    return;
                }
                final BufferedImage scaled = new BufferedImage((int) (original.getWidth() * scale),
                        (int) (original.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
                scaled.getGraphics().drawImage(original.getScaledInstance(scaled.getWidth(), scaled.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
                final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(scaled, "jpg", jpeg);
                send(exchange, 200, "image/jpeg", jpeg.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static void status(final HttpExchange exchange, final int code, final int status, final String message)
            throws IOException {
        send(exchange, code, "application/json", JSON.createObjectNode().put("status_code", status)
                .put("status_message", message).put("success", false).toString().getBytes(StandardCharsets.UTF_8));
    }
}

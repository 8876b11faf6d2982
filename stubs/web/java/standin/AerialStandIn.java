package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

/**
 * Stands in for Apple TV's aerial video feed (a1.phobos.apple.com): .../videos/entries.json lists an asset per video of
 * the folder it is given (its id and URL from the file name, its accessibilityLabel the file name's title without a
 * trailing number, so "Hawaii 1.mp4" and "Hawaii 2.mp4" share the label Hawaii), and each video is served at its URL.
 */
public class AerialStandIn extends StandInServer {
    static final String VIDEOS = "https://a1.phobos.apple.com/us/r1000/000/Features/atv/AutumnResources/videos/";

    private final File folder;

    public AerialStandIn(final File folder) throws IOException {
        super("a1.phobos.apple.com", 443);
        this.folder = folder;
    }

    /** The videos of the folder, by name. */
    File[] videos() {
        final File[] videos = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(mp4|m4v)"));
        Arrays.sort(videos);
        return videos;
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
        if (!(VIDEOS + name).endsWith(uri.getPath())) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else if (name.equals("entries.json")) {
            final StringBuilder assets = new StringBuilder();
            for (final File video : videos()) {
                assets.append(assets.length() == 0 ? "" : ",").append("{\"id\":")
                        .append(json(video.getName().replaceFirst("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9]+", "-")))
                        .append(",\"url\":").append(json(VIDEOS + encode(video.getName())))
                        .append(",\"accessibilityLabel\":").append(json(title(video.getName()).replaceFirst("\\s*\\d+$", "")))
                        .append(",\"type\":\"video\"}");
            }
            send(exchange, "application/json", "[{\"id\":\"aerial\",\"assets\":[" + assets + "]}]");
        } else {
            sendFile(exchange, new File(folder, new File(name).getName()).toPath());
        }
    }
}

package standin;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Stands in for Kodi, the media centre, running on this TV: its JSON-RPC 2.0 interface over raw TCP on port 9090 (the
 * app's KodiClient.DEFAULT_PORT), on the loopback address only. It answers VideoLibrary.GetMovies and
 * VideoLibrary.GetTVShows with the properties asked for (title, imdbnumber), from a library file read at each call:
 * one title a line, "movie IMDB-ID TITLE" or "tvshow TVDB-ID TITLE" (Kodi keeps a show's TVDB id as its imdbnumber).
 * Any other method gets JSON-RPC's "Method not found" error, any other property "Invalid params".
 */
public final class KodiStandIn implements AutoCloseable {
    public static final int PORT = 9090;
    private static final Map<String, String> KINDS = Map.of("VideoLibrary.GetMovies", "movie", "VideoLibrary.GetTVShows", "tvshow");
    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false)
            .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

    private final ServerSocket server = new ServerSocket();
    private final Path library;

    public KodiStandIn(final Path library) throws IOException {
        this.library = library;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        daemon(() -> {
            try {
                while (true) {
                    final Socket connection = server.accept();
                    daemon(() -> serve(connection));
                }
            } catch (final IOException closed) {
                // stopped
            }
        });
    }

    private static void daemon(final Runnable work) {
        final Thread thread = new Thread(work, "kodi-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers each request of a connection in turn, until the app closes it. */
    private void serve(final Socket connection) {
        try (connection; JsonParser requests = JSON.getFactory().createParser(connection.getInputStream())) {
            final OutputStream out = connection.getOutputStream();
            for (JsonNode request = JSON.readTree(requests); request != null; request = JSON.readTree(requests)) {
                JSON.writeValue(out, answer(request));
                out.flush();
            }
        } catch (final IOException closed) {
            // the app went away
        }
    }

    private ObjectNode answer(final JsonNode request) throws IOException {
        final ObjectNode response = JSON.createObjectNode().put("jsonrpc", "2.0");
        response.set("id", request.get("id"));
        final String kind = KINDS.get(request.path("method").asText());
        if (kind == null) {
            return error(response, -32601, "Method not found.");
        }
        final ArrayNode items = JSON.createArrayNode();
        for (final String line : Files.readAllLines(library)) {
            final String[] fields = line.trim().split("\\s+", 3);
            if (fields.length == 3 && fields[0].equals(kind)) {
                final ObjectNode item = items.addObject().put("label", fields[2]).put(kind + "id", items.size());
                for (final JsonNode property : request.path("params").path("properties")) {
                    switch (property.asText()) {
                        case "title":
                            item.put("title", fields[2]);
                            break;
                        case "imdbnumber":
                            item.put("imdbnumber", fields[1]);
                            break;
                        default:
                            return error(response, -32602, "Invalid params.");
                    }
                }
            }
        }
        final ObjectNode result = response.putObject("result");
        result.putObject("limits").put("start", 0).put("end", items.size()).put("total", items.size());
        if (!items.isEmpty()) {
            // Kodi leaves the list out of an empty result
            result.set(kind + "s", items);
        }
        return response;
    }

    private static ObjectNode error(final ObjectNode response, final int code, final String message) {
        response.putObject("error").put("code", code).put("message", message);
        return response;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

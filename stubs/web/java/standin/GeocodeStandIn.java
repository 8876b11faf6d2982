package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands in for LocationIQ's reverse geocoding (eu1.locationiq.com): GET /v1/reverse.php?lat=&lon=&format=json answers
 * the address of the place of the table nearest to the point, its name under its kind (city, town, village or
 * hamlet) with its county, state, country and postcode; a point with no place of the table within 50 km (at sea, or
 * 0,0 for a photo without a place) gets 404 {"error":"Unable to geocode"}.
 */
public class GeocodeStandIn extends StandInServer {
    /** How near a place of the table must lie to be a point's address. */
    private static final double RADIUS_KM = 50;

    private final Places places;

    GeocodeStandIn(final Places places) throws IOException {
        super("eu1.locationiq.com", 443);
        this.places = places;
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final Map<String, String> query = query(uri);
        final Map<String, String> place = uri.getPath().equals("/v1/reverse.php")
                ? places.nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")), RADIUS_KM) : null;
        if (place == null) {
            send(exchange, 404, "application/json", "{\"error\":\"Unable to geocode\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final StringBuilder address = new StringBuilder("{").append(json(place.get("kind"))).append(':').append(json(place.get("name")));
        for (final String key : new String[] {"county", "state", "country", "postcode"}) {
            if (!place.get(key).isEmpty()) {
                address.append(',').append(json(key)).append(':').append(json(place.get(key)));
            }
        }
        send(exchange, "application/json", "{\"lat\":" + json(place.get("latitude")) + ",\"lon\":" + json(place.get("longitude"))
                + ",\"address\":" + address + "}}");
    }
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Map;

/**
 * Stands in for OpenWeatherMap's current weather (api.openweathermap.org): GET /data/2.5/weather?q=CITY&units=UNITS
 * answers from the places table the row of that city (temperature converted to the units asked for: metric,
 * imperial, or kelvin by default; condition, cloud cover, today's sunrise and the sunset after it), and a city the table lacks
 * gets 404 {"cod":"404","message":"city not found"}, as the service answers.
 */
public class WeatherStandIn extends StandInServer {
    private final Places places;

    WeatherStandIn(final Places places) throws IOException {
        super("api.openweathermap.org", 443);
        this.places = places;
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final Map<String, String> query = query(uri);
        final Map<String, String> place = uri.getPath().equals("/data/2.5/weather") ? places.named(query.getOrDefault("q", "")) : null;
        if (place == null) {
            send(exchange, 404, "application/json", "{\"cod\":\"404\",\"message\":\"city not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final double celsius = Double.parseDouble(place.get("temperature"));
        final String units = query.getOrDefault("units", "standard");
        final double temperature = units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
        final long sunrise = today(place.get("sunrise"));
        final long sunset = today(place.get("sunset")) + (today(place.get("sunset")) <= sunrise ? 86400 : 0);
        send(exchange, "application/json", "{\"cod\":200,\"name\":" + json(place.get("name"))
                + ",\"weather\":[{\"id\":" + place.get("condition") + "}],\"clouds\":{\"all\":" + place.get("clouds")
                + "},\"main\":{\"temp\":" + Math.round(temperature * 100) / 100.0 + "},\"sys\":{\"country\":" + json(place.get("country"))
                + ",\"sunrise\":" + sunrise + ",\"sunset\":" + sunset + "}}");
    }

    /** Seconds since the epoch of a UTC time of day today; "24:00" is the end of today. */
    private static long today(final String time) {
        final long start = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        return time.equals("24:00") ? start + 86400 : start + LocalTime.parse(time).toSecondOfDay();
    }
}

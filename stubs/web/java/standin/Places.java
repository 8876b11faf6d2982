package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of places that the weather and geocoding stand-ins answer from: a CSV file whose header names the columns
 * name, kind (city, town, village or hamlet), latitude, longitude, county, state, country, postcode, temperature (°C),
 * condition (an OpenWeatherMap condition id), clouds (%), sunrise and sunset (UTC, HH:mm today).
 */
final class Places {
    private static final double EARTH_RADIUS_KM = 6371;

    private final List<Map<String, String>> rows = new ArrayList<>();

    Places(final Path csv) throws IOException {
        final List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        final String[] header = lines.get(0).split(",");
        for (final String line : lines.subList(1, lines.size())) {
            final String[] cells = line.split(",", -1);
            if (line.isBlank()) {
                continue;
            }
            final Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            rows.add(row);
        }
    }

    /** The row of a place name, as OpenWeatherMap's q= takes it ("Paris" or "Paris,FR"); null when the table lacks it. */
    Map<String, String> named(final String query) {
        final String name = query.split(",")[0].trim();
        return rows.stream().filter(row -> row.get("name").equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The row nearest to a point (great-circle distance) within a radius in km; null when no place lies within it. */
    Map<String, String> nearest(final double latitude, final double longitude, final double radiusKm) {
        Map<String, String> nearest = null;
        double best = radiusKm / EARTH_RADIUS_KM;
        for (final Map<String, String> row : rows) {
            final double distance = distance(latitude, longitude, Double.parseDouble(row.get("latitude")),
                    Double.parseDouble(row.get("longitude")));
            if (distance < best) {
                best = distance;
                nearest = row;
            }
        }
        return nearest;
    }

    /** The central angle between two points (haversine), which orders distances on the sphere. */
    static double distance(final double lat1, final double lon1, final double lat2, final double lon2) {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }
}

/*
 * Reverse-geocodes a coordinate through the Google geocoding JSON API and turns the first result's
 * address components into the address types the app stores. Each component's long name is recorded
 * under every one of its type tags. Selected tags are then mapped onto address types, and absent
 * ones are dropped. A service error message or any other failure is rethrown as an unchecked
 * exception, while an empty result list yields an empty Optional.
 */
package com.zalvilor.android.photoscreensaver.service.geocoding.provider;

import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleMapsProvider implements Provider {

    private static final String API_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&key=%s";

    /**
     * SLF4J Logger for this class
     */
    private static final Logger LOG
            = LoggerFactory.getLogger(GoogleMapsProvider.class);

    private final String apiKey;
    private final OkHttpClient http;

    public GoogleMapsProvider(final String apiKey) {
        this.apiKey = apiKey;
        this.http = NetworkUtil.buildHttpClient();
    }

    @Override
    public Optional<Address> loadAddress(final double latitude, final double longitude) {
        try {
            // Coordinates and key are formatted into the query string with %s, so the doubles
            // appear in Java's default decimal form.
            final URL url = new URL(String.format(API_URL, latitude, longitude, apiKey));
            final JSONObject response = NetworkUtil.getJsonUrl(http, url);

            // optString returns an empty string when the field is absent, so only a non-empty
            // message counts as an error.
            final String errorMessage = response.optString("error_message");
            if (!Strings.isNullOrEmpty(errorMessage)) {
                throw new RuntimeException(String.format("Error loading address: %s", errorMessage));
            }

            final JSONArray results = response.getJSONArray("results");
            if (results == null) {
                LOG.warn("No results for address: {},{}", latitude, longitude);
                return Optional.empty();
            }

            // Only the first result is used; optJSONObject returns null for an empty array, which
            // is how a point with no match is detected.
            final JSONObject bestResult = results.optJSONObject(0);
            if (bestResult == null) {
                LOG.debug("Found no address for: {},{}", latitude, longitude);
                return Optional.empty();
            }

            final Map<String, String> components = Maps.newHashMap();
            final JSONArray addressComponents = bestResult.getJSONArray("address_components");
            // A component with several types is stored once per type, and a later component with
            // the same type overwrites an earlier one; empty names become null so they are dropped
            // at the end.
            for (int i = 0; i < addressComponents.length(); i++) {
                final JSONObject component = addressComponents.getJSONObject(i);
                final String longName = component.getString("long_name");
                final JSONArray types = component.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    final String type = types.getString(j);
                    components.put(type, Strings.emptyToNull(longName));
                }
            }

            final Map<Address.Type, String> map = new HashMap<>();
            map.put(Address.Type.POSTAL_TOWN, components.get("postal_town"));
            map.put(Address.Type.LOCALITY, components.get("locality"));
            map.put(Address.Type.COUNTRY, components.get("country"));
            map.put(Address.Type.POINT_OF_INTEREST, components.get("point_of_interest"));
            // Levels are tried from 5 down to 1, so the most specific area present wins: with only
            // levels 1 and 2 present, level 2 is used, and with none present the value is null.
            map.put(Address.Type.ADMINISTRATIVE_AREA, ObjectUtils.firstNonNull(new String[]{components.get("administrative_area_level_5"),
                    components.get("administrative_area_level_4"),
                    components.get("administrative_area_level_3"),
                    components.get("administrative_area_level_2"),
                    components.get("administrative_area_level_1")
            }));
            map.put(Address.Type.POST_CODE, components.get("postal_code"));
            // Null values from missing tags are filtered out, so the address holds only components
            // that were found.
            return Optional.of(new Address(latitude, longitude, Maps.filterValues(map, Objects::nonNull)));
        } catch (Exception e) {
            // Checked and unchecked failures are both wrapped, so callers handle a single
            // exception type.
            throw new RuntimeException(e);
        }
    }
}

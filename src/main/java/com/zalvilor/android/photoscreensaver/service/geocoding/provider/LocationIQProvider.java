/*
 * Reverse-geocodes a coordinate through the LocationIQ reverse endpoint and maps fields of the
 * response's address object onto the app's address types. A response without an address object
 * gives an empty Optional. Any failure during the request or parsing is rethrown as an unchecked
 * exception.
 */
package com.zalvilor.android.photoscreensaver.service.geocoding.provider;

import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationIQProvider implements Provider {

    private static final String API_URL = "https://eu1.locationiq.com/v1/reverse.php?lat=%s&lon=%s&key=%s&format=json";

    /**
     * SLF4J Logger for this class
     */
    private static final Logger LOG
            = LoggerFactory.getLogger(LocationIQProvider.class);

    // Keeps only non-empty address components
    private static final Predicate<String> COMPONENT_PREDICATE = ((Predicate<String>) Strings::isNullOrEmpty).negate();

    private final String apiKey;
    private final OkHttpClient http;

    public LocationIQProvider(final String apiKey) {
        this.apiKey = apiKey;
        this.http = NetworkUtil.buildHttpClient();
    }

    @Override
    public Optional<Address> loadAddress(final double latitude, final double longitude) {
        try {
            final URL url = new URL(String.format(API_URL, latitude, longitude, apiKey));
            final JSONObject response = NetworkUtil.getJsonUrl(http, url);

            // optJSONObject yields null when the key is absent or is not an object.
            final JSONObject address = response.optJSONObject("address");
            if (address == null) {
                LOG.debug("Found no address for: {},{}", latitude, longitude);
                return Optional.empty();
            }

            final Map<Address.Type, String> map = new HashMap<>();
            // The first non-empty value among town, village, hamlet and city becomes the postal
            // town. optString returns an empty string for missing keys, so a response with only
            // village and city picks village.
            map.put(Address.Type.POSTAL_TOWN, StringUtils.firstNonEmpty(new String[]{address.optString("town"), address.optString("village"), address.optString("hamlet"), address.optString("city")}));
            // County fills locality; it can also become the administrative area below when state
            // is missing.
            map.put(Address.Type.LOCALITY, address.optString("county"));
            map.put(Address.Type.COUNTRY, address.optString("country"));
            // State is preferred, then county, then country; if all are empty, firstNonEmpty
            // returns null.
            map.put(Address.Type.ADMINISTRATIVE_AREA, StringUtils.firstNonEmpty(new String[]{address.optString("state"), address.optString("county"), address.optString("country")}));
            map.put(Address.Type.POST_CODE, address.optString("postcode"));
            // Empty and null entries are dropped, leaving only the components the service filled.
            return Optional.of(new Address(latitude, longitude, Maps.filterValues(map, COMPONENT_PREDICATE::test)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Reverse-geocodes a latitude/longitude through the OpenCage JSON API. It formats the coordinates
 * and API key into the request URL and fetches the JSON with the OkHttp client built at
 * construction. The first result's components are then mapped onto Address fields. When there is
 * no first result it returns empty, and any failure is rethrown unchecked.
 */
package com.zalvilor.android.photoscreensaver.service.geocoding.provider;

import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenCageDataProvider implements Provider {

    /**
     * Placeholders are filled in order: latitude, longitude, then API key.
     */
    private static final String API_URL = "https://api.opencagedata.com/geocode/v1/json?q=%s,%s&key=%s&pretty=0&no_annotations=1";

    private static final Logger LOG = LoggerFactory.getLogger(OpenCageDataProvider.class);

    /**
     * Keeps only non-null, non-empty strings. optString yields an empty string for absent keys, so
     * this drops the fields OpenCage did not return.
     */
    private static final Predicate<String> COMPONENT_PREDICATE = Predicates.not(new Predicate<String>() {
        @Override
        public boolean apply(final String s) {
            return Strings.isNullOrEmpty(s);
        }
    });

    private final String apiKey;
    private final OkHttpClient http;

    public OpenCageDataProvider(final String apiKey) {
        this.apiKey = apiKey;
        this.http = NetworkUtil.buildHttpClient();
    }

    @Override
    public Optional<Address> loadAddress(final double latitude, final double longitude) {
        try {
            // Build the url
            final URL url = new URL(String.format(API_URL, latitude, longitude, apiKey));
            // Run the request
            final JSONObject data = NetworkUtil.getJsonUrl(http, url);
            // Do we have addresses?
            final JSONArray results = data.getJSONArray("results");
            if (results == null) {
                LOG.warn("No results for address: {},{}", latitude, longitude);
                return Optional.empty();
            }
            // Take the first result
            final JSONObject addressData = results.optJSONObject(0);
            if (addressData == null) {
                LOG.trace("Found no address for: {},{}", latitude, longitude);
                return Optional.empty();
            }
            // Examine the associated information
            final JSONObject components = addressData.getJSONObject("components");
            // Build the address
            final Map<Address.Type, String> elements = new HashMap<>();
            // Prefers town and falls back to city. firstNonEmpty returns null when both are empty,
            // and the filter then removes the entry.
            elements.put(Address.Type.POSTAL_TOWN, StringUtils.firstNonEmpty(components.optString("town"), components.optString("city")));
            elements.put(Address.Type.LOCALITY, components.optString("county"));
            elements.put(Address.Type.COUNTRY, components.optString("country"));
            elements.put(Address.Type.POINT_OF_INTEREST, components.optString("attraction"));
            // Falls back through state, county, country and political_union. With no state but a
            // county present, the county fills both LOCALITY and ADMINISTRATIVE_AREA.
            elements.put(Address.Type.ADMINISTRATIVE_AREA, StringUtils.firstNonEmpty(components.optString("state"),
                components.optString("county"),
                components.optString("country"),
                components.optString("political_union")));
            elements.put(Address.Type.POST_CODE, components.optString("postcode"));
            // Return it
            return Optional.of(new Address(latitude, longitude, Maps.filterValues(elements, COMPONENT_PREDICATE)));
        } catch (Exception e) {
            // Checked exceptions are wrapped in RuntimeException, and unchecked ones are rethrown
            // as they are.
            throw Throwables.propagate(e);
        }
    }

}

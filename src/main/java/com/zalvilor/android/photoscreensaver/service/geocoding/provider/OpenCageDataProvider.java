package com.zalvilor.android.photoscreensaver.service.geocoding.provider;

import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.util.io.NetworkUtil;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.q;
import com.google.common.base.t;
import com.google.common.base.v;
import com.google.common.collect.an;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.apache.commons.lang3.e_2;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.b_2;

/**
 * Reverse geocodes a coordinate through the OpenCage API and uses only the first result.
 */
public class OpenCageDataProvider implements Provider {

    /**
     * Format arguments in order: latitude, longitude, API key. For example, 51.5 and -0.12 give
     * q=51.5,-0.12.
     */
    private static final String API_URL = "https://api.opencagedata.com/geocode/v1/json?q=%s,%s&key=%s&pretty=0&no_annotations=1";

    private static final Logger LOG = b_2.a(OpenCageDataProvider.class);

    private static final Predicate<String> COMPONENT_PREDICATE = q.a(new Predicate<String>() {
        @Override
        public boolean apply(final String s) {
            return t.c(s);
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
                LOG.d("No results for address: {},{}", latitude, longitude);
                return Optional.f();
            }
            // Take the first result
            final JSONObject addressData = results.optJSONObject(0);
            // optJSONObject(0) returns null when the results array is empty, so no match gives an
            // empty Optional rather than an error.
            if (addressData == null) {
                LOG.a("Found no address for: {},{}", latitude, longitude);
                return Optional.f();
            }
            // Examine the associated information
            final JSONObject components = addressData.getJSONObject("components");
            // Build the address
            final Map<Address.Type, String> elements = new HashMap<>();
            // optString returns an empty string for a missing key, so every address type gets an
            // entry here. The map is filtered with COMPONENT_PREDICATE before the Address is
            // built.
            elements.put(Address.Type.POSTAL_TOWN, e_2.a(components.optString("town"), components.optString("city")));
            // county is used for LOCALITY and is also one of the ADMINISTRATIVE_AREA candidates.
            elements.put(Address.Type.LOCALITY, components.optString("county"));
            elements.put(Address.Type.COUNTRY, components.optString("country"));
            elements.put(Address.Type.POINT_OF_INTEREST, components.optString("attraction"));
            elements.put(Address.Type.ADMINISTRATIVE_AREA, e_2.a(components.optString("state"),
                components.optString("county"),
                components.optString("country"),
                components.optString("political_union")));
            elements.put(Address.Type.POST_CODE, components.optString("postcode"));
            // Return it
            return Optional.b(new Address(latitude, longitude, an.a(elements, COMPONENT_PREDICATE)));
        } catch (Exception e) {
            throw v.c(e);
        }
    }

}

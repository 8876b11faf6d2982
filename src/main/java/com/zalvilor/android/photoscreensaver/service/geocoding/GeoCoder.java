/*
 * Turns a location into an address by first checking the address store for the exact latitude and
 * longitude, then asking the reverse-geocoding provider. Whatever the provider answers is saved. A
 * lookup that finds nothing is saved as an address with no components, so the same point is not
 * requested again. A failing request is logged, nothing is saved, and the result is empty.
 */
package com.zalvilor.android.photoscreensaver.service.geocoding;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.address.Address;
import com.zalvilor.android.photoscreensaver.db.dao.address.AddressWriteDao;
import com.zalvilor.android.photoscreensaver.service.geocoding.provider.LocationIQProvider;
import com.zalvilor.android.photoscreensaver.service.geocoding.provider.Provider;

import java.util.Collections;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoCoder {

    private static final Logger LOG = LoggerFactory.getLogger(GeoCoder.class);

    private final AddressWriteDao dao;
    private final Provider provider;

    public GeoCoder(final Context context, final AddressWriteDao dao) {
        // The provider is always LocationIQProvider, with its API key read from string resources.
        this.provider = new LocationIQProvider(context.getString(R.string.keys_locationiq_api_key));
        this.dao = dao;
    }

    private Optional<Address> getAddress(double latitude, double longitude) {
        // See if we have the location cached
        final Optional<Address> existingAddress = dao.findByLatLong(latitude, longitude);
        if (existingAddress.isPresent()) {
            return existingAddress;
        }

        try {
            LOG.debug("Loading address for {},{}", latitude, longitude);
            final Optional<Address> address = provider.loadAddress(latitude, longitude);
            if (address.isPresent()) {
                LOG.info("Found new address: {}", address.get());
                dao.save(address.get());
            } else {
                // Storing the miss as an empty component map stops repeated network calls for that
                // point: this call returns empty, while later calls find the stored record and
                // return it.
                dao.save(new Address(latitude, longitude, Collections.emptyMap()));
            }
            return address;
        } catch (Exception e) {
            LOG.warn("Failed to load address for {},{}: {}", latitude, longitude, Log.getStackTraceString(e));
            return Optional.empty();
        }
    }

    public Optional<Address> getAddress(Location location) {
        return getAddress(location.getLatitude(), location.getLongitude());
    }

}

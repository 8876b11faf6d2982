/*
 * Reverse-geocoding contract: coordinates in, an address or an empty Optional out.
 */
package com.zalvilor.android.photoscreensaver.service.geocoding.provider;

import com.zalvilor.android.photoscreensaver.db.dao.address.Address;

import java.util.Optional;

public interface Provider {

    Optional<Address> loadAddress(final double latitude, final double longitude);
}

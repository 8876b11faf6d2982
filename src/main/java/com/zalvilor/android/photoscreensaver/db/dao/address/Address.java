/*
 * Holds a geocoded location: a coordinate pair plus a map from address component type to its text,
 * read back through getComponent and the coordinate getters.
 */
package com.zalvilor.android.photoscreensaver.db.dao.address;

import com.google.common.base.MoreObjects;

import java.util.Map;

public class Address {

    public enum Type {LOCALITY, ADMINISTRATIVE_AREA, POINT_OF_INTEREST, POSTAL_TOWN, COUNTRY, POST_CODE}

    private final double latitude;
    private final double longitude;
    /**
     * Kept exactly as passed in; getComponent returns null for any type with no entry, and maps
     * built by the address DAO hold no null values.
     */
    private final Map<Type, String> components;

    public Address(final double latitude, final double longitude, final Map<Type, String> components) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.components = components;
    }

    public String getComponent(final Type key) {
        return components.get(key);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("components", components)
                .toString();
    }
}

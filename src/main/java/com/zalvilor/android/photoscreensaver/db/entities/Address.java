/*
 * Holds a geocoded location: latitude and longitude plus named address parts keyed by Type, such
 * as locality, country or post code.
 */
package com.zalvilor.android.photoscreensaver.db.entities;

import com.google.common.base.MoreObjects;

import java.util.Map;

public class Address {

    public enum Type {
        LOCALITY, ADMINISTRATIVE_AREA, POINT_OF_INTEREST, POSTAL_TOWN, COUNTRY, POST_CODE
    }

    private final double latitude;
    private final double longitude;
    private final Map<Type, String> components;

    public Address(final double latitude, final double longitude, final Map<Type, String> components) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.components = components;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns null when the map has no entry for the type. The map is stored as passed to the
     * constructor, so later changes to it by the caller show up here.
     */
    public String getComponent(final Type type) {
        return components.get(type);
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("latitude", latitude)
                .add("longitude", longitude)
                .add("components", components)
                .toString();
    }
}

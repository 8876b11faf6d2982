/*
 * Common contract for image and video metadata readers: optional date, location and size, a
 * nullable description, portrait detection and a raw tag map that may be empty.
 */
package com.zalvilor.android.photoscreensaver.util.metadata;

import android.location.Location;
import android.util.Size;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

public interface MetadataReader {
    Optional<Date> getDateTime();

    String getDescription();

    Optional<Location> getLocation();

    Optional<Size> getSize();

    boolean isPortrait();

    Map<Integer, String> toMap();
}

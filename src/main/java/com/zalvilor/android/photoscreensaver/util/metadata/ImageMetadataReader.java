package com.zalvilor.android.photoscreensaver.util.metadata;

import android.location.Location;
import android.util.Size;

import com.drew.metadata.Metadata;
import com.drew.metadata.g_2;
import com.drew.metadata.m.d_2;
import com.drew.metadata.m.p;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.util.BitmapUtil;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.collect.p0;
import com.google.common.io.ByteSource;

import e.d.a.c_2;
import e.d.b.i_2;

import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import k.a.a.b.e_2;

import org.slf4j.Logger;
import org.slf4j.b_2;

/**
 * Metadata is read once, in the constructor. Size is read lazily. If loading fails, metadata stays
 * null and the metadata getters return empty, null or 0.
 */
public class ImageMetadataReader implements MetadataReader {

    private final static Logger LOG = b_2.h(ImageMetadataReader.class);

    private final ByteSource source;
    /**
     * Only stored and returned here; it defaults to 1.
     */
    private final int sampleSize;

    private Metadata metadata;
    private Size size;

    public ImageMetadataReader(final ByteSource source) {
        this(source, 1);
    }

    public ImageMetadataReader(final ByteSource source, final int sampleSize) {
        this.source = source;
        this.sampleSize = sampleSize;

        try (final InputStream in = source.openBufferedStream()) {
            metadata = c_2.a(in);
        } catch (final Exception | Error e) {
            LOG.r("Failed to load metadata", e);
        }
    }

    @Override
    public Optional<Date> getDateTime() {
        if (metadata == null) {
            return Optional.empty();
        }

        // Each variable accumulates over all matching directories. The three are then combined in
        // the order original, digitized, plain.
        Date dateTimeOriginal = null;
        Date dateTimeDigitized = null;
        Date dateTime = null;
        for (final com.drew.metadata.b_2 directory : metadata.c(com.drew.metadata.m.b_2.class)) {
            dateTimeOriginal = e_2.c(dateTimeOriginal, DateUtil.parse(directory.r(36867)));
            dateTimeDigitized = e_2.c(dateTimeDigitized, DateUtil.parse(directory.r(36868)));
            dateTime = e_2.c(dateTime, DateUtil.parse(directory.r(306)));
        }

        return Optional.ofNullable(e_2.c(dateTimeOriginal, dateTimeDigitized, dateTime));
    }

    @Override
    public String getDescription() {
        if (metadata == null) {
            return null;
        }

        String description = null;
        String userComment = null;
        for (final com.drew.metadata.b_2 directory : metadata.c(com.drew.metadata.m.b_2.class)) {
            description = e_2.c(description, directory.r(270));
            userComment = e_2.c(userComment, directory.r(37510));
        }

        return e_2.c(description, userComment);
    }

    @Override
    public Optional<Location> getLocation() {
        if (metadata == null) {
            return Optional.empty();
        }

        // The first directory that carries a geolocation wins. Directories without one are
        // skipped.
        for (final p directory : metadata.c(p.class)) {
            final i_2 geoLocation = directory.W();
            if (geoLocation == null) {
                continue;
            }

            final Location location = new Location("exif");
            location.setLatitude(geoLocation.d());
            location.setLongitude(geoLocation.e());
            return Optional.of(location);
        }

        return Optional.empty();
    }

    public int getOrientation() {
        if (metadata == null) {
            return 0;
        }

        for (final d_2 directory : metadata.c(d_2.class)) {
            // Defaults to 0 when no directory has the tag.
            final Integer orientation = directory.l(274);
            if (orientation != null) {
                return orientation;
            }
        }

        return 0;
    }

    public String getPhotographer() {
        if (metadata == null) {
            return null;
        }

        String copyright = null;
        String artist = null;
        for (final com.drew.metadata.b_2 directory : metadata.c(com.drew.metadata.m.b_2.class)) {
            copyright = e_2.c(copyright, directory.r(33432));
            artist = e_2.c(artist, directory.r(40093));
        }

        return e_2.c(copyright, artist);
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public Optional<Size> getSize() {
        // Only a found size is cached. An empty result stores null, so every later call retries
        // BitmapUtil.getSize.
        if (size == null) {
            size = BitmapUtil.getSize(source).orElse(null);
        }
        return Optional.ofNullable(size);
    }

    @Override
    public boolean isPortrait() {
        final Optional<Size> size = getSize();
        // For example, if Photo.isPortrait is false for the stored size and orientation is 6, the
        // result is true.
        final int orientation = getOrientation();

        // Orientations 5 and above are rotated by 90 degrees, swapping width and height
        return size.isPresent() && (Photo.isPortrait(size.get()) ^ orientation >= 5);
    }

    @Override
    public Map<Integer, String> toMap() {
        if (metadata == null) {
            return Collections.emptyMap();
        }

        // Keys are tag numbers only, so a tag repeated in a later directory overwrites the earlier
        // value. Tags without a description are left out.
        final Map<Integer, String> values = p0.k();
        for (final com.drew.metadata.b_2 directory : metadata.b()) {
            for (final g_2 tag : directory.x()) {
                final int tagType = tag.c();
                final String description = directory.r(tagType);
                if (description != null) {
                    values.put(tagType, description);
                }
            }
        }

        return Collections.unmodifiableMap(values);
    }
}

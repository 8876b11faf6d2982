/*
 * Extracts date, description, location, orientation, photographer and size from an image's bytes.
 * The constructor parses all metadata once with the metadata-extractor library; if that fails,
 * metadata stays null and every getter that reads it returns empty, null or 0. Text and date
 * getters scan the EXIF directories in order, keep the first non-null value per tag, then choose
 * among tags by a fixed preference. Size is decoded separately through BitmapUtil on first
 * request, and isPortrait combines it with orientation.
 */
package com.zalvilor.android.photoscreensaver.util.metadata;

import android.location.Location;
import android.util.Size;

import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.GpsDirectory;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.util.BitmapUtil;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.collect.Maps;
import com.google.common.io.ByteSource;

import com.drew.lang.GeoLocation;

import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMetadataReader implements MetadataReader {

    private final static Logger LOG = LoggerFactory.getLogger(ImageMetadataReader.class);

    private final ByteSource source;
    /**
     * Not used in any computation here; only returned by getSampleSize.
     */
    private final int sampleSize;

    private Metadata metadata;
    /**
     * Cached by getSize; stays null when decoding fails, so a later call tries again.
     */
    private Size size;

    public ImageMetadataReader(final ByteSource source) {
        this(source, 1);
    }

    public ImageMetadataReader(final ByteSource source, final int sampleSize) {
        this.source = source;
        this.sampleSize = sampleSize;

        // The stream is closed as soon as parsing ends; only the parsed Metadata is kept.
        try (final InputStream in = source.openBufferedStream()) {
            metadata = com.drew.imaging.ImageMetadataReader.readMetadata(in);
        } catch (final Exception | Error e) {
            LOG.debug("Failed to load metadata", e);
        }
    }

    @Override
    public Optional<Date> getDateTime() {
        if (metadata == null) {
            return Optional.empty();
        }

        Date dateTimeOriginal = null;
        Date dateTimeDigitized = null;
        Date dateTime = null;
        for (final com.drew.metadata.Directory directory : metadata.getDirectoriesOfType(com.drew.metadata.exif.ExifDirectoryBase.class)) {
            // firstNonNull keeps the value from the earliest directory that has one; later
            // directories only fill a slot that is still null.
            dateTimeOriginal = ObjectUtils.firstNonNull(dateTimeOriginal, DateUtil.parse(directory.getString(36867)));
            dateTimeDigitized = ObjectUtils.firstNonNull(dateTimeDigitized, DateUtil.parse(directory.getString(36868)));
            dateTime = ObjectUtils.firstNonNull(dateTime, DateUtil.parse(directory.getString(306)));
        }

        // Preference is dateTimeOriginal, then dateTimeDigitized, then dateTime; e.g. if only
        // dateTime was found in any directory, it is returned.
        return Optional.ofNullable(ObjectUtils.firstNonNull(dateTimeOriginal, dateTimeDigitized, dateTime));
    }

    @Override
    public String getDescription() {
        if (metadata == null) {
            return null;
        }

        String description = null;
        String userComment = null;
        for (final com.drew.metadata.Directory directory : metadata.getDirectoriesOfType(com.drew.metadata.exif.ExifDirectoryBase.class)) {
            description = ObjectUtils.firstNonNull(description, directory.getString(270));
            userComment = ObjectUtils.firstNonNull(userComment, directory.getString(37510));
        }

        // description wins over userComment whenever both were found.
        return ObjectUtils.firstNonNull(description, userComment);
    }

    @Override
    public Optional<Location> getLocation() {
        if (metadata == null) {
            return Optional.empty();
        }

        // Returns a Location from the first GPS directory with a usable position; only latitude
        // and longitude are copied.
        for (final GpsDirectory directory : metadata.getDirectoriesOfType(GpsDirectory.class)) {
            final GeoLocation geoLocation = directory.getGeoLocation();
            if (geoLocation == null) {
                continue;
            }

            final Location location = new Location("exif");
            location.setLatitude(geoLocation.getLatitude());
            location.setLongitude(geoLocation.getLongitude());
            return Optional.of(location);
        }

        return Optional.empty();
    }

    public int getOrientation() {
        if (metadata == null) {
            // 0 means no orientation known; isPortrait treats it like any value below 5.
            return 0;
        }

        for (final ExifIFD0Directory directory : metadata.getDirectoriesOfType(ExifIFD0Directory.class)) {
            final Integer orientation = directory.getInteger(274);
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
        for (final com.drew.metadata.Directory directory : metadata.getDirectoriesOfType(com.drew.metadata.exif.ExifDirectoryBase.class)) {
            copyright = ObjectUtils.firstNonNull(copyright, directory.getString(33432));
            artist = ObjectUtils.firstNonNull(artist, directory.getString(40093));
        }

        return ObjectUtils.firstNonNull(copyright, artist);
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public Optional<Size> getSize() {
        if (size == null) {
            size = BitmapUtil.getSize(source).orElse(null);
        }
        return Optional.ofNullable(size);
    }

    @Override
    public boolean isPortrait() {
        final Optional<Size> size = getSize();
        // E.g. a 4000x3000 size that Photo.isPortrait reports as landscape, with orientation 6,
        // XORs to true; with orientation 1 it stays false. Without a size the result is false.
        final int orientation = getOrientation();

        // Orientations 5 and above are rotated by 90 degrees, swapping width and height
        return size.isPresent() && (Photo.isPortrait(size.get()) ^ orientation >= 5);
    }

    @Override
    public Map<Integer, String> toMap() {
        if (metadata == null) {
            return Collections.emptyMap();
        }

        final Map<Integer, String> values = Maps.newHashMap();
        // Every directory's tags go into one map keyed by tag number, so when two directories
        // share a number the later one overwrites the earlier; tags with no string value are
        // skipped.
        for (final com.drew.metadata.Directory directory : metadata.getDirectories()) {
            for (final Tag tag : directory.getTags()) {
                final int tagType = tag.getTagType();
                final String description = directory.getString(tagType);
                if (description != null) {
                    values.put(tagType, description);
                }
            }
        }

        // Read-only view, so callers can't change the collected values.
        return Collections.unmodifiableMap(values);
    }
}

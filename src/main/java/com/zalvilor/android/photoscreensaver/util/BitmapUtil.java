/*
 * Helpers for decoding photos and choosing the details shown with them. The metadata getters
 * prefer the value stored on the Photo record and fall back to the ImageMetadataReader. getSize
 * reads only the image header, and calculateSampleSize picks a power-of-two downscale that
 * loadBitmap applies while decoding, into a bitmap from BitmapCache when one is big enough.
 */
package com.zalvilor.android.photoscreensaver.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.util.io.SkippingInputStream;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitmapUtil {

    private static final Logger LOG = LoggerFactory.getLogger(BitmapUtil.class);

    /**
     * Doubles the sample while the halved source, divided by it, still covers the target, so the
     * decoded image stays at least the target size. Example: 4000x3000 to 1000x750 gives halves
     * 2000x1500; the checks at 1 and 2 pass, the check at 4 (500x375) fails, and 4 is returned,
     * decoding to 1000x750. A source no larger than the target gives 1.
     */
    public static int calculateSampleSize(final Size source, final Size target) {
        int sampleSize = 1;
        if (source.getHeight() > target.getHeight() || source.getWidth() > target.getWidth()) {
            final int halfHeight = source.getHeight() / 2;
            final int halfWidth = source.getWidth() / 2;
            while (halfHeight / sampleSize >= target.getHeight() && halfWidth / sampleSize >= target.getWidth()) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public static Optional<String> getDescription(final Photo photo, final ImageMetadataReader metadata) {
        final String description = photo.getDescription();
        // Null and empty both count as missing, so an empty description on the record falls
        // through to the image metadata.
        if (!Strings.isNullOrEmpty(description)) {
            return Optional.of(description);
        }
        final String imageDescription = metadata.getDescription();
        if (!Strings.isNullOrEmpty(imageDescription)) {
            return Optional.of(imageDescription);
        }
        return Optional.empty();
    }

    public static Optional<Location> getLocation(final Photo photo, final ImageMetadataReader metadata) {
        // Both coordinates must be set on the record; one alone is ignored and the metadata
        // location is used.
        if (photo.getLatitude() != null && photo.getLongitude() != null) {
            final Location loc = new Location("photo");
            loc.setLatitude(photo.getLatitude());
            loc.setLongitude(photo.getLongitude());
            return Optional.of(loc);
        }
        return metadata.getLocation();
    }

    public static Optional<String> getPhotographer(final Photo photo, final ImageMetadataReader metadata) {
        final String photographer = photo.getPhotographer();
        if (!Strings.isNullOrEmpty(photographer)) {
            return Optional.of(photographer);
        }
        final String imageAuthor = metadata.getPhotographer();
        if (!Strings.isNullOrEmpty(imageAuthor)) {
            return Optional.of(imageAuthor);
        }
        return Optional.empty();
    }

    public static Optional<Size> getSize(final ByteSource byteSource) {
        try (final InputStream is = byteSource.openBufferedStream()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed, so no pixel memory is allocated; the result comes from
            // outWidth and outHeight, which Android sets to -1 when the data can't be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            return options.outWidth >= 0 && options.outHeight >= 0
                    ? Optional.of(new Size(options.outWidth, options.outHeight))
                    : Optional.empty();

        } catch (final IOException e) {
            // Read failures are logged and reported as empty rather than thrown.
            LOG.warn("Failed to read size from stream: {}", e.getMessage());
        }
        return Optional.empty();
    }

    public static Optional<Date> getTimestamp(final Photo photo, final ImageMetadataReader metadata) {
        return photo.getTimestamp() != null
                ? Optional.of(photo.getTimestamp())
                : metadata.getDateTime();
    }

    public static Optional<Bitmap> loadBitmap(final ByteSource byteSource, final Size size, final int sample) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // Android only decodes into an inBitmap when the bitmap is mutable.
        options.inMutable = true;
        // The request uses the sampled size, so 4000x3000 at sample 4 asks for 1000x750, sized by
        // the default preferred config.
        options.inBitmap = BitmapCache.takeReusableBitmap(size.getWidth() / sample, size.getHeight() / sample, options.inPreferredConfig).orElse(null);
        try (final InputStream in = new SkippingInputStream(byteSource.openBufferedStream())) {
            // decodeStream returns null for undecodable data, which becomes an empty Optional.
            return Optional.ofNullable(BitmapFactory.decodeStream(in, null, options));
        } catch (final Exception e) {
            // The borrowed bitmap was already removed from the cache, so on failure it is recycled
            // rather than kept.
            if (options.inBitmap != null) {
                options.inBitmap.recycle();
            }
            LOG.error("Failed to decode bitmap (size={}, sample={})", size, sample, e);
            return Optional.empty();
        }
    }

}

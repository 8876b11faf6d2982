/*
 * Bundles a decoded bitmap with its stored Photo and metadata reader, and works out in the
 * constructor all that the display needs. BitmapUtil merges the stored and embedded description,
 * location, time and photographer, the two EXIF maps are merged, and the orientation is read. The
 * getters then only return those fields or pass through to the Photo. RotatableBitmapDrawable
 * holds the orientation rule: getSize swaps width and height by the same test, and each
 * getDrawable call wraps the bitmap in a new drawable that turns it upright.
 */
package com.zalvilor.android.photoscreensaver.photos.entities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.BitmapUtil;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * A photo decoded for the screen: the bitmap (sampled down for the display size), the stored
 * photo, and what the image's own metadata adds where the stored photo has nothing (description,
 * place, time, photographer, EXIF). Stored values win over embedded ones.
 */
public class RenderedPhoto {

    /**
     * Only the context's resources are kept, for building drawables; the context itself is not
     * held.
     */
    private final Resources resources;
    private final Bitmap bitmap;
    private final Photo photo;
    private final Size targetSize;
    private final ImageView.ScaleType scaleType;
    private final ImageMetadataReader metadata;
    private final long fileSize;
    private final String hash;

    // Read from the metadata once, here, so later getters do not parse the image again.
    private final String description;
    /**
     * Kept as BitmapUtil returns them, while description is unwrapped to a plain string.
     */
    private final Optional<Location> location;
    private final Optional<Date> timestamp;
    private final Optional<String> photographer;
    private final Map<Integer, String> exif;
    private final int orientation;

    public RenderedPhoto(final Context context, final Bitmap bitmap, final Photo photo, final Size displaySize,
                         final ImageView.ScaleType scaleType, final ImageMetadataReader metadata,
                         final int byteCount, final String hash) {
        this.resources = context.getResources();
        this.bitmap = bitmap;
        this.photo = photo;
        this.targetSize = displaySize;
        this.scaleType = scaleType;
        this.metadata = metadata;
        this.fileSize = byteCount;
        this.hash = hash;

        // Unwrapped here, so getDescription returns null rather than an empty Optional when
        // nothing is found.
        this.description = BitmapUtil.getDescription(photo, metadata).orElse(null);
        this.location = BitmapUtil.getLocation(photo, metadata);
        this.timestamp = BitmapUtil.getTimestamp(photo, metadata);
        this.photographer = BitmapUtil.getPhotographer(photo, metadata);
        // The EXIF orientation drives both getSize and the turn of every drawable; values outside
        // 5 to 8 leave width and height as decoded.
        this.orientation = metadata.getOrientation();

        // The embedded values go in first and the stored EXIF is laid over them key by key:
        // embedded {1:"A", 2:"B"} with stored {2:"C"} gives {1:"A", 2:"C"}. The merged copy is
        // then wrapped unmodifiable.
        final Map<Integer, String> values = new HashMap<>(metadata.toMap());
        // A photo with no stored EXIF keeps only the embedded values.
        if (photo.getExif() != null) {
            values.putAll(photo.getExif());
        }
        this.exif = Collections.unmodifiableMap(values);
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getId() {
        return photo.getId();
    }

    public String getTitle() {
        return photo.getTitle();
    }

    public String getDescription() {
        return description;
    }

    public String getFilename() {
        return photo.getFilename();
    }

    /**
     * The place name stored with the photo, if any.
     */
    public String getStringLocation() {
        return photo.getLocation();
    }

    public Optional<Location> getLocation() {
        return location;
    }

    public Optional<Date> getTimestamp() {
        return timestamp;
    }

    public Optional<String> getPhotographer() {
        return photographer;
    }

    public Map<Integer, String> getExif() {
        return exif;
    }

    public PhotoProviderType getProvider() {
        return photo.getProvider();
    }

    public SourceType getSource() {
        return photo.getSourceType();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Size as rendered: the decoded bitmap's, turned upright.
     */
    public Size getSize() {
        // For example, a 1600x1200 bitmap with orientation 6 reports 1200x1600, while orientation
        // 1 or 3 keeps 1600x1200. The size is that of the sampled bitmap, not of the file.
        return RotatableBitmapDrawable.isSwapped(orientation)
                ? new Size(bitmap.getHeight(), bitmap.getWidth())
                : new Size(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * The display size the photo was rendered for.
     */
    public Size getTargetSize() {
        return targetSize;
    }

    public int getSampleSize() {
        return metadata.getSampleSize();
    }

    public long getFileSize() {
        return fileSize;
    }

    public Drawable getDrawable() {
        // A new drawable on each call, sharing this bitmap and the orientation, scale type and
        // target size fixed at construction.
        return new RotatableBitmapDrawable(resources, hash, bitmap, orientation, scaleType, targetSize);
    }

    /**
     * A drawable of a changed copy of the bitmap (e.g. blurred); the photo's own bitmap is left as
     * it is.
     */
    public Drawable getDrawable(final Function<Bitmap, Bitmap> transform) {
        return getDrawable(transform, scaleType);
    }

    public Drawable getDrawable(final Function<Bitmap, Bitmap> transform, final ImageView.ScaleType scaleType) {
        // The transform's result gets this photo's orientation, so a transform that keeps the
        // bitmap's dimensions is drawn turned the same way. The bitmap field still holds the
        // input.
        return new RotatableBitmapDrawable(resources, hash, transform.apply(bitmap), orientation, scaleType, targetSize);
    }

    /**
     * Same photo rendered into the same cache file.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RenderedPhoto)) {
            return false;
        }
        final RenderedPhoto that = (RenderedPhoto) o;
        // Bitmap, sizes and scale type are not compared, so two decodes of the same photo with the
        // same hash are equal; hashCode uses the same two fields to stay consistent.
        return Objects.equals(photo, that.photo) && Objects.equals(hash, that.hash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(photo, hash);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", getId())
                .add("hash", hash)
                .add("size", getSize())
                .add("targetSize", targetSize)
                .add("scaleType", scaleType)
                .add("sampleSize", getSampleSize())
                .toString();
    }
}

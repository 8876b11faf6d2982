/*
 * Query parameters for gallery browsing. Results are sorted by newest timestamp unless another
 * sort mode is given, and videos are always included. Random order and orientation and resolution
 * filtering are off, and the gallery-visibility check is on.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo.queries;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;

public class ComplexPhotoQueryParametersForGallery extends ComplexPhotoQueryParameters {

    public static final Parcelable.Creator<ComplexPhotoQueryParametersForGallery> CREATOR = new Parcelable.Creator<ComplexPhotoQueryParametersForGallery>() {
        public ComplexPhotoQueryParametersForGallery createFromParcel(Parcel in) {
            return new ComplexPhotoQueryParametersForGallery(in);
        }

        public ComplexPhotoQueryParametersForGallery[] newArray(int size) {
            return new ComplexPhotoQueryParametersForGallery[size];
        }
    };

    public ComplexPhotoQueryParametersForGallery() {
        this(Photo.PhotoSortMode.TIMESTAMP_DESC);
    }

    public ComplexPhotoQueryParametersForGallery(final SortMode sortMode) {
        super(sortMode);
        withIncludeVideosOverride(true);
    }

    /**
     * Forces the video override back to true after unparcelling, so a parcelled value, even false,
     * never survives for this class.
     */
    protected ComplexPhotoQueryParametersForGallery(final Parcel in) {
        super(in);
        withIncludeVideosOverride(true);
    }

    @Override
    public boolean isFilterPhotosByOrientation() {
        return false;
    }

    @Override
    public boolean isFilterPhotosByResolution() {
        return false;
    }

    @Override
    public boolean isOrderRandom() {
        return false;
    }

    /**
     * Gallery slideshow options apply here, unlike in the two screensaver variants.
     */
    @Override
    public boolean isUseGallerySlideshowOptions() {
        return true;
    }

    @Override
    public boolean isCheckVisibleInGallery() {
        return true;
    }

}

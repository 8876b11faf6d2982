/*
 * Query parameters for running the screensaver inside the gallery. Random order, session limiting
 * and the gallery-visibility check are on. There is no orientation or resolution filtering and no
 * use of gallery slideshow options.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo.queries;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;

import java.util.Collections;
import java.util.List;

public class ComplexPhotoQueryParametersForScreensaverInGallery extends ComplexPhotoQueryParameters {

    public static final Parcelable.Creator<ComplexPhotoQueryParametersForScreensaverInGallery> CREATOR = new Parcelable.Creator<ComplexPhotoQueryParametersForScreensaverInGallery>() {
        public ComplexPhotoQueryParametersForScreensaverInGallery createFromParcel(Parcel in) {
            return new ComplexPhotoQueryParametersForScreensaverInGallery(in);
        }

        public ComplexPhotoQueryParametersForScreensaverInGallery[] newArray(int size) {
            return new ComplexPhotoQueryParametersForScreensaverInGallery[size];
        }
    };

    public ComplexPhotoQueryParametersForScreensaverInGallery() {
        super();
    }

    protected ComplexPhotoQueryParametersForScreensaverInGallery(final Parcel in) {
        super(in);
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
        return true;
    }

    @Override
    public boolean isUseGallerySlideshowOptions() {
        return false;
    }

    @Override
    public boolean isLimitedWithinSession() {
        return true;
    }

    @Override
    public boolean isCheckVisibleInGallery() {
        return true;
    }

    /**
     * Always a single RANDOM() DESC term, ignoring settings, sort mode and secondary sort, and it
     * never adds smart-random terms, even for a limit of 1. The list from
     * Collections.singletonList is immutable, so callers cannot append further terms.
     */
    @Override
    public List<String> getFullSort(final SettingsHelper settingsHelper) {
        return Collections.singletonList("RANDOM() DESC");
    }

}

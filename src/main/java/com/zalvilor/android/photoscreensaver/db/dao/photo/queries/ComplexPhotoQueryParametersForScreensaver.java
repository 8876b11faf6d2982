/*
 * Query parameters for the screensaver. Random order, orientation and resolution filtering,
 * session limiting and the screensaver-visibility check are all on. The sort mode stays null
 * because getFullSort ignores it.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo.queries;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.collect.Lists;

import java.util.List;

public class ComplexPhotoQueryParametersForScreensaver extends ComplexPhotoQueryParameters {

    public static final Parcelable.Creator<ComplexPhotoQueryParametersForScreensaver> CREATOR = new Parcelable.Creator<ComplexPhotoQueryParametersForScreensaver>() {
        public ComplexPhotoQueryParametersForScreensaver createFromParcel(Parcel in) {
            return new ComplexPhotoQueryParametersForScreensaver(in);
        }

        public ComplexPhotoQueryParametersForScreensaver[] newArray(int size) {
            return new ComplexPhotoQueryParametersForScreensaver[size];
        }
    };

    public ComplexPhotoQueryParametersForScreensaver() {
        super();
    }

    protected ComplexPhotoQueryParametersForScreensaver(final Parcel in) {
        super(in);
    }

    @Override
    public boolean isFilterPhotosByOrientation() {
        return true;
    }

    @Override
    public boolean isFilterPhotosByResolution() {
        return true;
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

    /**
     * Returns true while the UNLOCK_SCREENSAVER item is not purchased, so the answer follows the
     * purchase state at call time, not a stored field.
     */
    @Override
    public boolean shouldLimitToOldest50IfUnpurchased(final PurchaseHelper purchaseHelper) {
        return !purchaseHelper.isPurchased(Item.UNLOCK_SCREENSAVER);
    }

    @Override
    public boolean isCheckVisibleInScreensaver() {
        return true;
    }

    /**
     * Builds the ORDER BY terms from settings and the limit alone. Smart-random terms come first
     * only when the setting is on and exactly one row is requested, and RANDOM() DESC is always
     * last. With the setting on and a limit of 1, the list is the smart order followed by
     * RANDOM(); with the default limit of Integer.MAX_VALUE it is just RANDOM() DESC.
     */
    @Override
    public List<String> getFullSort(final SettingsHelper settingsHelper) {
        final List<String> sort = Lists.newLinkedList();
        if (settingsHelper.get(Setting.USE_SMART_RANDOM) && getLimit() == 1) {
            sort.addAll(ComplexPhotoQueryUtils.getSmartRandomOrder());
        }
        sort.add("RANDOM() DESC");
        return sort;
    }

}

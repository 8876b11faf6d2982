/*
 * Settings for a 500px account, stored through Jackson: the set of features to pull photos from
 * and a per-album photo limit. The constructor and the annotated getters use the same property
 * names, so a serialized instance binds back to the same values. create wraps the data in an
 * Account of the 500px provider type.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Feature;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;

import java.util.Set;

public class FiveHundredPxAccountData implements Account.Data {

    /**
     * toId returns this null constant for every instance.
     */
    public static final String ID = null;

    public static final int DEFAULT_MAX_PHOTOS_PER_ALBUM = 100;

    public static Account<FiveHundredPxAccountData> create(final Context context, final FiveHundredPxAccountData data) {
        return Account.create(PhotoProviderType.FIVE_HUNDRED_PX, PhotoProviderType.FIVE_HUNDRED_PX.getName(context), data, false, false);
    }

    private final Set<Feature> features;
    private int maxPhotosPerAlbum;

    @JsonCreator
    public FiveHundredPxAccountData(@JsonProperty("features") final Set<Feature> set,
                               @JsonProperty("maxPhotosPerAlbum") final int maxPhotosPerAlbum) {
        // Copies the given set into a mutable HashSet, so addFeature and removeFeature never
        // change the caller's set.
        this.features = Sets.newHashSet(set);
        this.maxPhotosPerAlbum = maxPhotosPerAlbum;
    }

    /**
     * Adding a feature that is already present leaves the set unchanged.
     */
    public void addFeature(final Feature feature) {
        this.features.add(feature);
    }

    @JsonProperty
    public Set<Feature> getFeatures() {
        // Returns the live set, so changes made through it alter this object.
        return features;
    }

    @JsonProperty
    public int getMaxPhotosPerAlbum() {
        return maxPhotosPerAlbum;
    }

    public void removeFeature(final Feature feature) {
        this.features.remove(feature);
    }

    public void setMaxPhotosPerAlbum(final int maxPhotosPerAlbum) {
        this.maxPhotosPerAlbum = maxPhotosPerAlbum;
    }

    @Override
    public String toId() {
        return ID;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("features", features)
                .add("maxPhotosPerAlbum", maxPhotosPerAlbum)
                .toString();
    }
}

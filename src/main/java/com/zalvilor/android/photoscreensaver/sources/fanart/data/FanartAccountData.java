/*
 * Abstract base for fanart account settings that holds the per-album photo cap shared by its
 * subclasses. Jackson writes the concrete class under "@class", so stored data is read back as the
 * correct subclass.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;

@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, property = "@class")
public abstract class FanartAccountData implements Account.Data {
    /**
     * Nothing in this class applies this value; any code that builds a new account has to pass it
     * in.
     */
    public static final int DEFAULT_MAX_PHOTOS_PER_ALBUM = 10;

    /**
     * Package-private, so subclasses such as KodiFanartAccountData read it directly in toString;
     * the setter can still change it after construction.
     */
    int maxPhotosPerAlbum;

    FanartAccountData(final int maxPhotosPerAlbum) {
        this.maxPhotosPerAlbum = maxPhotosPerAlbum;
    }

    @JsonProperty
    public int getMaxPhotosPerAlbum() {
        return maxPhotosPerAlbum;
    }

    public void setMaxPhotosPerAlbum(final int maxPhotosPerAlbum) {
        this.maxPhotosPerAlbum = maxPhotosPerAlbum;
    }
}

/*
 * Holds the settings stored with a media store account, which are only whether EXIF descriptions
 * are used, and is read from JSON by Jackson through the annotated constructor and getter.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.MoreObjects;

import java.util.Optional;

public class MediaStoreAccountData implements Account.Data {

    /**
     * toId returns this constant, and the settings steps pass it to Account.makeId, so every
     * lookup of the media store account uses the same key.
     */
    public static final String ID = null;
    public static final boolean DEFAULT_USE_EXIF_DESCRIPTION = false;

    private boolean useExifDescription;

    @JsonCreator
    public MediaStoreAccountData(@JsonProperty("useExifDescription") final Boolean useExifDescription) {
        // A missing or null JSON property becomes the default false instead of failing when the
        // Boolean is unboxed.
        this.useExifDescription = Optional.ofNullable(useExifDescription).orElse(DEFAULT_USE_EXIF_DESCRIPTION);
    }

    public static Account<MediaStoreAccountData> create(final MediaStoreAccountData data) {
        // The account is named "Local", the same label the factory gives the single volume below
        // API 30.
        return Account.create(PhotoProviderType.MEDIA_STORE, "Local", data, true, false);
    }

    @JsonProperty
    public boolean isUseExifDescription() {
        return useExifDescription;
    }

    /**
     * Mutable so the settings toggle can change the flag in place before saving the account.
     */
    public void setUseExifDescription(final boolean useExifDescription) {
        this.useExifDescription = useExifDescription;
    }

    @Override
    public String toId() {
        return ID;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("useExifDescription", useExifDescription).toString();
    }
}

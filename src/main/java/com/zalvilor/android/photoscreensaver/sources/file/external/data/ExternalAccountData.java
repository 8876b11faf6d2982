/*
 * Account data for the external source, which holds only the flag that decides whether EXIF
 * descriptions are used. Jackson builds it through the annotated constructor and writes the flag
 * through the annotated getter.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.MoreObjects;

import java.util.Optional;

public class ExternalAccountData implements Account.Data {

    /**
     * A null ID means every external account maps to the same id, which the enable step uses with
     * Account.makeId to find the existing account.
     */
    public static final String ID = null;

    public static final boolean DEFAULT_USE_EXIF_DESCRIPTION = false;

    private boolean useExifDescription;

    @JsonCreator
    public ExternalAccountData(@JsonProperty("useExifDescription") Boolean useExifDescription) {
        // A missing or null JSON value falls back to the default, false, so stored data without
        // the field still loads.
        this.useExifDescription = Optional.<Boolean>ofNullable(useExifDescription).orElse(DEFAULT_USE_EXIF_DESCRIPTION);
    }

    public static Account<ExternalAccountData> create(final Context context, final ExternalAccountData data) {
        final PhotoProviderType type = PhotoProviderType.EXTERNAL;
        // The account is named after the type's localized name; the two false flags are
        // interpreted by Account.create.
        return Account.create(type, type.getName(context), data, false, false);
    }

    @JsonProperty
    public boolean isUseExifDescription() {
        return useExifDescription;
    }

    public void setUseExifDescription(final boolean useExifDescription) {
        this.useExifDescription = useExifDescription;
    }

    @Override
    public String toId() {
        return ID;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("useExifDescription", useExifDescription)
                .toString();
    }

}

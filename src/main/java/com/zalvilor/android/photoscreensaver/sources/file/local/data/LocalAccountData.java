/*
 * Holds the stored settings of a local-folder photo source: the folder path and a flag for EXIF
 * descriptions. Jackson builds it from JSON through the annotated constructor and writes it back
 * through the @JsonProperty getters. create wraps it in a LOCAL Account named after the folder,
 * and toId derives the account id from the path.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.common.base.MoreObjects;

import java.io.File;
import java.util.Optional;

public class LocalAccountData implements Account.Data {

    public static final boolean DEFAULT_USE_EXIF_DESCRIPTION = false;

    private final String dir;
    private boolean useExifDescription;

    @JsonCreator
    public LocalAccountData(@JsonProperty("dir") final String dir,
                            @JsonProperty("useExifDescription") final Boolean useExifDescription) {
        this.dir = dir;
        // When the JSON lacks the field or holds null, the flag falls back to
        // DEFAULT_USE_EXIF_DESCRIPTION (false), so such data still loads.
        this.useExifDescription = Optional.ofNullable(useExifDescription).orElse(DEFAULT_USE_EXIF_DESCRIPTION);
    }

    public static Account<LocalAccountData> create(final LocalAccountData data) {
        // The account's display name is FileUtil.getName of the folder.
        return Account.create(PhotoProviderType.LOCAL, FileUtil.getName(data.toDir()), data, true, false);
    }

    @JsonProperty
    public String getDir() {
        return dir;
    }

    @JsonProperty
    public boolean isUseExifDescription() {
        return useExifDescription;
    }

    public void setUseExifDescription(boolean useExifDescription) {
        this.useExifDescription = useExifDescription;
    }

    /**
     * This is the last path segment, e.g. "/storage/emulated/0/DCIM" gives "DCIM".
     */
    public String toContext() {
        return toDir().getName();
    }

    public File toDir() {
        return new File(dir);
    }

    @Override
    public String toId() {
        // The id hashes only the path string, so two accounts for the same path get the same id
        // whatever their flag.
        return HashUtil.hash(dir);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dir", dir)
                .add("useExifDescription", useExifDescription)
                .toString();
    }
}

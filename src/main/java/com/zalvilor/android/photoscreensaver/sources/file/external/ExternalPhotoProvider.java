/*
 * Serves photos from one removable storage volume through the shared file-based provider, typed as
 * external. The volume description becomes the label, and the path from StorageUtil.getPathFile
 * becomes the root directory to scan. Only naming differs from the base provider: the volume root
 * is shown under the system volume description, and every other folder keeps the base naming.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external;

import android.content.Context;
import android.os.storage.StorageVolume;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.FilePhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.file.external.data.ExternalAccountData;
import com.zalvilor.android.photoscreensaver.util.android.StorageUtil;

import java.io.File;
import java.util.Objects;

public class ExternalPhotoProvider extends FilePhotoProvider<ExternalAccountData> {

    private static final String DEFAULT_VOLUME_NAME = "External Drive";

    private final Context context;

    public ExternalPhotoProvider(
            final Context context,
            final Database db,
            final StorageVolume volume,
            final boolean useExifDescription,
            final Account<ExternalAccountData> account) {
        // The volume is read only here to derive the label and root path, so the provider does not
        // follow later changes to the volume.
        super(PhotoProviderType.EXTERNAL, volume.getDescription(context), context, db, StorageUtil.getPathFile(volume), useExifDescription, account);
        this.context = context;
    }

    @Override
    protected String getName(final File dir) {
        // The match is on absolute path strings, not canonical paths, so only the exact root takes
        // the volume label; a subfolder such as root/DCIM falls through to super.getName.
        if (Objects.equals(this.dir.getAbsolutePath(), dir.getAbsolutePath())) {
            // If no description can be found for the directory, the fixed "External Drive" label
            // is used.
            return StorageUtil.getVolumeDescription(context, dir).orElse(DEFAULT_VOLUME_NAME);
        }
        return super.getName(dir);
    }
}

/*
 * Builds one external provider per storage volume that reports itself removable, and all of them
 * share the same account and EXIF-description flag. It also supplies the settings step used to
 * configure that account.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.file.external.data.ExternalAccountData;
import com.zalvilor.android.photoscreensaver.sources.file.external.settings.ExternalSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.stream.Collectors;

public class ExternalProviderFactory extends ProviderFactory<ExternalAccountData> {

    @Override
    public Collection<PhotoProvider<ExternalAccountData>> getPhotoProviders(
            final Context context,
            final SettingsHelper settings,
            final Database db,
            final Account<ExternalAccountData> account) {
        // The volume list comes from the system storage service on every call.
        final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Because the list is rebuilt each time, volumes inserted or removed between calls change
        // the result, and with no removable volume the collection is empty; e.g. two removable
        // cards give two providers over one account.
        return storageManager.getStorageVolumes().stream()
                .filter(StorageVolume::isRemovable)
                .map(vol -> new ExternalPhotoProvider(context, db, vol, account.getData().isUseExifDescription(), account))
                .collect(Collectors.toList());
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new ExternalSourceStep();
    }
}

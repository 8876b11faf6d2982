/*
 * Turns a media store account into photo providers, one per storage volume. getVolumes builds an
 * ordered map from display label to media store volume name. getPhotoProviders wraps each entry in
 * a MediaStorePhotoProvider that carries the account's EXIF description setting.
 * getSettingsFragment supplies the settings screen for this source.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.file.mediastore.data.MediaStoreAccountData;
import com.zalvilor.android.photoscreensaver.sources.file.mediastore.settings.MediaStoreSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class MediaStoreProviderFactory extends ProviderFactory<MediaStoreAccountData> {

    /**
     * Keys are user-facing labels and values are volume names; LinkedHashMap keeps the order
     * StorageManager lists the volumes in, and that becomes the order of the providers.
     */
    private Map<String, String> getVolumes(final Context context) {
        // StorageVolume.getMediaStoreVolumeName only exists from API 30, so older devices get one
        // fixed entry for the combined "external" volume.
        if (Build.VERSION.SDK_INT < 30) {
            return ImmutableMap.of("Local", "external");
        }
        // Volumes that report the same description get their volume name appended to the label.
        final Map<String, String> volumes = new LinkedHashMap<>();
        for (final StorageVolume volume : ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getStorageVolumes()) {
            String label = volume.getDescription(context);
            // Without the renamed label, put would overwrite the earlier volume with the same
            // description and that volume would get no provider.
            if (volumes.containsKey(label)) {
                label = label + " (" + volume.getMediaStoreVolumeName() + ")";
            }
            volumes.put(label, volume.getMediaStoreVolumeName());
        }
        return volumes;
    }

    @Override
    public Collection<PhotoProvider<MediaStoreAccountData>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper, final Database db,
                                                                              final Account<MediaStoreAccountData> account) {
        // The EXIF flag is read from the account once here as a plain boolean, so a later change
        // to the setting only takes effect when providers are created again.
        return getVolumes(context).entrySet().stream()
                .map(e -> new MediaStorePhotoProvider<>(e.getKey(), context, db, e.getValue(), account.getData().isUseExifDescription(), account))
                .collect(Collectors.toList());
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new MediaStoreSourceStep();
    }
}

/*
 * Provider for a local folder, where all configuration comes from the account data. That data
 * supplies the label, the directory and the EXIF flag to the shared file provider.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.FilePhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.file.local.data.LocalAccountData;

public class LocalPhotoProvider extends FilePhotoProvider<LocalAccountData> {

    public LocalPhotoProvider(Context context, Database db, SettingsHelper settings, Account<LocalAccountData> account) {
        // toContext() fills the label slot that the external provider fills with the volume
        // description, and toDir() gives the folder to scan.
        super(PhotoProviderType.LOCAL, account.getData().toContext(), context, db,
                account.getData().toDir(), account.getData().isUseExifDescription(), account);
    }
}

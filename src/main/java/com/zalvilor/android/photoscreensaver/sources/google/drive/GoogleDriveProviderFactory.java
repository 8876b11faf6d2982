/*
 * Creates one GoogleDrivePhotoProvider for each folder id key in the account's paths map, and all
 * of them share a single Drive client built from the account data. It also supplies the Drive
 * settings step used when a source is configured.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.zalvilor.android.photoscreensaver.sources.google.drive.settings.GoogleDriveAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.api.services.drive.Drive;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;

public class GoogleDriveProviderFactory extends ProviderFactory<GoogleDriveAccountData> {

    @Override
    public Collection<PhotoProvider<GoogleDriveAccountData>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper,
                                                                               final Database db, final Account<GoogleDriveAccountData> account) {
        final GoogleDriveAccountData accountData = account.getData();
        // One client is built per call and passed to every provider this call creates.
        final Drive client = accountData.toClient(context);

        // Collections2.transform returns a lazy view, so new provider objects are created each
        // time the collection is iterated rather than once. An empty paths map gives an empty
        // collection.
        return Collections2.transform(accountData.getPaths().keySet(), new Function<String, PhotoProvider<GoogleDriveAccountData>>() {
            @Override
            public PhotoProvider<GoogleDriveAccountData> apply(final String folderId) {
                return new GoogleDrivePhotoProvider(db, account, accountData.getUsername(), client, folderId);
            }
        });
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // Returns a new step fragment on every call.
        return new GoogleDriveAuthenticatedSourceStep();
    }
}

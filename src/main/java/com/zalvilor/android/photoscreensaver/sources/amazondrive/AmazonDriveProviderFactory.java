/*
 * Turns a stored account into its photo sources and supplies the settings screen for adding this
 * account type. Each account yields exactly one provider, whose client and display name both come
 * from the account's data.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive;

import android.content.Context;

import com.amazon.clouddrive.AmazonCloudDriveClient;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.data.AmazonDriveAccountData;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.settings.AmazonDriveAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class AmazonDriveProviderFactory extends ProviderFactory<AmazonDriveAccountData> {

    @Override
    public Collection<PhotoProvider<AmazonDriveAccountData>> getPhotoProviders(Context context, SettingsHelper settingsHelper, Database database, Account<AmazonDriveAccountData> account) {
        final AmazonDriveAccountData accountData = account.getData();
        // The client is fetched from a cache keyed by the refresh token, so repeated calls within
        // its lifetime reuse one client.
        final AmazonCloudDriveClient client = accountData.toClient();
        // The explicit type argument is needed because otherwise singletonList would infer a list
        // of the concrete provider type, which is not assignable to the declared collection type.
        return Collections.<PhotoProvider<AmazonDriveAccountData>>singletonList(new AmazonDrivePhotoProvider(database, account, accountData.toContext(), client));
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // A fresh fragment is built on each call.
        return new AmazonDriveAuthenticatedSourceStep();
    }
}

/*
 * Connects the network share source to the app: for each network account it returns one
 * NetworkPhotoProvider bound to that account, and it supplies NetworkSourceStep as the settings
 * screen.
 */
package com.zalvilor.android.photoscreensaver.sources.network;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;
import com.zalvilor.android.photoscreensaver.sources.network.settings.NetworkSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class NetworkProviderFactory extends ProviderFactory<NetworkAccountData> {
    @Override
    public Collection<PhotoProvider<NetworkAccountData>> getPhotoProviders(
        final Context context,
        final SettingsHelper settings,
        final Database database,
        final Account<NetworkAccountData> account
    ) {
        // A new provider is created on every call, and the returned immutable set holds exactly
        // that one provider.
        return Collections.singleton(new NetworkPhotoProvider(database, account));
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // Each call returns a new settings fragment instance.
        return new NetworkSourceStep();
    }
}

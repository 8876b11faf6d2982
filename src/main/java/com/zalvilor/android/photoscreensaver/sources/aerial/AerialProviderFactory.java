/*
 * Wires the aerial source into the factory scheme: each account gets a single aerial photo
 * provider and an aerial settings step, with contacts and search left to the base defaults.
 */
package com.zalvilor.android.photoscreensaver.sources.aerial;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.aerial.data.AerialAccountData;
import com.zalvilor.android.photoscreensaver.sources.aerial.settings.AerialSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class AerialProviderFactory extends ProviderFactory<AerialAccountData> {
    @Override
    public Collection<PhotoProvider<AerialAccountData>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper, final Database database, final Account<AerialAccountData> account) {
        // Constructing the provider creates the thumbnails directory, so this call can fail with
        // IllegalStateException; the feed itself is not fetched yet.
        return Collections.singleton(new AerialPhotoProvider(context, database, account));
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // Returns a new fragment on every call rather than a shared one.
        return new AerialSourceStep();
    }
}

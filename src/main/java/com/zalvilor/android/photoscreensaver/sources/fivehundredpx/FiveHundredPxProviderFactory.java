/*
 * Creates the 500px photo providers for an account, one for each feature listed in the account
 * data, and supplies the settings step used to configure the source.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.FiveHundredPxClient;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Feature;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data.FiveHundredPxAccountData;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.settings.FiveHundredPxSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.Collection;

public class FiveHundredPxProviderFactory extends ProviderFactory<FiveHundredPxAccountData> {

    @Override
    public Collection<PhotoProvider<FiveHundredPxAccountData>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper, final Database db, final Account<FiveHundredPxAccountData> account) {
        // The API key comes from a string resource, and the single client built from it is shared
        // by every provider this call returns.
        final String key = context.getString(R.string.keys_fivehundredpx_key);
        final FiveHundredPxClient client = new FiveHundredPxClient(key);
        // Collections2.transform returns a live view. A new provider is built each time an element
        // is read, and the collection follows later changes to the account's feature collection.
        return Collections2.transform(account.getData().getFeatures(), new Function<Feature, PhotoProvider<FiveHundredPxAccountData>>() {
            @Override
            public PhotoProvider<FiveHundredPxAccountData> apply(final Feature input) {
                return new FiveHundredPxPhotoProvider(client, db, account, input);
            }
        });
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new FiveHundredPxSourceStep();
    }
}

/*
 * Builds photo providers for Fanart accounts. Each call creates a TheMovieDbClient from the API
 * key string resource and the database. It returns a single Kodi-backed provider when the account
 * data is KodiFanartAccountData and an empty list for any other data type. Its settings screen is
 * FanartSourceStep.
 */
package com.zalvilor.android.photoscreensaver.sources.fanart;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.fanart.client.themoviedb.TheMovieDbClient;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.FanartAccountData;
import com.zalvilor.android.photoscreensaver.sources.fanart.data.KodiFanartAccountData;
import com.zalvilor.android.photoscreensaver.sources.fanart.settings.FanartSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class FanartProviderFactory extends ProviderFactory<FanartAccountData> {

    @Override
    public Collection<PhotoProvider<FanartAccountData>> getPhotoProviders(final Context context, final SettingsHelper settings, final Database database, final Account<FanartAccountData> account) {
        final String apiKey = context.getString(R.string.keys_themoviedb_api_key);
        final TheMovieDbClient client = new TheMovieDbClient(apiKey, database);

        final FanartAccountData data = account.getData();

        if (data instanceof KodiFanartAccountData) {
            // The raw casts let a provider typed for KodiFanartAccountData be returned in place of
            // the FanartAccountData type; the instanceof check above guarantees the data matches.
            // Building the provider connects to Kodi and can throw KodiUnavailableException.
            return (Collection) Collections.singletonList(new KodiFanartPhotoProvider(client, database, (Account) account));
        }

        // Account data of any other FanartAccountData subtype gets no provider.
        return Collections.emptyList();
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new FanartSourceStep();
    }

}

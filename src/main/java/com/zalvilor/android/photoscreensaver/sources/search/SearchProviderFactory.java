/*
 * Plugs search sources into the provider factory. Each search account yields a single
 * SearchPhotoProvider, has no search of its own, and uses SearchSourceStep as its settings screen.
 */
package com.zalvilor.android.photoscreensaver.sources.search;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.search.provider.NoSearchProvider;
import com.zalvilor.android.photoscreensaver.search.provider.SearchProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.search.data.SearchAccountData;
import com.zalvilor.android.photoscreensaver.sources.search.settings.SearchSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class SearchProviderFactory extends ProviderFactory<SearchAccountData> {

    @Override
    public Collection<PhotoProvider<SearchAccountData>> getPhotoProviders(final Context context, final SettingsHelper settings,
                                                                          final Database db, final Account<SearchAccountData> account) {
        // A new provider is built on every call, so each call hashes the query again and creates
        // its own SearchTask.
        return Collections.<PhotoProvider<SearchAccountData>>singleton(new SearchPhotoProvider(context, settings, db, account));
    }

    @Override
    public SearchProvider getSearchProvider(final Context context, final SettingsHelper settings,
                                            final Database db, final Account<SearchAccountData> data) {
        // The account is passed to NoSearchProvider, so a search source offers no searching of its
        // own.
        return new NoSearchProvider(data);
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // A new settings step is created on each call, so no fragment instance is shared between
        // screens.
        return new SearchSourceStep();
    }
}

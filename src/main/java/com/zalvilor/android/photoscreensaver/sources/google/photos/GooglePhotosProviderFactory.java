/*
 * Creates the Google Photos pieces for one account: a single photo provider built over a library
 * client from the stored account data, a basic database-backed search provider, and the settings
 * step used for authentication.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.search.provider.BasicSearchProvider;
import com.zalvilor.android.photoscreensaver.search.provider.SearchProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.zalvilor.android.photoscreensaver.sources.google.photos.settings.GooglePhotosAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.photos.library.v1.PhotosLibraryClient;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class GooglePhotosProviderFactory extends ProviderFactory<GooglePhotosAccountData> {

    @Override
    public Collection<PhotoProvider<GooglePhotosAccountData>> getPhotoProviders(Context context, SettingsHelper settings, Database db, Account<GooglePhotosAccountData> source) {
        try {
            final GooglePhotosAccountData accountData = source.getData();
            final PhotosLibraryClient client = accountData.toClient(context);
            return Collections.singletonList(new GooglePhotosPhotoProvider(db, source, accountData.getUsername(), client));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public SearchProvider getSearchProvider(Context context, SettingsHelper settings, Database db, Account<GooglePhotosAccountData> source) {
        // Search is served from the local database for this account, with no calls to Google.
        return new BasicSearchProvider(source, db);
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // A fresh settings step instance is returned on each call.
        return new GooglePhotosAuthenticatedSourceStep();
    }
}

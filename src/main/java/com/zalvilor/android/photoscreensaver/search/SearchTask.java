/*
 * Runs a text query against the search provider of every stored account and collects the non-empty
 * result cursors keyed by account. Cursors that come back empty are closed here, while the ones in
 * the returned map stay open for the caller.
 */
package com.zalvilor.android.photoscreensaver.search;

import android.content.Context;
import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.search.provider.SearchProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.api.client.util.Maps;

import java.util.Collections;
import java.util.Map;

public class SearchTask {

    private final Context context;
    private final SettingsHelper settings;
    private final Database db;

    public SearchTask(final Context context, final SettingsHelper settings, final Database db) {
        this.context = context;
        this.settings = settings;
        this.db = db;
    }

    public Map<Account<?>, Cursor> findAlbums(final String query) {
        final Map<Account<?>, Cursor> results = Maps.newHashMap();

        // Accounts whose provider type supplies no search provider are skipped.
        for (final Account<?> account : db.accounts().all()) {
            final PhotoProviderType providerType = account.getProvider();
            final SearchProvider searchProvider = providerType.getFactory().getSearchProvider(context, settings, db, (Account) account);
            // Album search also requires the provider type to be visible in this context;
            // findPhotos has no such check.
            if (providerType.isVisible(context) && searchProvider != null) {

                final Cursor cursor = searchProvider.findAlbums(query);
                // Only accounts with at least one match are kept, so a missing key means no
                // results.
                if (cursor != null && cursor.getCount() > 0) {
                    results.put(account, cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Read-only view of the results, empty when nothing matched.
        return Collections.unmodifiableMap(results);
    }

    public Map<Account<?>, Cursor> findPhotos(final String query) {
        final Map<Account<?>, Cursor> results = Maps.newHashMap();

        for (final Account<?> account : db.accounts().all()) {
            final SearchProvider searchProvider = account.getProvider().getFactory().getSearchProvider(context, settings, db, (Account) account);
            if (searchProvider != null) {

                final Cursor cursor = searchProvider.findPhotos(query);
                // Same rule as for albums: empty cursors are closed and left out, and open ones
                // are handed to the caller.
                if (cursor != null && cursor.getCount() > 0) {
                    results.put(account, cursor);
                } else if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return Collections.unmodifiableMap(results);
    }
}

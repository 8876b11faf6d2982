/*
 * Search provider for accounts that offer no search: both queries ignore the term and return an
 * empty cursor, so callers get no results.
 */
package com.zalvilor.android.photoscreensaver.search.provider;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;

public class NoSearchProvider extends SearchProvider {

    public NoSearchProvider(final Account<?> providers) {
        super(providers);
    }

    @Override
    public Cursor findAlbums(final String searchQuery) {
        return DatabaseUtil.emptyCursor();
    }

    @Override
    public Cursor findPhotos(final String searchQuery) {
        return DatabaseUtil.emptyCursor();
    }

    @Override
    public String toString() {
        // Identifies the bound account in log output.
        return String.format("NoSearch(%s)", account);
    }
}

/*
 * Base for per-account search: subclasses return album and photo cursors for a query term, and
 * each instance is bound to the one account given at construction.
 */
package com.zalvilor.android.photoscreensaver.search.provider;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.google.common.base.Preconditions;

public abstract class SearchProvider {

    protected final Account<?> account;

    public SearchProvider(final Account<?> account) {
        // Rejects a null account at once, so subclasses can use the field without checks.
        this.account = Preconditions.checkNotNull(account);
    }

    public abstract Cursor findAlbums(String searchQuery);

    public abstract Cursor findPhotos(String searchQuery);

    @Override
    public String toString() {
        return String.format("SearchProvider(%s)", account);
    }
}

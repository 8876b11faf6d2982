/*
 * Answers search queries for one account by querying the local database. Album search matches the
 * term within that account's albums, newest published first. Photo search matches the term within
 * the account and sorts by the account provider's default photo order. Each call returns a new
 * cursor for the caller to display.
 */
package com.zalvilor.android.photoscreensaver.search.provider;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicSearchProvider extends SearchProvider {

    private static final Logger LOG = LoggerFactory.getLogger(BasicSearchProvider.class);

    private final Database db;

    public BasicSearchProvider(final Account<?> account, final Database db) {
        super(account);
        this.db = db;
    }

    @Override
    public Cursor findAlbums(final String query) {
        LOG.debug("Searching for albums of: {}", query);
        // Filtering by account id keeps other accounts' albums out of this provider's results.
        return db.albums().getAlbumsCursor(
                new AlbumQueryParameters()
                        .withSearchTerm(query)
                        .withAccountIds(account.getId())
                        .withSort(Album.AlbumSortMode.PUBLISHED_DESC)
        );
    }

    @Override
    public Cursor findPhotos(final String query) {
        LOG.debug("Searching for photos of: {}", query);
        // The sort comes from the account's provider rather than a fixed mode, unlike the album
        // query.
        return db.photos().getPhotosCursor(
                new PhotoQueryParameters()
                        .withSearchTerm(query)
                        .withSort(account.getProvider().getDefaultPhotoSortMode().getSort())
                        .withAccount(account.getId())
        );
    }

}

/*
 * Searches a Google Photos library by content category and maps the matches to photos already
 * stored in the local database. The constructor builds a library client from the account data.
 * findPhotos reads the query as a ContentCategory name, reads the matching media items, keeps the
 * first 500 ids and queries local photos by source id. findAlbums always returns an empty cursor.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.search.provider.SearchProvider;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.photos.library.v1.PhotosLibraryClient;
import com.google.photos.library.v1.proto.ContentCategory;
import com.google.photos.library.v1.proto.ContentFilter;
import com.google.photos.types.proto.MediaItem;
import com.google.photos.library.v1.proto.SearchMediaItemsRequest;
import com.google.photos.library.v1.proto.Filters;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePhotosSearchProvider extends SearchProvider {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePhotosSearchProvider.class);

    private final Database db;
    private final PhotosLibraryClient client;

    public GooglePhotosSearchProvider(final Context context, final Database db, final Account<GooglePhotosAccountData> account) {
        super(account);
        this.db = db;
        try {
            this.client = account.getData().toClient(context);
        } catch (final IOException e) {
            // Rethrows the checked IOException as an unchecked exception, so construction fails
            // instead of leaving client unset.
            throw Throwables.propagate(e);
        }
    }

    @Override
    public Cursor findAlbums(final String query) {
        LOG.info("Searching for albums of: {}", query);
        // Album search returns an empty cursor without using the query.
        return DatabaseUtil.emptyCursor();
    }

    @Override
    public Cursor findPhotos(final String query) {
        LOG.info("Searching for photos of: {}", query);
        // valueOf throws IllegalArgumentException when the query is not an exact constant name:
        // "PETS" works, "pets" does not.
        final ContentCategory category = ContentCategory.valueOf(query);
        final SearchMediaItemsRequest request = SearchMediaItemsRequest.newBuilder()
            .setFilters(Filters.newBuilder()
                .setContentFilter(ContentFilter.newBuilder().addIncludedContentCategories(category))
                .build()
            )
            .build();
        // iterateAll loads later result pages only as iteration reaches them; with the lazy limit
        // below, no further pages are read once 500 ids are taken.
        final Iterable<MediaItem> items = client.searchMediaItems(request).iterateAll();
        final String[] sourceIds = FluentIterable.from(items)
            .transform(new Function<MediaItem, String>() {
                @Override
                public String apply(final MediaItem item) {
                    return item.getId();
                }
            })
            .limit(500)
            .toArray(String.class);
        // Only media items already stored locally under these source ids come back, so the count
        // can be lower than the number of ids.
        Cursor cursor = db.photos().getPhotosCursor(new PhotoQueryParameters()
            .withSourceIds(sourceIds)
        );
        // Logs the query and the number of rows found.
        Log.i("photodebug","CURSOR (" + query + "): " + cursor.getCount());
        return cursor;
    }

    @Override
    public String toString() {
        return String.format("GooglePhotosSearch(%s)", account);
    }
}

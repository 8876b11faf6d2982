/*
 * Presents the results of a saved search query as albums belonging to a SEARCH source. loadAlbums
 * asks SearchTask for the albums that match the query, merges the cursors it returns, and re-ids
 * each album under this type. It then appends one extra album for photos the query matches
 * directly. loadAlbumPhotos recognises that extra album by photoAlbumId and fetches its photos
 * through SearchTask, while any other album is read from the local photo table by its id. Before
 * the photos are returned as copies under composed ids, the album's count and thumbnail are
 * written to the database.
 */
package com.zalvilor.android.photoscreensaver.sources.search;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoWriteDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForGallery;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.search.SearchTask;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.search.data.SearchAccountData;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchPhotoProvider extends PhotoProvider<SearchAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(SearchPhotoProvider.class);

    /**
     * Title of the extra album. %s receives the query with its first letter capitalised, so the
     * query beach gives Photos of ‘Beach’.
     */
    private static final String MISC_PHOTOS_ALBUM_NAME = "Photos of \u2018%s\u2019";
    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    private final SearchTask searchTask;
    /**
     * Id of the extra album, built from the hash of the lower-cased query, so Beach and beach give
     * the same id.
     */
    private final String photoAlbumId;
    private final String query;

    SearchPhotoProvider(final Context context, final SettingsHelper settings, final Database db, final Account<SearchAccountData> account) {
        super(PhotoProviderType.SEARCH, account.getData().toContext(), db, account);
        this.query = account.getData().getQuery();
        this.photoAlbumId = type.makeId(HashUtil.hash(query.toLowerCase()));
        this.searchTask = new SearchTask(context, settings, db);
    }

    /**
     * An empty map yields an empty cursor instead of a MergeCursor over no cursors. Otherwise the
     * cursors are stacked in the map's value order.
     */
    private Cursor findAlbums() {
        final Map<?, Cursor> albumCursors = searchTask.findAlbums(query);
        if (albumCursors.isEmpty()) {
            return DatabaseUtil.emptyCursor();
        } else {
            return new MergeCursor(albumCursors.values().toArray(new Cursor[0]));
        }
    }

    private Cursor findPhotos(final Album album) {
        if (album.getId().equals(photoAlbumId)) {
            // For the extra album, loadAlbums stored the query as the source id, so this searches
            // photos by the query.
            final Map<?, Cursor> photoCursors = searchTask.findPhotos(album.getSourceId());
            if (photoCursors.isEmpty()) {
                return DatabaseUtil.emptyCursor();
            } else {
                return new MergeCursor(photoCursors.values().toArray(new Cursor[0]));
            }
        } else {
            // Any other album is read from the database by its own id, using that album's sort
            // mode.
            final ComplexPhotoQueryParameters params = new ComplexPhotoQueryParametersForGallery(album.getSortMode()).withAlbumIds(album.getId());
            return db.photos().getPhotosCursorFromComplexQuery(params);
        }
    }

    @Override
    @SneakyThrows
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album ignored, final boolean manuallySorted) {
        // try-with-resources closes the cursor, including every cursor inside a MergeCursor. The
        // photos are read into a list first, so the lazy transform below never touches the closed
        // cursor.
        try (Cursor cursor = findPhotos(album)) {
            final List<Photo> photos = DatabaseUtil.readList(cursor, PhotoWriteDao.toPhoto());

            LOG.debug("Found {} photos in album: {}", photos.size(), album);
            // The count is written, and the thumbnail cleared, on the album that was passed in, so
            // both reflect the current search result.
            album.setNumPhotos(photos.size());
            db.albums().updateNumPhotos(album);

            album.setThumbnail(null);
            db.albums().updateThumbnail(album);

            // FluentIterable.transform is lazy: every pass over the returned Iterable builds new
            // Photo copies.
            return FluentIterable.from(photos).transform(new Function<Photo, Photo>() {
                @Override
                public Photo apply(final Photo photo) {
                    // The copy keeps the photo's metadata but moves it into this album. Its id
                    // combines the album id with the type-prefixed photo id, and its provider type
                    // and account are switched to this provider's.
                    final Photo newPhoto = new Photo(
                            DatabaseUtil.composeId(album.getId(), type.makeId(photo.getId())),
                            type, photo.getSourceType(), photo.getSourceId(), account.getId(), context,
                            album.getId(), photo.getTimestamp(), photo.getFilename(), photo.getTitle(), photo.getDescription(), photo.getPhotographer(),
                            photo.isPortrait(), photo.getLatitude(), photo.getLongitude(), photo.getLocation(),
                            photo.getType(), photo.getSize(), photo.getSortValue(), photo.getExif());

                    // Sources are copied one at a time, because the constructor does not take
                    // them.
                    for (final Source source : photo.getSources()) {
                        newPhoto.addSource(source);
                    }

                    return newPhoto;
                }
            });
        }
    }

    @Override
    @SneakyThrows
    public Iterable<Album> loadAlbums() {
        try (Cursor cursor = findAlbums()) {
            final List<Album> albums = DatabaseUtil.readList(cursor, AlbumWriteDao.toAlbum());

            LOG.debug("Found {} albums with query: {}", albums.size(), query);

            return FluentIterable.from(albums).transform(new Function<Album, Album>() {
                @Override
                public Album apply(final Album album) {
                    // Each matched album is re-ided under this type and assigned to this account.
                    // Title, counts, dates, thumbnail, sort mode and visibility are kept. A null
                    // title makes checkNotNull throw a NullPointerException when that element is
                    // iterated.
                    return new Album(
                            type.makeId(album.getId()), null, type, album.getSourceType(), album.getSourceId(), account.getId(), context,
                            Preconditions.checkNotNull(album.getTitle()), album.getNumPhotos(), 0, album.getPublished(), album.getUpdated(), album.getThumbnail(), album.getSortMode(),
                            0, album.isVisibleInGallery(), album.isVisibleInScreensaver(), 311, false);
                }
            }).append(new Album(
                    photoAlbumId, null, type, source, query, account.getId(), context,
                    String.format(MISC_PHOTOS_ALBUM_NAME, StringUtils.capitalize(query)),
                    1, 0, null, null, null, type.getDefaultPhotoSortMode(), 2.1474836E9F,
                    VISIBLE_IN_GALLERY, VISIBLE_IN_SCREENSAVER, 311, false));
        }
    }

    @Override
    public String toString() {
        return String.format("Search(%s)", query);
    }
}

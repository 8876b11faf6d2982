/*
 * Names the columns of the album table and maps cursor rows to Album objects for the DAOs built on
 * this class, which share its db handle. The mapper looks up all nineteen column indexes once in
 * bindColumns and reuses them in bind for each row, so any cursor handed to it must include every
 * one of those columns or the index lookup throws. year and month are named here but the mapper
 * never reads them.
 */
package com.zalvilor.android.photoscreensaver.db.dao.album;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.collect.Iterables;

public class AlbumBaseDao {

    /**
     * AlbumQueryParameters and AlbumSortMode write album columns with the alias a, so query text
     * using them must alias this table as a.
     */
    public static final String TABLE = "album";
    public static final String FIELD_ID = "id";
    public static final String FIELD_PARENT_ID = "parent_id";
    public static final String FIELD_PROVIDER = "provider";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_SOURCE_ID = "source_id";
    public static final String FIELD_ACCOUNT_ID = "account_id";
    public static final String FIELD_CONTEXT = "context";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_NUM_PHOTOS = "num_photos";
    public static final String FIELD_NUM_ALBUMS = "num_albums";
    public static final String FIELD_PUBLISHED = "published";
    public static final String FIELD_UPDATED = "updated";
    public static final String FIELD_THUMBNAIL = "thumbnail";
    public static final String FIELD_YEAR = "year";
    public static final String FIELD_MONTH = "month";
    public static final String FIELD_SORT = "sort";
    public static final String FIELD_SORT_VALUE = "sort_value";
    public static final String FIELD_VISIBLE_IN_GALLERY = "visible_in_gallery";
    public static final String FIELD_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_RECOMMENDABLE = "recommendable";
    /**
     * Set by the package-private constructor, so only classes in this package can build on this
     * base.
     */
    protected final SQLiteDatabase db;

    AlbumBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

    public static TypedCursorMapper<Album> toAlbum() {
        return new TypedCursorMapper<Album>() {
            // Column indexes cached between bindColumns and bind; bind assumes the cursor layout
            // has not changed since they were resolved.
            private int id, parentId, provider, source, sourceId, accountId, context, title, numPhotos, numAlbums, published, updated,
            thumbnail, sortMode, sortValue, visibleInGallery, visibleInScreensaver, version, recommendable;

            @Override
            protected void bindColumns(final Cursor cursor) {
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                parentId = cursor.getColumnIndexOrThrow(FIELD_PARENT_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                source = cursor.getColumnIndexOrThrow(FIELD_SOURCE);
                sourceId = cursor.getColumnIndexOrThrow(FIELD_SOURCE_ID);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                context = cursor.getColumnIndexOrThrow(FIELD_CONTEXT);
                title = cursor.getColumnIndexOrThrow(FIELD_TITLE);
                numPhotos = cursor.getColumnIndexOrThrow(FIELD_NUM_PHOTOS);
                numAlbums = cursor.getColumnIndexOrThrow(FIELD_NUM_ALBUMS);
                published = cursor.getColumnIndexOrThrow(FIELD_PUBLISHED);
                updated = cursor.getColumnIndexOrThrow(FIELD_UPDATED);
                thumbnail = cursor.getColumnIndexOrThrow(FIELD_THUMBNAIL);
                // The sortMode index reads the column named sort, not sort_mode.
                sortMode = cursor.getColumnIndexOrThrow(FIELD_SORT);
                sortValue = cursor.getColumnIndexOrThrow(FIELD_SORT_VALUE);
                visibleInGallery = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_GALLERY);
                visibleInScreensaver = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_SCREENSAVER);
                version = cursor.getColumnIndexOrThrow(FIELD_VERSION);
                recommendable = cursor.getColumnIndexOrThrow(FIELD_RECOMMENDABLE);
            }

            @Override
            protected Album bind(final Cursor c) {
                // Argument order must follow Album's constructor exactly: updated comes after
                // published, thumbnail after both dates, and several neighbouring values share a
                // type, so a misplaced argument still compiles.
                return new Album(c.getString(id), c.getString(parentId),
                        DatabaseUtil.readEnum(c, provider, PhotoProviderType.class, null),
                        DatabaseUtil.readEnum(c, source, SourceType.class, null),
                        c.getString(sourceId), c.getString(accountId), c.getString(context), c.getString(title),
                        c.getInt(numPhotos), c.getInt(numAlbums), DatabaseUtil.readDate(c, published), DatabaseUtil.readDate(c, updated),
                        Iterables.getFirst(DatabaseUtil.readSources(c, thumbnail), null),
                        DatabaseUtil.readEnum(c, sortMode, Photo.PhotoSortMode.class, null), c.getFloat(sortValue),
                        DatabaseUtil.readBoolean(c, visibleInGallery), DatabaseUtil.readBoolean(c, visibleInScreensaver),
                        c.getInt(version), DatabaseUtil.readBoolean(c, recommendable));
            }
        };
    }

}

/*
 * Holds the photo table's column names and the mapper that turns a query row into a Photo. The
 * mapper works in two phases: bindColumns looks up each column index once per cursor and caches it
 * in a field, then bind reads one row with those indexes, decoding enums, dates, booleans,
 * doubles, the EXIF JSON and the source list through DatabaseUtil. Every column it looks up must
 * be present in the query result, or the lookup throws. Subclasses build their queries on the
 * shared SQLiteDatabase handle.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Size;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class PhotoBaseDao {

    /**
     * PhotoReadDao queries this as "photo AS p", which the PhotoSortMode fragments depend on.
     */
    public static final String TABLE = "photo";
    public static final String FIELD_ID = "id";
    public static final String FIELD_PROVIDER = "provider";
    public static final String FIELD_SOURCE = "source";
    public static final String FIELD_SOURCE_ID = "source_id";
    public static final String FIELD_ACCOUNT_ID = "account_id";
    public static final String FIELD_CONTEXT = "context";
    public static final String FIELD_ALBUM_ID = "album_id";
    public static final String FIELD_TIMESTAMP = "timestamp";
    /**
     * Month and year are named here but not looked up by the mapper below.
     */
    public static final String FIELD_MONTH = "month";
    public static final String FIELD_YEAR = "year";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_LATITUDE = "latitude";
    public static final String FIELD_LONGITUDE = "longitude";
    public static final String FIELD_LOCATION = "location";
    public static final String FIELD_PORTRAIT = "portrait";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_WIDTH = "width";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_SORT = "sort";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_FILENAME = "filename";
    public static final String FIELD_PHOTOGRAPHER = "photographer";
    public static final String FIELD_VIEW_COUNT = "view_count";
    public static final String FIELD_LAST_VIEW_TIMESTAMP = "last_view_timestamp";
    /**
     * Column whose content DatabaseUtil.readSources turns into the photo's Source list.
     */
    public static final String FIELD_URI = "uri";
    public static final String FIELD_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver";
    /**
     * JSON text of the EXIF entries, decoded in bind.
     */
    public static final String FIELD_EXIF = "exif";

    /**
     * Handle passed in by the creator; this class neither opens nor closes it.
     */
    protected final SQLiteDatabase db;

    /**
     * Package-private, so only DAOs in this package can extend or create it.
     */
    PhotoBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

    @NonNull
    public static TypedCursorMapper<Photo> toPhoto() {
        return new TypedCursorMapper<Photo>() {
            // Column indexes, zero until bindColumns fills them; bind reads with them, so
            // bindColumns must have run on the same cursor first.
            private int id;
            private int provider;
            private int source;
            private int sourceId;
            private int accountId;
            private int context;
            private int albumId;
            private int timestamp;
            private int description;
            private int portrait;
            private int latitude;
            private int longitude;
            private int location;
            private int type;
            private int width;
            private int height;
            private int sortValue;
            private int filename;
            private int title;
            private int photographer;
            private int viewCount;
            private int lastViewTimestamp;
            private int uri;
            private int visibleInScreensaver;
            private int exif;

            protected Photo bind(final Cursor cursor) {
                // EXIF is stored as a JSON collection of entries with integer keys; a null result
                // is treated as no entries.
                Set<Map.Entry<Integer, String>> exifEntrySet = DatabaseUtil.readJson(cursor, exif, new TypeReference<Set<Map.Entry<Integer, String>>>() {});
                exifEntrySet = exifEntrySet == null ? Collections.emptySet() : exifEntrySet;
                // Copied into a HashMap so Photo receives a map; a repeated key keeps the last
                // value read.
                final Map<Integer, String> exifMap = Maps.newHashMap();
                for (Map.Entry<Integer, String> entry : exifEntrySet) {
                    exifMap.put(entry.getKey(), entry.getValue());
                }
                // Uses the full constructor so stored view count, last-view time and visibility
                // survive the round trip; width and height become one Size, so a row with 4000 and
                // 3000 gives 4000x3000.
                final Photo photo = new Photo(
                        cursor.getString(id),
                        DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                        DatabaseUtil.readEnum(cursor, source, SourceType.class, null),
                        cursor.getString(sourceId),
                        cursor.getString(accountId),
                        cursor.getString(context),
                        cursor.getString(albumId),
                        DatabaseUtil.readDate(cursor, timestamp),
                        cursor.getString(description),
                        DatabaseUtil.readBoolean(cursor, portrait),
                        DatabaseUtil.readDouble(cursor, latitude),
                        DatabaseUtil.readDouble(cursor, longitude),
                        cursor.getString(location),
                        DatabaseUtil.readEnum(cursor, type, Photo.Type.class, Photo.Type.PHOTO),
                        new Size(cursor.getInt(width), cursor.getInt(height)),
                        cursor.getFloat(sortValue),
                        cursor.getString(filename),
                        cursor.getString(title),
                        cursor.getString(photographer),
                        cursor.getLong(viewCount),
                        DatabaseUtil.readDate(cursor, lastViewTimestamp),
                        DatabaseUtil.readBoolean(cursor, visibleInScreensaver),
                        exifMap
                );
                // Sources are attached after construction because the constructor always starts
                // with an empty list; null entries are dropped by addSource.
                for (final Source photoSource : DatabaseUtil.readSources(cursor, uri)) {
                    photo.addSource(photoSource);
                }
                return photo;
            }

            protected void bindColumns(final Cursor cursor) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the query did not
                // select that column, so a query that projects fewer columns, such as COUNT(1),
                // cannot use this mapper.
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                source = cursor.getColumnIndexOrThrow(FIELD_SOURCE);
                sourceId = cursor.getColumnIndexOrThrow(FIELD_SOURCE_ID);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                context = cursor.getColumnIndexOrThrow(FIELD_CONTEXT);
                albumId = cursor.getColumnIndexOrThrow(FIELD_ALBUM_ID);
                timestamp = cursor.getColumnIndexOrThrow(FIELD_TIMESTAMP);
                description = cursor.getColumnIndexOrThrow(FIELD_DESCRIPTION);
                portrait = cursor.getColumnIndexOrThrow(FIELD_PORTRAIT);
                latitude = cursor.getColumnIndexOrThrow(FIELD_LATITUDE);
                longitude = cursor.getColumnIndexOrThrow(FIELD_LONGITUDE);
                location = cursor.getColumnIndexOrThrow(FIELD_LOCATION);
                type = cursor.getColumnIndexOrThrow(FIELD_TYPE);
                width = cursor.getColumnIndexOrThrow(FIELD_WIDTH);
                height = cursor.getColumnIndexOrThrow(FIELD_HEIGHT);
                sortValue = cursor.getColumnIndexOrThrow(FIELD_SORT);
                title = cursor.getColumnIndexOrThrow(FIELD_TITLE);
                photographer = cursor.getColumnIndexOrThrow(FIELD_PHOTOGRAPHER);
                filename = cursor.getColumnIndexOrThrow(FIELD_FILENAME);
                viewCount = cursor.getColumnIndexOrThrow(FIELD_VIEW_COUNT);
                lastViewTimestamp = cursor.getColumnIndexOrThrow(FIELD_LAST_VIEW_TIMESTAMP);
                uri = cursor.getColumnIndexOrThrow(FIELD_URI);
                visibleInScreensaver = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_SCREENSAVER);
                exif = cursor.getColumnIndexOrThrow(FIELD_EXIF);
            }
        };
    }
}

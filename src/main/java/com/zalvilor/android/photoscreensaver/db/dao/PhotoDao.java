/*
 * Stores and reads photo rows through a content provider, converting between Photo objects and
 * ContentValues or cursor rows. save writes every column, and the mapper from toPhoto reads them
 * all back, so the two must stay in step with the column names below. Plain lookups, counts and
 * deletes build SQL selections with bound placeholders against the inherited content and uri
 * members. Random picks and screensaver counts go to two other provider paths that take all their
 * filters as URI query parameters. Each RemoteException is passed to handleRemoteException and the
 * exception it returns is thrown.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v17.leanback.database.CursorMapper;
import android.util.Size;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.contentprovider.ContentPath;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.db.entities.PhotoTimestamp;
import com.zalvilor.android.photoscreensaver.db.entities.Source;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.google.api.client.util.Maps;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The content client and base uri used by every method are inherited from AbstractDao, which the
 * constructor sets up with ContentPath.PHOTO and this class's logger.
 */
public class PhotoDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(PhotoDao.class);

    /**
     * Column names shared by the writers and the mappers; every one of them must be present in a
     * query's projection before toPhoto can map it, or getColumnIndexOrThrow fails.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_PROVIDER = "provider";
    private static final String FIELD_SOURCE = "source";
    private static final String FIELD_ACCOUNT_ID = "account_id";
    private static final String FIELD_CONTEXT = "context";
    private static final String FIELD_ALBUM_ID = "album_id";
    private static final String FIELD_TIMESTAMP = "timestamp";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_PORTRAIT = "portrait";
    private static final String FIELD_LATITUDE = "latitude";
    private static final String FIELD_LONGITUDE = "longitude";
    private static final String FIELD_LOCATION = "location";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_WIDTH = "width";
    private static final String FIELD_HEIGHT = "height";
    private static final String FIELD_SORT = "sort";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_PHOTOGRAPHER = "photographer";
    private static final String FIELD_FILENAME = "filename";
    private static final String FIELD_URI = "uri";
    private static final String FIELD_VIEW_COUNT = "view_count";
    private static final String FIELD_LAST_VIEW_TIMESTAMP = "last_view_timestamp";
    private static final String FIELD_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver";
    private static final String FIELD_EXIF = "exif";

    /**
     * Provider path for random selection; queries on it pass no selection or projection, only
     * query parameters built in getRandomPhotosCursor.
     */
    private final Uri randomPhotoUri;
    /**
     * Provider path that returns a single count row, read by countAllForScreensaverFromDate.
     */
    private final Uri countPhotoUri;

    public PhotoDao(final Context context) {
        super(context, ContentPath.PHOTO, LOG);
        this.randomPhotoUri = ContentPath.RANDOM_PHOTO.makeUri(context);
        this.countPhotoUri = ContentPath.COUNT_PHOTO.makeUri(context);
    }

    /**
     * Builds one row holding every column that toPhoto reads back; dates become numeric timestamps
     * through DateUtil, and enums are stored by name.
     */
    public void save(final Photo photo) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ID, photo.getId());
        contentValues.put(FIELD_PROVIDER, photo.getProvider().name());
        contentValues.put(FIELD_SOURCE, photo.getSource().name());
        contentValues.put(FIELD_ACCOUNT_ID, photo.getAccountId());
        contentValues.put(FIELD_CONTEXT, photo.getContext());
        contentValues.put(FIELD_ALBUM_ID, photo.getAlbumId());
        contentValues.put(FIELD_TIMESTAMP, DateUtil.toTimestamp(photo.getTimestamp()));
        contentValues.put(FIELD_PORTRAIT, photo.isPortrait());
        contentValues.put(FIELD_LATITUDE, photo.getLatitude());
        contentValues.put(FIELD_LONGITUDE, photo.getLongitude());
        contentValues.put(FIELD_LOCATION, photo.getLocation());
        try {
            // The uri column holds the JSON-encoded list of sources rather than one URI;
            // readPhotoSources decodes it. An encoding failure is rethrown unchecked through
            // Throwables.propagate, so nothing is inserted.
            contentValues.put(FIELD_URI, DatabaseUtil.encodeSources(photo.getSources()));
        } catch (JSONException e) {
            throw Throwables.propagate(e);
        }
        contentValues.put(FIELD_TYPE, photo.getType().name());
        contentValues.put(FIELD_WIDTH, photo.getSize().getWidth());
        contentValues.put(FIELD_HEIGHT, photo.getSize().getHeight());
        contentValues.put(FIELD_SORT, photo.getSortValue());
        contentValues.put(FIELD_TITLE, photo.getTitle());
        contentValues.put(FIELD_FILENAME, photo.getFilename());
        contentValues.put(FIELD_PHOTOGRAPHER, photo.getPhotographer());
        contentValues.put(FIELD_DESCRIPTION, photo.getDescription());
        contentValues.put(FIELD_VIEW_COUNT, photo.getViewCount());
        contentValues.put(FIELD_LAST_VIEW_TIMESTAMP, DateUtil.toTimestamp(photo.getLastViewTimestamp()));
        contentValues.put(FIELD_VISIBLE_IN_SCREENSAVER, photo.isVisibleInScreensaver());
        // EXIF is written as a JSON array of map entries rather than as an object, which is why
        // bind reads it back with a Set of Map.Entry type reference.
        contentValues.put(FIELD_EXIF, JsonUtil.write(photo.getExif().entrySet()));

        try {
            content.insert(uri, contentValues);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Removes only the row whose id matches exactly; other photos in the same album are untouched.
     */
    public void delete(final Photo photo) {
        final String[] args = { photo.getId() };
        try {
            content.delete(uri, FIELD_ID + " = ?", args);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Deletes in chunks of at most 500 album ids so each statement has a bounded number of
     * placeholders; 1200 ids become three deletes of 500, 500 and 200. An empty collection issues
     * no delete. A failure in a later chunk leaves earlier chunks already deleted.
     */
    public void deleteInAllAlbums(final Collection<String> albumIds) {
        try {
            for (final List<String> batch : Iterables.partition(albumIds, 500)) {
                final String where = FIELD_ALBUM_ID + " IN (" + DatabaseUtil.makePlaceholders(batch.size()) + ")";
                final String[] args = batch.toArray(new String[batch.size()]);

                content.delete(uri, where, args);
            }
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public Optional<Photo> findInAlbum(final Album album) {
        return findInAlbum(album.getId(), album.getSortMode());
    }

    /**
     * Photos take priority: videos are looked up only when the album has no row of type PHOTO, so
     * a mixed album always yields a photo.
     */
    public Optional<Photo> findInAlbum(final String albumId, final Photo.SortMode sortMode) {
        // First try find any photo.
        final Optional<Photo> photo = findInAlbum(albumId, sortMode, Photo.Type.PHOTO);
        if (photo.isPresent()) {
            return photo;
        }
        // If no photo found, try find any video.
        return findInAlbum(albumId, sortMode, Photo.Type.VIDEO);
    }

    /**
     * The row limit travels as a "limit" query parameter on the URI, not in the SQL. Sorting on
     * portrait ascending first puts landscape rows (stored as 0) ahead of portrait ones (1), and
     * the album's sort mode orders rows within each group.
     */
    private Optional<Photo> findInAlbum(final String albumId, final Photo.SortMode sortMode, final Photo.Type type) {
        final Uri readUri = uri.buildUpon().appendQueryParameter("limit", "1").build();
        final String[] args = {albumId, type.name()};
        final String sort = FIELD_PORTRAIT + " ASC, " + sortMode.getSort();

        try (final Cursor cursor = content.query(readUri, null, FIELD_ALBUM_ID + " = ? AND " + FIELD_TYPE + " = ?", args, sort)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        } catch (RemoteException e) {
            throw handleRemoteException(readUri, e);
        }
    }

    public Set<Photo> findByIdPrefix(final String idPrefix) {
        // Matches ids that start with the prefix followed by a colon: prefix "abc" matches "abc:1"
        // but not "abcd:1". Percent or underscore characters inside the prefix act as LIKE
        // wildcards.
        final String[] args = { idPrefix + ":%" };
        try (Cursor cursor = content.query(uri, null, FIELD_ID + " LIKE ?", args, null)) {
            return DatabaseUtil.readSet(cursor, toPhoto());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns every photo row with this album id, of any type, collected into a Set.
     */
    public Set<Photo> allInAlbum(final String albumId) {
        final String[] args = { albumId };

        try (Cursor cursor = content.query(uri, null, FIELD_ALBUM_ID + " = ?", args, null)) {
            return DatabaseUtil.readSet(cursor, toPhoto());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Counts only rows typed PHOTO or VIDEO; when the cursor yields no value the result falls back
     * to 0.
     */
    public int count() {
        final String[] columns = { "COUNT(1) AS num_photos" };
        final String where = FIELD_TYPE + " IN (?, ?)";
        final String[] args = {Photo.Type.PHOTO.name(), Photo.Type.VIDEO.name()};

        try (Cursor cursor = content.query(uri, columns, where, args, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns view count mapped to the number of photos with that count, limited to PHOTO rows of
     * one provider that were viewed at least once; grouping is requested through the "groupBy"
     * query parameter, and ascending order survives because getXYMap keeps cursor order.
     */
    public Map<Integer, Integer> getPhotoViewCounts(final PhotoProviderType provider) {
        final Uri readUri = uri.buildUpon().appendQueryParameter("groupBy", FIELD_VIEW_COUNT).build();
        final String[] projection = { FIELD_VIEW_COUNT, "COUNT(1) AS num_photos" };
        final String[] args = {Photo.Type.PHOTO.name(), provider.name()};

        final String selection = FIELD_TYPE + " = ? AND " + FIELD_PROVIDER + " = ? AND " + FIELD_VIEW_COUNT + " > 0";
        final String sort = FIELD_VIEW_COUNT + " ASC";

        try (Cursor cursor = content.query(readUri, projection, selection, args, sort)) {
            return getXYMap(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(readUri, e);
        }
    }

    /**
     * Turns a two-column result into an ordered map; a null cursor gives an empty map. Column 0 is
     * read as a float and rounded so strftime text such as "07" becomes the key 7. If two rows
     * share a key, the later row's count replaces the earlier one.
     */
    private Map<Integer, Integer> getXYMap(final Cursor cursor) {
        if (cursor == null) {
            return Collections.emptyMap();
        }

        final Map<Integer, Integer> out = Maps.newLinkedHashMap();
        while (cursor.moveToNext()) {
            // Rounding, not truncation: a value of 2.6 yields 3.
            final int x = Math.round(cursor.getFloat(0));
            final int y = cursor.getInt(1);
            out.put(x, y);
        }
        return out;
    }

    public Map<Integer, Integer> getPhotoViewCountsPerHour(final PhotoProviderType provider) {
        final Uri readUri = uri.buildUpon().appendQueryParameter("groupBy", "hour").build();
        // Stored timestamps are in milliseconds, so dividing by 1000 gives seconds for
        // 'unixepoch'; no 'localtime' modifier is applied, so hours are UTC. Example: 3600000 ms
        // gives 3600 s, hour "01", key 1.
        final String[] projection = { "strftime('%H', " + FIELD_LAST_VIEW_TIMESTAMP + " / 1000, 'unixepoch') AS hour", "COUNT(1) AS num_photos" };
        final String[] args = {Photo.Type.PHOTO.name(), provider.name()};

        // Only viewed photos count, because last_view_timestamp is meaningful only after at least
        // one view.
        final String selection = FIELD_TYPE + " = ? AND " + FIELD_PROVIDER + " = ? AND " + FIELD_VIEW_COUNT + " > 0";
        final String sort = "hour ASC";

        try (Cursor cursor = content.query(readUri, projection, selection, args, sort)) {
            return getXYMap(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(readUri, e);
        }
    }

    /**
     * Keys run 0 to 23, the UTC hour in which each photo was taken.
     */
    public Map<Integer, Integer> getPhotoCountsTakenPerHour(final PhotoProviderType provider) {
        return getPhotoCountsTakenPerTimeBlock(provider, "%H");
    }

    /**
     * Keys run 1 to 12, the month in which each photo was taken.
     */
    public Map<Integer, Integer> getPhotoCountsTakenPerMonth(final PhotoProviderType provider) {
        return getPhotoCountsTakenPerTimeBlock(provider, "%m");
    }

    /**
     * Keys are four-digit years; the map lists only years that have photos.
     */
    public Map<Integer, Integer> getPhotoCountsTakenPerYear(final PhotoProviderType provider) {
        return getPhotoCountsTakenPerTimeBlock(provider, "%Y");
    }

    /**
     * Groups all rows of one provider, of every type, by a strftime pattern applied to the capture
     * timestamp. The pattern is concatenated into the SQL text, so callers pass only fixed format
     * strings. The column is aliased as x so that the "groupBy" parameter and the sort can refer
     * to it. Example: "%m" turns a March timestamp into "03", which getXYMap keys as 3.
     */
    private Map<Integer, Integer> getPhotoCountsTakenPerTimeBlock(final PhotoProviderType provider, final String timeFormat) {
        final Uri readUri = uri.buildUpon().appendQueryParameter("groupBy", "x").build();
        final String[] projection = { "strftime('"+timeFormat+"', " + FIELD_TIMESTAMP + " / 1000, 'unixepoch') AS x", "COUNT(1) AS num_photos" };
        final String[] args = {provider.name()};

        final String selection = FIELD_PROVIDER + " = ?";
        final String sort = "x ASC";

        try (Cursor cursor = content.query(readUri, projection, selection, args, sort)) {
            return getXYMap(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(readUri, e);
        }
    }

    /**
     * Counts rows of every type for one provider, with 0 when nothing is returned.
     */
    public int countAllByProvider(final PhotoProviderType provider) {
        final String[] columns = { "COUNT(1) AS num_photos" };
        final String[] where = { provider.name() };

        try (Cursor cursor = content.query(uri, columns, FIELD_PROVIDER + " = ?", where, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * All filtering is done by the provider behind countPhotoUri; this method only passes
     * gallery=false and the given time as time_from.
     */
    public int countAllForScreensaverFromDate(final long t) {
        final Uri readUri = countPhotoUri.buildUpon()
                .appendQueryParameter("gallery", Boolean.toString(false))
                .appendQueryParameter("time_from", Long.toString(t))
                .build();
        try (Cursor cursor = content.query(readUri, null, null, null, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(readUri, e);
        }
    }

    /**
     * No RemoteException handler is needed here because getRandomPhotosCursor already converts it;
     * try-with-resources closes the cursor once the single row is mapped. A time_from of 0 is
     * passed.
     */
    public Optional<Photo> findRandomPhoto(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, 1, includeVideos, Optional.<Integer>absent(), Optional.<String>absent(), 0)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        }
    }

    /**
     * Same as findRandomPhoto, with the year sent as an extra "year" query parameter.
     */
    public Optional<Photo> findRandomPhotoInYear(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos, final int year) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, 1, includeVideos, Optional.of(year), Optional.<String>absent(), 0)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        }
    }

    /**
     * Returns up to limit random rows from the given year, in the order the provider returns them.
     */
    public List<Photo> findRandomPhotosInYear(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos, final int year, final int limit) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, limit, includeVideos, Optional.of(year), Optional.<String>absent(), 0)) {
            return DatabaseUtil.readList(cursor, toPhoto());
        }
    }

    /**
     * The search term is sent unmodified as "search_term"; how it is matched is decided by the
     * provider.
     */
    public Optional<Photo> findRandomPhotoWithSearchTerm(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos, final String searchTerm) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, 1, includeVideos, Optional.<Integer>absent(), Optional.of(searchTerm), 0)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        }
    }

    public List<Photo> findRandomPhotosWithSearchTerm(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos, final String searchTerm, final int limit) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, limit, includeVideos, Optional.<Integer>absent(), Optional.of(searchTerm), 0)) {
            return DatabaseUtil.readList(cursor, toPhoto());
        }
    }

    /**
     * timeAgoMillis is sent unchanged as the time_from parameter; no arithmetic on it happens
     * here.
     */
    public Optional<Photo> findRandomRecentPhoto(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos, final long timeAgoMillis) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, 1, includeVideos, Optional.<Integer>absent(), Optional.<String>absent(), timeAgoMillis)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        }
    }

    /**
     * List form of findRandomRecentPhoto with a caller-chosen limit.
     */
    public List<Photo> findRandomRecentPhotos(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final Optional<Boolean> includeVideos, final long timeAgoMillis, final int limit) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, limit, includeVideos, Optional.<Integer>absent(), Optional.<String>absent(), timeAgoMillis)) {
            return DatabaseUtil.readList(cursor, toPhoto());
        }
    }

    /**
     * Returns up to count random rows with no year, search or time restriction beyond time_from 0.
     */
    public List<Photo> findRandomPhotos(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final int count, final Optional<Boolean> includeVideos) {
        try (Cursor cursor = getRandomPhotosCursor(sessionStartTime, account, context, gallery, count, includeVideos, Optional.<Integer>absent(), Optional.<String>absent(), 0)) {
            return DatabaseUtil.readList(cursor, toPhoto());
        }
    }

    /**
     * Encodes every filter as a query parameter on randomPhotoUri: session start, gallery, limit
     * and time_from are always sent, while the optional filters are appended only when present or
     * non-null. The returned cursor belongs to the caller, and every caller in this class closes
     * it with try-with-resources.
     */
    private Cursor getRandomPhotosCursor(final long sessionStartTime, final Account<?> account, final String context, final boolean gallery, final int limit, final Optional<Boolean> includeVideos, final Optional<Integer> year, final Optional<String> searchTerm, final long fromTimestamp) {
        final Uri.Builder uriBuilder = randomPhotoUri.buildUpon()
                .appendQueryParameter("sessionStartTime", Long.toString(sessionStartTime))
                .appendQueryParameter("gallery", Boolean.toString(gallery))
                .appendQueryParameter("limit", Integer.toString(limit))
                .appendQueryParameter("time_from", Long.toString(fromTimestamp));

        // An absent Optional leaves the override parameter out entirely, which differs from
        // sending false.
        if (includeVideos.isPresent()) {
            uriBuilder.appendQueryParameter("include_videos_override", Boolean.toString(includeVideos.get()));
        }
        if (year.isPresent()) {
            uriBuilder.appendQueryParameter("year", String.valueOf(year.get()));
        }
        if (searchTerm.isPresent()) {
            uriBuilder.appendQueryParameter("search_term", searchTerm.get());
        }
        // The account is identified to the provider through Account.GET_ID under the "provider"
        // parameter name; a null account adds no restriction parameter.
        if (account != null) {
            uriBuilder.appendQueryParameter("provider", Account.GET_ID.apply(account));
        }
        if (context != null) {
            uriBuilder.appendQueryParameter("context", context);
        }

        final Uri readUri = uriBuilder.build();
        try {
            return content.query(readUri, null, null, null, null);
        } catch (RemoteException e) {
            throw handleRemoteException(readUri, e);
        }
    }

    /**
     * Counts rows of every type in one album, with 0 when the cursor yields nothing.
     */
    public int countInAlbum(final String albumId) {
        final String[] columns = { "COUNT(1) AS num_photos" };
        final String[] where = { albumId };

        try (Cursor cursor = content.query(uri, columns, FIELD_ALBUM_ID + " = ?", where, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns a live cursor that the caller must close; a null result from the provider is
     * replaced by an empty cursor. Types are joined from their toString values into a literal IN
     * list, e.g. PHOTO and VIDEO give " AND type IN ('PHOTO','VIDEO')"; an empty collection adds
     * no type filter, so every type is listed.
     */
    public Cursor browseInAlbum(final String albumId, final Photo.SortMode sortMode, final Collection<Photo.Type> types) {
        final String[] selectionArgs = { albumId };

        String typeFilter = "";
        if (!types.isEmpty()) {
            typeFilter = " AND " + FIELD_TYPE + " IN ('" + Joiner.on("','").join(types) + "')";
        }

        try {
            return DatabaseUtil.emptyIfNull(content.query(uri, null, FIELD_ALBUM_ID + " = ?" + typeFilter, selectionArgs, sortMode.getSort()));
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * An empty id list returns an empty cursor without any query. Ids are queried in chunks of 500
     * and the cursors are concatenated by MergeCursor, so rows are sorted newest first only within
     * each chunk: 700 ids give 500 sorted rows followed by 200 sorted rows. Closing the merged
     * cursor is the caller's job.
     */
    public Cursor browseById(final List<String> photoIds) {
        if (photoIds.isEmpty()) {
            return DatabaseUtil.emptyCursor();
        }

        final List<List<String>> batches = Lists.partition(photoIds, 500);

        final Cursor[] cursors = new Cursor[batches.size()];

        try {
            for (int i = 0; i < batches.size(); i++) {
                final List<String> batch = batches.get(i);
                final String where = FIELD_ID + " IN (" + DatabaseUtil.makePlaceholders(batch.size()) + ")";
                final String[] args = batch.toArray(new String[batch.size()]);
                final String sort = Photo.SortMode.TIMESTAMP_DESC.getSort();

                cursors[i] = content.query(uri, null, where, args, sort);
            }
            return new MergeCursor(cursors);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Id lookup by exact match; an absent Optional means no row has this id.
     */
    public Optional<Photo> findById(final String id) {
        final String[] args = { id };
        try (Cursor cursor = content.query(uri, null, FIELD_ID + " = ?", args, null)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns only ids and timestamps, matching the two columns toPhotoTimestamp reads. The
     * description must contain the text anywhere; rows whose context is NULL are excluded too,
     * since "<> ?" is never true for NULL in SQL.
     */
    public Collection<PhotoTimestamp> findIdByDescriptionLikeAndContextNot(final String description, final PhotoProviderType provider, final String excludedContext) {
        final String[] projection = { FIELD_ID, FIELD_TIMESTAMP };
        final String[] args = { "%" + description + "%", provider.name(), excludedContext };
        final String where = FIELD_DESCRIPTION + " LIKE ? AND " + FIELD_PROVIDER + " = ? AND " + FIELD_CONTEXT + " <> ?";

        try (Cursor cursor = content.query(uri, projection, where, args, null)) {
            return DatabaseUtil.readList(cursor, toPhotoTimestamp());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public Cursor findLike(final String query, final PhotoProviderType provider) {
        final String[] args = { "%" + query + "%", "%" + query + "%", "%" + query + "%", "%" + query + "%", provider.name() };
        // The parentheses keep the provider condition applied to all four LIKE alternatives;
        // without them a title match from any provider would pass. The same "%query%" pattern is
        // bound once per placeholder.
        final String where = "(" + FIELD_FILENAME + " LIKE ? OR " + FIELD_TITLE + " LIKE ? OR " + FIELD_PHOTOGRAPHER + " LIKE ? OR " + FIELD_DESCRIPTION + " LIKE ?) " +
                "AND " + FIELD_PROVIDER + " = ? ";
        final String sort = Photo.SortMode.TIMESTAMP_DESC.getSort();

        try {
            return DatabaseUtil.emptyIfNull(content.query(uri, null, where, args, sort));
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Writes only the two view-tracking columns for the row with this id; the other columns stay
     * as stored.
     */
    public void updateViewCountAndLastViewTimestamp(final Photo photo) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_VIEW_COUNT, photo.getViewCount());
        contentValues.put(FIELD_LAST_VIEW_TIMESTAMP, DateUtil.toTimestamp(photo.getLastViewTimestamp()));
        try {
            content.update(uri, contentValues, FIELD_ID + " = ?", new String[] {photo.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Writes only the screensaver visibility flag for the row with this id.
     */
    public void updateVisibility(final Photo photo) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_VISIBLE_IN_SCREENSAVER, photo.isVisibleInScreensaver());
        try {
            content.update(uri, contentValues, FIELD_ID + " = ?", new String[] {photo.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Hidden rows are those whose boolean flag was stored as 0; the count falls back to 0 when
     * nothing is returned.
     */
    public int countHidden() {
        final String[] columns = { "COUNT(1) AS num_photos" };
        final String where = FIELD_VISIBLE_IN_SCREENSAVER + " = 0";

        try (Cursor cursor = content.query(uri, columns, where, null, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns hidden rows in the default sort order as a caller-owned cursor, never null thanks to
     * emptyIfNull.
     */
    public Cursor browseHidden() {
        final String where = FIELD_VISIBLE_IN_SCREENSAVER + " = 0";

        try {
            return DatabaseUtil.emptyIfNull(content.query(uri, null, where, null, Photo.DEFAULT_SORT_MODE.getSort()));
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public Collection<Photo> findInAlbumBeforeDate(final String albumId, final Date beforeDate) {
        // The cutoff is bound as the millisecond timestamp text, and the comparison is strict, so
        // a photo taken exactly at beforeDate is not returned.
        final String[] args = { albumId, String.valueOf(DateUtil.toTimestamp(beforeDate)) };

        try (Cursor cursor = content.query(uri, null, FIELD_ALBUM_ID + " = ? AND " + FIELD_TIMESTAMP + " < ?", args, null)) {
            return DatabaseUtil.readSet(cursor, toPhoto());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Builds a mapper needing only the id and timestamp columns; bindColumns resolves their
     * indexes once per cursor and bind then uses them for each row.
     */
    private static CursorMapper toPhotoTimestamp() {
        return new CursorMapper() {

            private int id;
            private int timestamp;

            @Override
            protected void bindColumns(final Cursor cursor) {
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                timestamp = cursor.getColumnIndexOrThrow(FIELD_TIMESTAMP);

            }

            @Override
            protected PhotoTimestamp bind(final Cursor cursor) {
                return new PhotoTimestamp(cursor.getString(id), DatabaseUtil.readDate(cursor, timestamp));
            }
        };
    }

    /**
     * A new mapper is created on each call so its cached column indexes belong to one cursor.
     * bindColumns requires all 24 columns, so only queries with a null projection (all columns)
     * can use it.
     */
    public static TypedCursorMapper<Photo> toPhoto() {
        return new TypedCursorMapper<Photo>() {

            private int id;
            private int provider;
            private int source;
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
            private int title;
            private int photographer;
            private int filename;
            private int viewCount;
            private int lastViewTimestamp;
            private int uri;
            private int visibleInScreensaver;
            private int exif;

            @Override
            protected void bindColumns(final Cursor cursor) {
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                source = cursor.getColumnIndexOrThrow(FIELD_SOURCE);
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

            @Override
            protected Photo bind(final Cursor cursor) {
                // A NULL or missing EXIF value becomes an empty set; entries are copied into a
                // map, and for a repeated key the later entry wins.
                final Set<Map.Entry<Integer,String>> readExif = DatabaseUtil.readJson(cursor, exif, new TypeReference<Set<Map.Entry<Integer, String>>>() {});
                final Set<Map.Entry<Integer,String>> savedExif = readExif == null ? Collections.<Map.Entry<Integer, String>>emptySet() : readExif;
                final Map<Integer, String> exifMap = Maps.newHashMap();
                for (Map.Entry<Integer, String> entry : savedExif) {
                    exifMap.put(entry.getKey(), entry.getValue());
                }

                // readEnum receives null as its last argument for provider and source but
                // Photo.Type.PHOTO for type; width and height are combined into one Size, and
                // dates are read back from numeric timestamps.
                final Photo out = new Photo(cursor.getString(id),
                        DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                        DatabaseUtil.readEnum(cursor, source, SourceType.class, null),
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
                        exifMap);
                // Sources are added after construction because they come from decoding the uri
                // column rather than from a plain column value.
                for (final Source source : readPhotoSources(cursor, uri, width, height)) {
                    out.addSource(source);
                }
                return out;
            }
        };
    }

    /**
     * Decodes the uri column as the JSON source list written by save. If that fails, the column is
     * treated as one plain URI and becomes a single PHOTO source sized from the row's width and
     * height; if building it throws IllegalArgumentException, the photo gets no sources at all.
     */
    private static Iterable<Source> readPhotoSources(final Cursor cursor, final int uriColumn, final int widthColumn, final int heightColumn) {
        final String src = cursor.getString(uriColumn);

        try {
            return DatabaseUtil.decodeSources(src);
        } catch (JSONException e) {
            // Fall back to reading the column as a single plain URI
            try {
                final int width = cursor.getInt(widthColumn);
                final int height = cursor.getInt(heightColumn);
                return Collections.singleton(new Source(new Size(width, height), Photo.Type.PHOTO, Uri.parse(src)));
            } catch (IllegalArgumentException ignore) {
            }
            return Collections.emptyList();
        }
    }

}

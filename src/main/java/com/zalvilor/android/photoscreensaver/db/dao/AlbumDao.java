/*
 * Stores and reads album rows through a content provider at the ContentPath.ALBUM URI. Album
 * objects become ContentValues on the way in and are rebuilt by the toAlbum mapper on the way out.
 * Methods that return a list, set, count or Optional open a cursor, map it with DatabaseUtil and
 * close it in try-with-resources. Methods that return a Cursor hand it over open, and the caller
 * must close it. Every provider call turns a RemoteException into an unchecked throw through
 * handleRemoteException, and filters are built from the shared column and condition constants
 * below.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.ConditionBuilder;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.contentprovider.ContentPath;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.db.entities.Source;
import com.zalvilor.android.photoscreensaver.db.entities.YearGroup;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.api.client.repackaged.com.google.common.base.Throwables;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(AlbumDao.class);

    /**
     * Column names of the album table; save, the update methods and both mappers must use the same
     * names, since getColumnIndexOrThrow fails on any name the cursor lacks.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_PARENT_ID = "parent_id";
    private static final String FIELD_PROVIDER = "provider";
    private static final String FIELD_SOURCE = "source";
    private static final String FIELD_ACCOUNT_ID = "account_id";
    private static final String FIELD_CONTEXT = "context";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_NUM_PHOTOS = "num_photos";
    private static final String FIELD_NUM_ALBUMS = "num_albums";
    private static final String FIELD_PUBLISHED = "published";
    private static final String FIELD_UPDATED = "updated";
    private static final String FIELD_THUMBNAIL = "thumbnail";
    private static final String FIELD_SORT = "sort";
    private static final String FIELD_SORT_VALUE = "sort_value";
    private static final String FIELD_VISIBLE_IN_GALLERY = "visible_in_gallery";
    private static final String FIELD_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver";
    private static final String FIELD_VERSION = "version";
    private static final String FIELD_RECOMMENDABLE = "recommendable";

    /**
     * WHERE fragments whose ? placeholders take their values from the selection-argument array in
     * order; the two visibility fragments compare with the literal 1 and need no argument.
     */
    private static final String CONDITION_ID_IS = "id = ?";
    private static final String CONDITION_PARENT_ID_IS = "parent_id = ?";
    private static final String CONDITION_PROVIDER_IS = "provider = ?";
    private static final String CONDITION_ACCOUNT_ID_IS = "account_id = ?";
    private static final String CONDITION_VISIBLE_IN_GALLERY = "visible_in_gallery = 1";
    private static final String CONDITION_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver = 1";
    /**
     * Integer division by 1000 turns the millisecond timestamp in published into Unix seconds, and
     * strftime formats its UTC year as a four-digit string, so the bound argument must be the same
     * kind of string that String.valueOf(year) produces in browseByYear.
     */
    private static final String CONDITION_PUBLISHED_YEAR_IS = "strftime('%Y', " + FIELD_PUBLISHED + "/1000, 'unixepoch') = ?";

    private static final String AND = " AND ";

    /**
     * Alias given to every COUNT(1) column and to the per-year count in getYearsForGallery;
     * toAlbumYear reads the count back under this name.
     */
    private static final String ALIAS_NUM_ALBUMS = "num_albums_alias";
    /**
     * The same year expression as CONDITION_PUBLISHED_YEAR_IS without the comparison, selected
     * under ALIAS_YEAR so the groupBy parameter and ORDER BY can refer to it by that alias.
     */
    private static final String PUBLISHED_YEAR = "strftime('%Y', " + FIELD_PUBLISHED + "/1000, 'unixepoch')";
    private static final String ALIAS_YEAR = "year_alias";

    /**
     * Hands the album content path and this class's logger to AbstractDao, which supplies the
     * content and uri members that every method here uses.
     */
    public AlbumDao(final Context context) {
        super(context, ContentPath.ALBUM, LOG);
    }

    /**
     * Inserts one row holding every column of the album. The thumbnail Source is stored as the
     * JSON that DatabaseUtil.encodeSources makes from a one-element collection, or as null when
     * the album has none; readThumbnailSources reverses this when reading.
     */
    public void save(final Album album) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_ID, album.getId());
        values.put(FIELD_PARENT_ID, album.getParentId());
        values.put(FIELD_PROVIDER, album.getProvider().name());
        values.put(FIELD_SOURCE, album.getSource().name());
        values.put(FIELD_ACCOUNT_ID, album.getAccountId());
        values.put(FIELD_CONTEXT, album.getContext());
        values.put(FIELD_TITLE, album.getTitle());
        values.put(FIELD_NUM_PHOTOS, album.getNumPhotos());
        values.put(FIELD_NUM_ALBUMS, album.getNumAlbums());
        values.put(FIELD_PUBLISHED, DateUtil.toTimestamp(album.getPublished()));
        values.put(FIELD_UPDATED, DateUtil.toTimestamp(album.getUpdated()));
        try {
            final Source thumb = album.getThumbnail();
            values.put(FIELD_THUMBNAIL, thumb == null ? null : DatabaseUtil.encodeSources(Collections.singleton(thumb)));
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and the insert below never
            // runs with a half-built set of values.
            throw Throwables.propagate(e);
        }
        // Enums are stored by their constant name, so renaming a sort mode, provider or source
        // constant changes what is written while older rows keep the old name.
        values.put(FIELD_SORT, album.getSortMode().name());
        values.put(FIELD_SORT_VALUE, album.getSortValue());
        values.put(FIELD_VISIBLE_IN_GALLERY, album.isVisibleInGallery());
        values.put(FIELD_VISIBLE_IN_SCREENSAVER, album.isVisibleInScreensaver());
        values.put(FIELD_VERSION, album.getVersion());
        values.put(FIELD_RECOMMENDABLE, album.isRecommendable());
        try {
            content.insert(uri, values);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Deletes albums by id in batches of at most 500, one IN clause per batch, which bounds the
     * number of bound arguments per statement. For example, 1200 ids give three calls with 500,
     * 500 and 200 placeholders, and an empty collection makes no call. The batches are separate
     * calls, so a failure partway leaves the earlier batches deleted.
     */
    public void deleteAll(final Collection<String> ids) {
        try {
            for (final List<String> idBatch : Iterables.partition(ids, 500)) {
                content.delete(uri, FIELD_ID + " IN (" + DatabaseUtil.makePlaceholders(idBatch.size()) + ")", idBatch.toArray(new String[idBatch.size()]));
            }
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns every album of one account, using a null projection because toAlbum requires each
     * album column to be present.
     */
    public Collection<Album> all(final Account<?> account) {
        try (
                final Cursor cursor = content.query(uri, null, CONDITION_ACCOUNT_ID_IS, new String[]{account.getId()}, null)
        ) {
            return DatabaseUtil.readList(cursor, toAlbum());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Adds distinct=1 to the URI for the provider to read and projects only the context column;
     * collecting into a Set also collapses any repeated contexts.
     */
    public Set<String> getAllContexts(final Account<?> account) {
        final Uri queryUri = uri.buildUpon().appendQueryParameter("distinct", "1").build();
        try (
            final Cursor cursor = content.query(queryUri, new String[]{ FIELD_CONTEXT }, CONDITION_ACCOUNT_ID_IS, new String[]{account.getId()}, null)
        ) {
            return DatabaseUtil.readSet(cursor, DatabaseUtil.toStringValue());
        } catch (RemoteException e) {
            throw handleRemoteException(queryUri, e);
        }
    }

    /**
     * Overload that passes -1 as the limit, which means no limit parameter is added.
     */
    public <T extends Account.Data> Cursor browseByAccount(
            final Album.SortMode sortMode,
            final Collection<Account<T>> accounts,
            final Collection<String> contexts,
            final boolean includeEmpty,
            final boolean showGroups,
            final boolean forGallery,
            final boolean forScreensaver) {
        return browseByAccount(sortMode, accounts, contexts, includeEmpty, showGroups, forGallery, forScreensaver, -1);
    }

    /**
     * Builds a WHERE clause from the filters and returns an open, sorted cursor of full album
     * rows. An empty accounts or contexts collection adds no filter for that column, so it matches
     * all rows, not none. includeEmpty and showGroups widen the result when true, while forGallery
     * and forScreensaver narrow it when true. For example, two accounts, no contexts, includeEmpty
     * false, showGroups true and both visibility flags false give account_id IN (?,?) and
     * num_photos > 0, with the two account ids as arguments.
     */
    public <T extends Account.Data> Cursor browseByAccount(
            final Album.SortMode sortMode,
            final Collection<Account<T>> accounts,
            final Collection<String> contexts,
            final boolean includeEmpty,
            final boolean showGroups,
            final boolean forGallery,
            final boolean forScreensaver,
            final int limit) {
        // A limit of -1 keeps the plain URI; any other value, including 0, is sent as a limit
        // query parameter.
        final Uri queryUri = (limit == -1 ? uri : uri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build());
        // A null sortMode falls back to Album.DEFAULT_SORT_MODE, whose sort string becomes the
        // ORDER BY.
        final String sort = Optional.fromNullable(sortMode).or(Album.DEFAULT_SORT_MODE).getSort();

        final ConditionBuilder condition = new ConditionBuilder();
        if (!accounts.isEmpty()) {
            // One placeholder per account, with Account.GET_ID supplying the matching argument
            // values in the same iteration order.
            condition.add(FIELD_ACCOUNT_ID + " IN (" + DatabaseUtil.makePlaceholders(accounts.size()) + ")", Collections2.transform(accounts, Account.GET_ID));
        }
        if (!contexts.isEmpty()) {
            condition.add(FIELD_CONTEXT + " IN (" + DatabaseUtil.makePlaceholders(contexts.size()) + ")", contexts);
        }
        if (!includeEmpty) {
            condition.add(FIELD_NUM_PHOTOS + " > 0");
        }
        if (!showGroups) {
            // Keeps only albums with no parent, so albums nested under another album are left out.
            condition.add(FIELD_PARENT_ID + " IS NULL");
        }
        if (forGallery) {
            condition.add(CONDITION_VISIBLE_IN_GALLERY);
        }
        if (forScreensaver) {
            condition.add(CONDITION_VISIBLE_IN_SCREENSAVER);
        }
        try {
            final Cursor cursor = content.query(queryUri, null, condition.where(), condition.args(), sort);
            return DatabaseUtil.emptyIfNull(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(queryUri, e);
        }
    }

    /**
     * COUNT(1) yields a single row with one integer column; or(0) supplies 0 if readSingle
     * produces no value.
     */
    public int count() {
        try (
            final Cursor cursor = content.query(uri, new String[]{ "COUNT(1) AS " + ALIAS_NUM_ALBUMS }, null, null, null)
        ) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * The same count, restricted to a single account id.
     */
    public int countByAccount(final Account<?> account) {
        try (
            final Cursor cursor = content.query(uri, new String[]{ "COUNT(1) AS " + ALIAS_NUM_ALBUMS }, CONDITION_ACCOUNT_ID_IS, new String[]{ account.getId() }, null)
        ) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Compares against the provider enum's name, matching how save stores it.
     */
    public int countByProvider(final PhotoProviderType providerType) {
        try (
            final Cursor cursor = content.query(uri, new String[]{ "COUNT(1) AS " + ALIAS_NUM_ALBUMS }, CONDITION_PROVIDER_IS, new String[]{ providerType.name() }, null)
        ) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Joins the two conditions with AND; only the account id is a bound argument, while the
     * visibility test is literal.
     */
    public int countByAccountInGallery(final Account<?> account) {
        try (
            final Cursor cursor = content.query(uri, new String[]{ "COUNT(1) AS " + ALIAS_NUM_ALBUMS }, CONDITION_ACCOUNT_ID_IS + AND + CONDITION_VISIBLE_IN_GALLERY, new String[]{ account.getId() }, null)
        ) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Screensaver counterpart of countByAccountInGallery, counting the account's albums with
     * visible_in_screensaver = 1.
     */
    public int countByAccountInScreensaver(final Account<?> account) {
        try (
            final Cursor cursor = content.query(uri, new String[]{ "COUNT(1) AS " + ALIAS_NUM_ALBUMS }, CONDITION_ACCOUNT_ID_IS + AND + CONDITION_VISIBLE_IN_SCREENSAVER, new String[]{ account.getId() }, null)
        ) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Full-row lookup by id so toAlbum finds all its columns; an absent Optional means no row
     * matched.
     */
    public Optional<Album> findById(final String id) {
        try (
            final Cursor cursor =  content.query(uri, null, CONDITION_ID_IS, new String[]{id}, null)
        ) {
            return DatabaseUtil.readSingle(cursor, toAlbum());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Substring match on the title within one provider, newest published first: a name of sea
     * becomes the argument %sea%. Any % or _ inside name is not escaped and acts as a LIKE
     * wildcard. The returned cursor stays open for the caller to close.
     */
    public Cursor findLike(final String name, final PhotoProviderType providerType) {
        final String condition = FIELD_TITLE + " LIKE ? AND " + CONDITION_PROVIDER_IS;
        final String[] args = new String[]{"%" + name + "%", providerType.name()};
        try {
            final Cursor cursor = content.query(uri, null, condition, args, Album.SortMode.PUBLISHED_DESC.getSort());
            return DatabaseUtil.emptyIfNull(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Lists the publication years of screensaver-visible albums, newest first, grouping by year
     * through a groupBy parameter on the URI. The published > 0 test drops rows whose date is 0 or
     * null. Years are four-digit strings, so descending string order matches numeric order.
     */
    public List<String> getAllYearsAvailableForScreensaver() {
        final Uri queryUri = uri.buildUpon().appendQueryParameter("groupBy", ALIAS_YEAR).build();
        final String[] columns = new String[]{ PUBLISHED_YEAR + " AS " + ALIAS_YEAR };
        final String condition = CONDITION_VISIBLE_IN_SCREENSAVER + AND + FIELD_PUBLISHED + " > 0";
        try (
            final Cursor cursor = content.query(queryUri, columns, condition, null, ALIAS_YEAR + " DESC")
        ) {
            return DatabaseUtil.readList(cursor, DatabaseUtil.toStringValue());
        } catch (RemoteException e) {
            throw handleRemoteException(queryUri, e);
        }
    }

    /**
     * Returns an open cursor with one row per publication year of gallery-visible albums: the
     * year, that year's album count, a thumbnail and an id, under the column names toAlbumYear
     * expects. Thumbnail and id are not aggregated, so SQLite takes them from some row of the
     * group rather than a chosen album. The caller must close the cursor.
     */
    public Cursor getYearsForGallery() {
        final Uri queryUri = uri.buildUpon().appendQueryParameter("groupBy", ALIAS_YEAR).build();
        final String[] columns = new String[]{ PUBLISHED_YEAR + " AS " + ALIAS_YEAR, "count(1) AS " + ALIAS_NUM_ALBUMS, FIELD_THUMBNAIL, FIELD_ID };
        final String condition = CONDITION_VISIBLE_IN_GALLERY + AND + FIELD_PUBLISHED + " > 0";
        try {
            final Cursor cursor = content.query(queryUri, columns, condition, null, ALIAS_YEAR + " DESC");
            return cursor;
        } catch (RemoteException e) {
            throw handleRemoteException(queryUri, e);
        }
    }

    /**
     * Rewrites only the published column of the row with the album's id; the update methods below
     * follow the same pattern for their own columns and leave the rest of the row as it is.
     */
    public void updatePublished(final Album album) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_PUBLISHED, DateUtil.toTimestamp(album.getPublished()));

        try {
            content.update(uri, values, CONDITION_ID_IS, new String[]{album.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public void updateNumPhotos(final Album album) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_NUM_PHOTOS, album.getNumPhotos());
        try {
            content.update(uri, values, CONDITION_ID_IS, new String[]{album.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public void updateNumAlbums(final Album album) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_NUM_ALBUMS, album.getNumAlbums());
        try {
            content.update(uri, values, CONDITION_ID_IS, new String[]{album.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Encodes the thumbnail exactly as save does, so readThumbnailSources decodes values from both
     * paths the same way.
     */
    public void updateThumbnail(final Album album) {
        final ContentValues values = new ContentValues();
        try {
            final Source thumb = album.getThumbnail();
            values.put(FIELD_THUMBNAIL, thumb == null ? null : DatabaseUtil.encodeSources(Collections.singleton(thumb)));
        } catch (JSONException e) {
            throw Throwables.propagate(e);
        }
        try {
            content.update(uri, values, CONDITION_ID_IS, new String[]{album.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Writes both visibility flags together, taking them as the album object currently holds them.
     */
    public void updateVisibility(final Album album) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_VISIBLE_IN_GALLERY, album.isVisibleInGallery());
        values.put(FIELD_VISIBLE_IN_SCREENSAVER, album.isVisibleInScreensaver());
        try {
            content.update(uri, values, CONDITION_ID_IS, new String[]{album.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public void updateRecommendable(final Album album) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_RECOMMENDABLE, album.isRecommendable());
        try {
            content.update(uri, values, CONDITION_ID_IS, new String[]{album.getId()});
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Lists the gallery-visible children of one album. getSort is called on sort directly, so
     * unlike browseByAccount there is no fallback when it is null.
     */
    public Cursor browseInAlbum(final String parentId, final Album.SortMode sort) {
        final String conditions = CONDITION_PARENT_ID_IS + AND + CONDITION_VISIBLE_IN_GALLERY;
        final String[] params = new String[]{ parentId };
        try {
            final Cursor cursor = content.query(uri, null, conditions, params, sort.getSort());
            return DatabaseUtil.emptyIfNull(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Matches gallery-visible albums whose published timestamp falls in the given UTC year. The
     * argument is compared as text against a four-digit strftime result, so year must be given as
     * a full four-digit value.
     */
    public Cursor browseByYear(final int year, final Album.SortMode sort) {
        final String condition = CONDITION_PUBLISHED_YEAR_IS + AND + CONDITION_VISIBLE_IN_GALLERY;
        final String[] args = new String[]{ String.valueOf(year) };
        try {
            final Cursor cursor = content.query(uri, null, condition, args, sort.getSort());
            return DatabaseUtil.emptyIfNull(cursor);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Returns a fresh mapper on each call, so the column indexes it caches belong to a single
     * cursor. bindColumns looks up each column by name with getColumnIndexOrThrow, which throws
     * IllegalArgumentException if the cursor lacks it. bind then reads the current row through
     * those cached indexes, so it relies on bindColumns having run first on the same cursor.
     */
    public static TypedCursorMapper<Album> toAlbum() {
        return new TypedCursorMapper<Album>() {

            private int id;
            private int parentId;
            private int provider;
            private int source;
            private int accountId;
            private int context;
            private int title;
            private int numPhotos;
            private int numAlbums;
            private int published;
            private int updated;
            private int thumbnail;
            private int sortMode;
            private int sortValue;
            private int visibleInGallery;
            private int visibleInScreensaver;
            private int version;
            private int recommendable;

            @Override
            protected void bindColumns(final Cursor cursor) {
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                parentId = cursor.getColumnIndexOrThrow(FIELD_PARENT_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                source = cursor.getColumnIndexOrThrow(FIELD_SOURCE);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                context = cursor.getColumnIndexOrThrow(FIELD_CONTEXT);
                title = cursor.getColumnIndexOrThrow(FIELD_TITLE);
                numPhotos = cursor.getColumnIndexOrThrow(FIELD_NUM_PHOTOS);
                numAlbums = cursor.getColumnIndexOrThrow(FIELD_NUM_ALBUMS);
                published = cursor.getColumnIndexOrThrow(FIELD_PUBLISHED);
                updated = cursor.getColumnIndexOrThrow(FIELD_UPDATED);
                thumbnail = cursor.getColumnIndexOrThrow(FIELD_THUMBNAIL);
                sortMode = cursor.getColumnIndexOrThrow(FIELD_SORT);
                sortValue = cursor.getColumnIndexOrThrow(FIELD_SORT_VALUE);
                visibleInGallery = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_GALLERY);
                visibleInScreensaver = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_SCREENSAVER);
                version = cursor.getColumnIndexOrThrow(FIELD_VERSION);
                recommendable = cursor.getColumnIndexOrThrow(FIELD_RECOMMENDABLE);
            }

            // Provider and source pass null, and the sort mode passes Photo.DEFAULT_SORT_MODE, as
            // the default to readEnum. The thumbnail is the first decoded source, or null when
            // there is none.
            @Override
            protected Album bind(final Cursor cursor) {
                return new Album(
                        cursor.getString(id),
                        cursor.getString(parentId),
                        DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                        DatabaseUtil.readEnum(cursor, source, SourceType.class, null),
                        cursor.getString(accountId),
                        cursor.getString(context),
                        cursor.getString(title),
                        cursor.getInt(numPhotos),
                        cursor.getInt(numAlbums),
                        DatabaseUtil.readDate(cursor, published),
                        DatabaseUtil.readDate(cursor, updated),
                        Iterables.getFirst(readThumbnailSources(cursor, thumbnail), null),
                        DatabaseUtil.readEnum(cursor, sortMode, Photo.SortMode.class, Photo.DEFAULT_SORT_MODE),
                        cursor.getFloat(sortValue),
                        DatabaseUtil.readBoolean(cursor, visibleInGallery),
                        DatabaseUtil.readBoolean(cursor, visibleInScreensaver),
                        cursor.getInt(version),
                        DatabaseUtil.readBoolean(cursor, recommendable)
                );
            }
        };
    }

    /**
     * Mapper for the rows of getYearsForGallery, reading the aliased year and count columns plus
     * the unaggregated thumbnail and id. The year, which strftime produces as a string, is read
     * with getInt.
     */
    public static TypedCursorMapper<YearGroup> toAlbumYear() {
        return new TypedCursorMapper<YearGroup>() {

            private int year;
            private int count;
            private int thumbnail;
            private int albumId;

            @Override
            protected void bindColumns(final Cursor cursor) {
                year = cursor.getColumnIndexOrThrow(ALIAS_YEAR);
                count = cursor.getColumnIndexOrThrow(ALIAS_NUM_ALBUMS);
                thumbnail = cursor.getColumnIndexOrThrow(FIELD_THUMBNAIL);
                albumId = cursor.getColumnIndexOrThrow(FIELD_ID);
            }

            @Override
            protected YearGroup bind(final Cursor cursor) {
                return new YearGroup(
                        cursor.getInt(year),
                        cursor.getInt(count),
                        Iterables.getFirst(readThumbnailSources(cursor, thumbnail), null),
                        cursor.getString(albumId)
                );
            }
        };
    }

    /**
     * If it's json, parse it, otherwise return it as a thumbnail source
     */
    private static Iterable<Source> readThumbnailSources(final Cursor cursor, final int columnIndex) {
        final String uriOrSources = cursor.getString(columnIndex);
        try {
            return DatabaseUtil.decodeSources(uriOrSources);
        } catch (JSONException e) {
            // A value that is not valid JSON is taken as a bare URI string and wrapped in one
            // Source with a Size of 0 by 0 and type PHOTO, so reading such a row does not fail.
            return Collections.singleton(new Source(new Size(0, 0), Photo.Type.PHOTO, Uri.parse(uriOrSources)));
        }
    }
}

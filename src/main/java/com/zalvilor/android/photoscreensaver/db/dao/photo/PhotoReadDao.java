/*
 * Runs read-only queries on the photo table: single and set lookups built from
 * PhotoQueryParameters, larger filtered queries whose SQL comes from ComplexPhotoQueryUtils, and
 * statistics that group photos by view count or by hour, month or year. Row queries go through
 * getPhotosCursor or the complex-query path and are turned into Photo objects with the toPhoto
 * mapper from PhotoBaseDao; statistics go through getXYMap, which turns a two-column grouped
 * result into an ordered map. The settings and purchase helpers are kept only to hand to
 * ComplexPhotoQueryUtils. Methods returning a Cursor leave closing it to the caller; those that
 * read rows themselves close it with try-with-resources, apart from getPhotosListFromComplexQuery,
 * which hands its cursor to DatabaseUtil.readList.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.group.PeriodGroupSortMode;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForGallery;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryUtils;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.api.client.util.Maps;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class PhotoReadDao extends PhotoBaseDao {

    private final SettingsHelper settings;
    private final PurchaseHelper purchases;

    PhotoReadDao(SQLiteDatabase database, SettingsHelper settings, PurchaseHelper purchases) {
        super(database);
        this.settings = settings;
        this.purchases = purchases;
    }

    @NonNull
    private Optional<Photo> getPhoto(final PhotoQueryParameters queryParameters) {
        try (final Cursor cursor = getPhotosCursor(queryParameters)) {
            return DatabaseUtil.readSingle(cursor, toPhoto());
        }
    }

    @NonNull
    private Map<Integer, Integer> getPhotoCountsTakenPerTimeBlock(PhotoProviderType type, final String label) {
        final String[] columns = new String[]{
                "strftime('" + label + "', "+FIELD_TIMESTAMP+" / 1000, 'unixepoch') AS x",
                "COUNT(1)"
        };
        final String where = FIELD_PROVIDER + " = ?";
        final String[] args = new String[]{type.name()};
        final String order = "x ASC";
        final String groupBy = "x";
        try (Cursor cursor = db.query(TABLE + " AS p", columns, where, args, groupBy, null, order)) {
            return getXYMap(cursor);
        }
    }

    @NonNull
    private Cursor getPhotosCursorFromComplexQuery(final ComplexPhotoQueryParameters queryParameters, boolean justCount) {
        return DatabaseUtil.emptyIfNull(ComplexPhotoQueryUtils.getSqlQueryFromComplexQuery(db, settings, purchases, queryParameters, justCount));
    }

    @NonNull
    private Map<Integer, Integer> getXYMap(Cursor cursor) {
        if (cursor == null) {
            return Collections.emptyMap();
        }

        final Map<Integer, Integer> result = Maps.newLinkedHashMap();
        while (cursor.moveToNext()) {
            final int x = Math.round(cursor.getFloat(0));
            final int y = cursor.getInt(1);
            result.put(x, y);
        }
        return result;
    }

    /**
     * Has ComplexPhotoQueryUtils build a counting query (justCount true) and reads its single
     * integer, falling back to 0 when readSingle finds nothing.
     */
    public int count(final ComplexPhotoQueryParameters query) {
        try (final Cursor cursor = getPhotosCursorFromComplexQuery(query, true)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).orElse(0);
        }
    }

    /**
     * Overwrites the columns on the caller's parameter object with COUNT(1), so that object no
     * longer selects the columns toPhoto needs and should not be passed to getPhotos afterwards.
     */
    public int count(final PhotoQueryParameters query) {
        query.setColumns(new String[]{"COUNT(1)"});
        try (final Cursor cursor = getPhotosCursor(query)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).orElse(0);
        }
    }

    @NonNull
    public Optional<Photo> findById(final String id) {
        return getPhoto(new PhotoQueryParameters().withIds(id).withLimit(1));
    }

    @NonNull
    public Optional<Photo> getBestPhotoToDisplayFromAlbum(final Album album) {
        // photos first, then videos
        final List<Photo.Type> typesInOrder = ImmutableList.of(Photo.Type.PHOTO, Photo.Type.VIDEO);
        for (final Photo.Type type : typesInOrder) {
            // landscape before portrait, then in the album's own sort order
            final String[] orderByLandscapeWithMode = {"p." + FIELD_PORTRAIT + " ASC", album.getSortMode().getSort()};
            // Portrait only ranks landscape first and does not filter, so the variable named
            // landscape holds a portrait photo when the album has no landscape one of that type;
            // the album's sort fragment uses alias p, matching the alias in getPhotosCursor.
            final Optional<Photo> landscape = getPhoto(new PhotoQueryParameters().withSort(String.join(", ", orderByLandscapeWithMode)).withLimit(1).withAlbum(album.getId()).withTypes(type));
            if (landscape.isPresent()) {
                return landscape;
            }
        }
        // return empty - this album has nothing to it
        return Optional.empty();
    }

    @NonNull
    public Map<Integer, Integer> getPhotoCountsTakenPerHour(final PhotoProviderType type) {
        return getPhotoCountsTakenPerTimeBlock(type, "%H");
    }

    @NonNull
    public Map<Integer, Integer> getPhotoCountsTakenPerMonth(final PhotoProviderType type) {
        return getPhotoCountsTakenPerTimeBlock(type, "%m");
    }

    @NonNull
    public Map<Integer, Integer> getPhotoCountsTakenPerYear(final PhotoProviderType type) {
        return getPhotoCountsTakenPerTimeBlock(type, "%Y");
    }

    @NonNull
    public Map<Integer, Integer> getPhotoViewCounts(final PhotoProviderType type) {
        final String[] columns = new String[]{
                FIELD_VIEW_COUNT,
                "COUNT(1)"
        };
        final String selection = FIELD_TYPE + " = ? AND " + FIELD_PROVIDER + " = ? AND " + FIELD_VIEW_COUNT + " > 0";
        final String[] selectionArgs = new String[]{
                Photo.Type.PHOTO.name(),
                type.name()
        };
        final String groupBy = FIELD_VIEW_COUNT;
        final String sort = FIELD_VIEW_COUNT + " ASC";
        try (Cursor cursor = db.query(TABLE + " AS p", columns, selection, selectionArgs, groupBy, null, sort)) {
            return getXYMap(cursor);
        }
    }

    @NonNull
    public Map<Integer, Integer> getPhotoViewCountsPerHour(final PhotoProviderType type) {
        final String[] columns = new String[]{
                "strftime('%H', "+FIELD_LAST_VIEW_TIMESTAMP+" / 1000, 'unixepoch') AS hour",
                "COUNT(1)"
        };
        final String selection = FIELD_TYPE + " = ? AND " + FIELD_PROVIDER + " = ? AND " + FIELD_VIEW_COUNT + " > 0";
        final String[] selectionArgs = new String[]{
                Photo.Type.PHOTO.name(),
                type.name()
        };
        final String groupBy = "hour";
        final String sortBy = "hour ASC";
        try (Cursor cursor = db.query(TABLE + " AS p", columns, selection, selectionArgs, groupBy, null, sortBy, null)) {
            return getXYMap(cursor);
        }
    }

    /**
     * Collects into a Set, so rows that share an id collapse into one Photo through Photo.equals.
     */
    @NonNull
    public Set<Photo> getPhotos(final PhotoQueryParameters queryParameters) {
        try (final Cursor cursor = getPhotosCursor(queryParameters)) {
            return DatabaseUtil.readSet(cursor, toPhoto());
        }
    }

    @NonNull
    public Cursor getPhotosCursor(final PhotoQueryParameters queryParameters) {
        return db.query(
                TABLE + " AS p",
                queryParameters.getColumns(),
                queryParameters.getWhere(),
                queryParameters.getArgs(),
                null,
                null,
                queryParameters.getSort(),
                String.valueOf(queryParameters.getLimit())
        );
    }

    @NonNull
    public Cursor getPhotosCursorFromComplexQuery(final ComplexPhotoQueryParameters queryParameters) {
        return DatabaseUtil.emptyIfNull(getPhotosCursorFromComplexQuery(queryParameters, false));
    }

    /**
     * Keeps every row in query order as a list, unlike getPhotos, which collapses equal ids into
     * one entry.
     */
    @NonNull
    public List<Photo> getPhotosListFromComplexQuery(final ComplexPhotoQueryParameters queryParameters) {
        return DatabaseUtil.readList(getPhotosCursorFromComplexQuery(queryParameters, false), toPhoto());
    }

    public static ComplexPhotoQueryParameters getMonthGroupQueryParameters() {
        // -1 is the marker for no year filter.
        return getMonthGroupQueryParameters(-1);
    }

    /**
     * Gallery query returning month groups newest first with duplicates filtered; the year filter
     * is added only when forYear is not -1, so -1 cannot serve as a real year.
     */
    public static ComplexPhotoQueryParameters getMonthGroupQueryParameters(final int forYear) {
        final ComplexPhotoQueryParameters queryParameters = new ComplexPhotoQueryParametersForGallery()
                .withReturnMonthGroup()
                .withEarliestAllowedTime(1L)
                .withSort(PeriodGroupSortMode.DATE_DESC)
                .withFilterDuplicates(true);
        if (forYear != -1) {
            queryParameters.withYearFilter(forYear);
        }

        return queryParameters;
    }

    /**
     * Same grouping settings as the month form, but one group per year and no year filter.
     */
    public static ComplexPhotoQueryParameters getYearGroupQueryParameters() {
        return new ComplexPhotoQueryParametersForGallery()
                .withReturnYearGroup()
                .withEarliestAllowedTime(1L)
                .withSort(PeriodGroupSortMode.DATE_DESC)
                .withFilterDuplicates(true);
    }
}

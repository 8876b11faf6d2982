/*
 * Builds and runs read-only SQL over the album table joined to its account, for grouped gallery
 * views and plain album lookups. The static factories prepare AlbumQueryParameters for letter,
 * month and year groups. getAlbumsCursor turns any such parameters into one raw SELECT. count,
 * findById, getAlbums and the two screensaver period lists wrap it, close the cursor and map rows
 * with DatabaseUtil readers or the inherited toAlbum mapper. Callers of getAlbumsCursor itself own
 * the returned cursor and must close it.
 */
package com.zalvilor.android.photoscreensaver.db.dao.album;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupType;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Optional;

public class AlbumReadDao extends AlbumBaseDao {

    private static final Joiner JOINER = Joiner.on(",");

    public AlbumReadDao(final SQLiteDatabase db) {
        super(db);
    }

    public static AlbumQueryParameters getLetterGroupQueryParameters() {
        // Groups rows by the first character of the title. MAX(a.published) is the only aggregate
        // besides COUNT, so SQLite takes the bare source, id and thumbnail columns from the most
        // recently published album in each group. The quoted GroupType name is a SQL string
        // literal, so every row carries the same type_alias.
        final String[] selection = {
            "'" + GroupType.ALBUM.name() + "'" + " AS type_alias",
            "substr(a.title,1,1)" + " AS letter_alias",
            "COUNT(1)" + " AS count_alias",
            "a.source" + " AS source_alias",
            "a.id" + " AS album_id_alias",
            "a.thumbnail" + " AS images_alias",
            "MAX(a.published)"
        };
        return new AlbumQueryParameters()
            .withPublishedGreaterThan(0)
            .withGroupBy("letter_alias")
            .withColumns(JOINER.join(selection))
            .withSecondarySort("letter_alias ASC")
            .withVisibleInGallery(true)
            .withAliasLetterAlphabetical()
            .withHideEmptyAlbums();
    }

    public static AlbumQueryParameters getMonthGroupQueryParameters() {
        return getMonthGroupQueryParameters(-1);
    }

    public static AlbumQueryParameters getMonthGroupQueryParameters(final int year) {
        final String[] selection = {
            "'" + GroupType.ALBUM.name() + "'" + " AS type_alias",
            "a.month" + " AS period_alias",
            year == -1 ? "'-1'" + " AS year_alias" : "a.year" + " AS year_alias",
            "COUNT(1)" + " AS count_alias",
            "a.source" + " AS source_alias",
            "a.id" + " AS album_id_alias",
            "a.thumbnail" + " AS images_alias",
            "MAX(a.published)"
        };
        final AlbumQueryParameters albumQueryParameters = new AlbumQueryParameters()
            .withPublishedGreaterThan(0)
            .withGroupBy("period_alias")
            .withColumns(JOINER.join(selection))
            .withVisibleInGallery(true)
            .withHideEmptyAlbums();

        if (year != -1) {
            albumQueryParameters.withPublishedYear(year);
        }

        return albumQueryParameters;
    }

    public static AlbumQueryParameters getYearGroupQueryParameters() {
        // The same bare-column rule as the letter groups applies here: source, id and thumbnail
        // come from the row with the highest published value in each year group.
        final String[] selection = {
            "'" + GroupType.ALBUM.name() + "'" + " AS type_alias",
            "a.year" + " AS period_alias",
            "COUNT(1)" + " AS count_alias",
            "a.source" + " AS source_alias",
            "a.id" + " AS album_id_alias",
            "a.thumbnail" + " AS images_alias",
            "MAX(a.published)"
        };
        return new AlbumQueryParameters()
            .withPublishedGreaterThan(0)
            .withGroupBy("period_alias")
            .withColumns(JOINER.join(selection))
            .withSort(Album.AlbumSortMode.PUBLISHED_DESC)
            .withVisibleInGallery(true)
            .withHideEmptyAlbums();
    }

    /**
     * Matches the same marker substring that AlbumWriteDao.updateSharedVisibility matches with
     * LIKE. The album id must be non-null because contains is called on it directly. A null parent
     * id is treated as empty and never matches.
     */
    public static boolean isSharedAlbumOrSharedParentAlbum(final Album album) {
        return album.getId().contains("sharedalbums")
               || Strings.nullToEmpty(album.getParentId()).contains("sharedalbums");
    }

    public int count(final AlbumQueryParameters albumQueryParameters) {
        // Replaces the column list on the given parameters, so the query returns a single COUNT(1)
        // value. An empty read falls back to 0.
        albumQueryParameters.withColumns("COUNT(1)");

        try (final Cursor cursor = getAlbumsCursor(albumQueryParameters)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).orElse(0);
        }
    }

    public Optional<Album> findById(final String albumId) {
        try (final Cursor cursor = getAlbumsCursor(new AlbumQueryParameters().withAlbumIds(albumId))) {
            return DatabaseUtil.readSingle(cursor, toAlbum());
        }
    }

    public List<Album> getAlbums(final AlbumQueryParameters albumQueryParameters) {
        try (final Cursor cursor = getAlbumsCursor(albumQueryParameters)) {
            return DatabaseUtil.readList(cursor, toAlbum());
        }
    }

    public Cursor getAlbumsCursor(final AlbumQueryParameters albumQueryParameters) {
        // Null parameters give an empty cursor instead of running any query.
        if (albumQueryParameters == null) {
            return DatabaseUtil.emptyCursor();
        }

        // With no columns set, the query selects a.*. The inner join drops albums whose account_id
        // has no row in account. Clauses are appended in the order SQL requires (WHERE, GROUP BY,
        // ORDER BY), each only when non-empty. LIMIT is always appended. The where text's ?
        // placeholders are bound from getArgs.
        final String columns = Strings.isNullOrEmpty(albumQueryParameters.getColumns()) ? "a.*" : albumQueryParameters.getColumns();
        final String query =
            "SELECT " + columns
            + " FROM " + "album" + " AS a"
            + " INNER JOIN " + "account" + " AS c ON c." + "id" + '=' + "a." + "account_id"
            + (Strings.isNullOrEmpty(albumQueryParameters.getWhere()) ? "" : " WHERE " + albumQueryParameters.getWhere())
            + (Strings.isNullOrEmpty(albumQueryParameters.getGroupBy()) ? "" : " GROUP BY " + albumQueryParameters.getGroupBy())
            + (Strings.isNullOrEmpty(albumQueryParameters.getFullSort()) ? "" : " ORDER BY " + albumQueryParameters.getFullSort())
            + " LIMIT " + albumQueryParameters.getLimit();
        return db.rawQuery(query, albumQueryParameters.getArgs());
    }

    /**
     * Returns one period_alias value per month group, read as strings and ordered ascending.
     */
    public List<String> getAllMonthsAvailableForScreensaver() {
        try (
            final Cursor cursor = getAlbumsCursor(
                new AlbumQueryParameters()
                    .withVisibleInScreensaver(true)
                    .withHideEmptyAlbums()
                    .withPublishedGreaterThan(0)
                    .withColumns("a.month" + " AS period_alias")
                    .withGroupBy("period_alias")
                    .withSecondarySort("period_alias ASC")
            )
        ) {
            return DatabaseUtil.readList(cursor, DatabaseUtil.toStringValue());
        }
    }

    /**
     * Returns one period_alias value per year group, read as strings and ordered newest first.
     */
    public List<String> getAllYearsAvailableForScreensaver() {
        try (
            final Cursor cursor = getAlbumsCursor(
                new AlbumQueryParameters()
                    .withVisibleInScreensaver(true)
                    .withHideEmptyAlbums()
                    .withPublishedGreaterThan(0)
                    .withGroupBy("period_alias")
                    .withColumns("a.year" + " AS period_alias")
                    .withSecondarySort("period_alias DESC")
            )
        ) {
            return DatabaseUtil.readList(cursor, DatabaseUtil.toStringValue());
        }
    }
}

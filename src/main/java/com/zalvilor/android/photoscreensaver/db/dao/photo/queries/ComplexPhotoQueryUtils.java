/*
 * Builds and runs raw SQLite queries over the photo table joined to its album and account, driven
 * by a ComplexPhotoQueryParameters object and the user's settings. getSqlQueryFromComplexQuery is
 * the entry point: getConditions builds the WHERE clause, getSelection and getGrouping pick the
 * columns and GROUP BY, and the parameters supply sort and limit. When duplicate filtering or the
 * 50-oldest limit applies, the filtered rows are first taken in a subquery, and the outer query
 * filters them again. In count mode the selection becomes COUNT(1) and grouping and sorting are
 * dropped. getSmartRandomOrder separately picks a weighted random ORDER BY term.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo.queries;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.ConditionBuilder;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.group.GroupType;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.IncludeOrientation;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Joiner.AND;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Joiner.OR;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.EQUALS;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.GREATER_THAN;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IN;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IS_FALSE;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IS_NOT_NULL;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IS_NULL;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IS_TRUE;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.LESS_THAN;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.LIKE;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.NOT_LIKE;

public class ComplexPhotoQueryUtils {

    /**
     * Joins select, group and sort terms into comma-separated SQL lists.
     */
    private static final Joiner JOINER = Joiner.on(", ");

    /**
     * These weights form cumulative bands over a uniform float in [0,1): up to 0.2 picks
     * oldest-seen, up to 0.3 picks lowest view count, up to 0.35 picks same-day-any-year, and the
     * remaining draws (about 65%) get no smart term.
     */
    private static final float SAME_DAY_ANY_YEAR_WEIGHT = 0.05f;
    private static final float VIEW_COUNT_PHOTO_WEIGHT = 0.1f;
    private static final float OLDEST_SEEN_PHOTO_WEIGHT = 0.2f;

    /**
     * Returns at most one ORDER BY term. For example, a draw of 0.25 fails the first test (0.25 >
     * 0.2) but passes the second (0.25 <= 0.3), so it orders by p.view_count ascending.
     */
    public static List<String> getSmartRandomOrder() {
        final float r = ThreadLocalRandom.current().nextFloat();
        if (r <= OLDEST_SEEN_PHOTO_WEIGHT) {
            return Collections.singletonList("p.last_view_timestamp ASC");
        } else if (r <= OLDEST_SEEN_PHOTO_WEIGHT + VIEW_COUNT_PHOTO_WEIGHT) {
            return Collections.singletonList("p.view_count ASC");
        } else if (r <= OLDEST_SEEN_PHOTO_WEIGHT + VIEW_COUNT_PHOTO_WEIGHT + SAME_DAY_ANY_YEAR_WEIGHT) {
            // Compares month*100+day of today with that of the photo's timestamp, which is divided
            // by 1000 because strftime's 'unixepoch' expects seconds. Today 5 March gives 305, and
            // a photo from 10 March of any year gives 310, a distance of 5, so it sorts ahead of a
            // photo from 20 April (420, distance 115).
            return Collections.singletonList("ABS(((strftime('%m', 'now') * 100) + strftime('%d', 'now')) - ((strftime('%m', p.timestamp / 1000, 'unixepoch') * 100) + strftime('%d', p.timestamp / 1000, 'unixepoch'))) ASC");
        }
        // An empty list adds no ORDER BY term of its own.
        return Collections.emptyList();
    }

    public static Cursor getSqlQueryFromComplexQuery(final SQLiteDatabase db,
                                                     final SettingsHelper settings,
                                                     final PurchaseHelper purchases,
                                                     final ComplexPhotoQueryParameters parameters,
                                                     final boolean count) {
        // A missing parameter object yields an empty cursor instead of a query.
        if (parameters == null) {
            return DatabaseUtil.emptyCursor();
        }

        // Photos are excluded and videos are explicitly excluded, so no type could match and the
        // query is skipped. A null override does not skip, because videos may still come from the
        // slideshow setting.
        if (!parameters.isIncludePhotos() && parameters.getIncludeVideosOverride() != null && !parameters.getIncludeVideosOverride()) {
            return DatabaseUtil.emptyCursor();
        }

        final ConditionBuilder where = getConditions(settings, parameters);
        final List<String> sort = count ? Collections.emptyList() : parameters.getFullSort(settings);
        final List<String> selection = count ? Collections.singletonList("COUNT(1)") : getSelection(parameters);
        final List<String> group = count ? Collections.emptyList() : getGrouping(parameters);

        // An empty Optional means the clause is absent. Its presence also decides below whether a
        // subquery is needed.
        final Optional<String> duplicates = Optional.ofNullable(parameters.isFilterDuplicates() ? "GROUP BY p.source_id, p.account_id" : null);
        final Optional<String> onlyOldest50 = Optional.ofNullable(parameters.shouldLimitToOldest50IfUnpurchased(purchases) ? "ORDER BY p.timestamp ASC LIMIT 50" : null);
        // When both clauses apply, the result reads "GROUP BY ... ORDER BY ... LIMIT 50", so
        // duplicates are collapsed before the 50 oldest rows are taken.
        final String suffix = duplicates.orElse("") + " " + onlyOldest50.orElse("");

        final ConditionBuilder joinWhere = new ConditionBuilder(AND);
        final String joinTable;
        // The GROUP BY and LIMIT must act on already-filtered rows, so the filters run inside the
        // subquery. Its arguments go into joinWhere first because its placeholders come before the
        // outer WHERE in the SQL text.
        if (duplicates.isPresent() || onlyOldest50.isPresent()) {
            joinTable = "(SELECT p.* FROM photo AS p INNER JOIN album AS a ON a.id=p.album_id INNER JOIN account AS c ON c.id=p.account_id WHERE " + where.where() + " " + suffix + ")";
            joinWhere.add(null, null, where.getArgs());
        } else {
            //Don't need the subquery
            joinTable = "photo";
        }
        // The outer WHERE always carries the full condition set. In the plain-table case it is the
        // only place the filters apply.
        joinWhere.add(where);
        // Within a session, only photos never viewed or last viewed before the session began are
        // returned. Counts skip this, so they cover the whole filtered set.
        if (parameters.isLimitedWithinSession() && !count) {
            joinWhere.add(
                    new ConditionBuilder(OR)
                            .add("p.last_view_timestamp", ConditionBuilder.Operator.IS_NULL)
                            .add("p.last_view_timestamp", LESS_THAN, parameters.getSessionStartTime())
            );
        }

        // The alias "p" is applied to either the subquery or the photo table, so the p., a. and c.
        // column references built elsewhere resolve in both cases.
        final String query = "SELECT " + JOINER.join(selection) + " FROM " + joinTable + " AS p" +
                " INNER JOIN album AS a ON a.id=p.album_id" +
                " INNER JOIN account AS c ON c.id=p.account_id" +
                (joinWhere.hasConditions() ? " WHERE " + joinWhere.where() : "") +
                (!group.isEmpty() ? " GROUP BY " + JOINER.join(group) : "") +
                (!sort.isEmpty() ? " ORDER BY " + JOINER.join(sort) : "") +
                " LIMIT " + parameters.getLimit();

        // Arguments are bound positionally, in the order they were added to joinWhere.
        return db.rawQuery(query, joinWhere.args());
    }

    /**
     * Each enabled parameter adds one clause, and all top-level clauses are ANDed together.
     */
    private static ConditionBuilder getConditions(final SettingsHelper settings, final ComplexPhotoQueryParameters parameters) {
        final ConditionBuilder where = new ConditionBuilder(AND);

        if (parameters.isCheckVisibleInGallery()) {
            where
                    .add("a.visible_in_gallery", IS_TRUE)
                    .add("c.visible_in_gallery", IS_TRUE);
        }

        if (parameters.isCheckVisibleInScreensaver()) {
            where
                    .add("a.visible_in_screensaver", IS_TRUE)
                    .add("p.visible_in_screensaver", IS_TRUE)
                    .add("c.visible_in_screensaver", IS_TRUE);
        }

        // A null flag means no shared-album filter. The false branch ORs in IS NULL because NOT
        // LIKE on a NULL parent_id is not true in SQL, which would otherwise drop top-level
        // albums.
        if (parameters.getOnlyShowSharedAlbums() != null) {
            if (parameters.getOnlyShowSharedAlbums()) {
                where.add("a.parent_id", IS_NOT_NULL);
                where.add("a.parent_id", LIKE, "%sharedalbums%");
            } else {
                where.add(new ConditionBuilder(ConditionBuilder.Joiner.OR)
                        .add("a.parent_id", IS_NULL)
                        .add("a.parent_id", NOT_LIKE, "%sharedalbums%")
                );
            }
        }

        if (parameters.getAccountId() != null) {
            where.add("a.account_id", EQUALS, parameters.getAccountId());
        }

        // The type clauses are ORed so that a row of any allowed type passes. The group is then
        // ANDed into the main WHERE.
        final ConditionBuilder typeWhere = new ConditionBuilder(OR);
        if (parameters.isIncludePhotos()) {
            typeWhere.add("p.type", EQUALS, Photo.Type.PHOTO.name());
        }

        // An explicit override of true adds videos regardless of settings, and false adds none.
        // Without an override, videos need a slideshow style that supports them and an account
        // that includes them.
        if (parameters.getIncludeVideosOverride() != null) {
            if (parameters.getIncludeVideosOverride()) {
                typeWhere.add("p.type", EQUALS, Photo.Type.VIDEO.name());
            }
        } else {
            if (settings.get(Setting.SLIDESHOW_STYLE).isSupportVideo()) {
                typeWhere.add(new ConditionBuilder(AND).add("p.type", EQUALS, Photo.Type.VIDEO.name()).add("c.include_video_in_screensaver", IS_TRUE));
            }
        }
        where.add(typeWhere);

        // LANDSCAPE keeps non-portrait rows and PORTRAIT keeps portrait rows. Any other setting
        // value adds no orientation filter.
        if (parameters.isFilterPhotosByOrientation()) {
            final IncludeOrientation includeOrientation = settings.get(Setting.INCLUDE_ORIENTATION_IN_SCREENSAVER);
            if (includeOrientation == IncludeOrientation.LANDSCAPE) {
                where.add("p.portrait", IS_FALSE);
            } else if (includeOrientation == IncludeOrientation.PORTRAIT) {
                where.add("p.portrait", IS_TRUE);
            }
        }

        // The resolution filter is applied only when the setting excludes low-resolution photos.
        if (parameters.isFilterPhotosByResolution()) {
            if (!settings.get(Setting.INCLUDE_LOW_RES_PHOTOS)) {
                where.add(getIncludeLowResPhotosCondition(settings));
            }
        }

        if (parameters.getYearFilter() != null) {
            where.add("p.year", EQUALS, parameters.getYearFilter());
        }
        if (parameters.getMonthFilter() != null) {
            where.add("p.month", EQUALS, parameters.getMonthFilter());
        }

        // Wrapping the term in % gives a substring match. Any % or _ inside the term itself still
        // acts as a LIKE wildcard.
        if (parameters.getPartialSearchTerm() != null) {
            final String searchTerm = "%" + parameters.getPartialSearchTerm() + "%";
            final ConditionBuilder orContains = new ConditionBuilder(OR);
            orContains.add("p.title", LIKE, searchTerm);
            orContains.add("p.description", LIKE, searchTerm);
            orContains.add("a.title", LIKE, searchTerm);
            where.add(orContains);
        }
        // A null or non-positive time means there is no lower bound.
        if (parameters.getEarliestAllowedTime() != null && parameters.getEarliestAllowedTime() > 0) {
            where.add("p.timestamp", GREATER_THAN, parameters.getEarliestAllowedTime());
        }

        final String[] albumIds = parameters.getAlbumIds();
        if (albumIds != null && albumIds.length > 0) {
            // The recursive CTE seeds itself with the given album ids and keeps adding albums
            // whose parent_id is an id already collected, so photos in every descendant album
            // match too. Its placeholder count equals albumIds.length, and the same array supplies
            // their arguments.
            if (parameters.isIncludeChildAlbumPhotos()) {
                final String recursiveQuery = "WITH RECURSIVE " +
                        "children AS " +
                        "( " +
                        "SELECT id, parent_id " +
                        "FROM album " +
                        "WHERE id IN (" + DatabaseUtil.makePlaceholders(albumIds.length) + ") " +
                        "UNION ALL " +
                        "SELECT a.id, a.parent_id " +
                        "FROM children AS c INNER JOIN album AS a ON a.parent_id = c.id" +
                        ") " +
                        "SELECT id FROM children";

                where.add("a.id IN (" + recursiveQuery + ")", null, albumIds);
            } else {
                where.add("a.id", IN, albumIds);
            }
        }

        return where;
    }

    /**
     * period_alias is defined in getSelection as the month or the year, so rows are grouped per
     * period.
     */
    private static List<String> getGrouping(final ComplexPhotoQueryParameters parameters) {
        if (parameters.isReturnMonthGroup() || parameters.isReturnYearGroup()) {
            return Collections.singletonList("period_alias");
        }
        return Collections.emptyList();
    }

    /**
     * A photo passes if either branch holds. The landscape branch needs enough width, plus enough
     * height under CENTER_CROP; the portrait branch needs enough height, plus enough width under
     * CENTER_CROP. With CENTER_CROP in both modes, both branches demand both dimensions.
     */
    private static ConditionBuilder getIncludeLowResPhotosCondition(final SettingsHelper settings) {
        final ConditionBuilder builder = new ConditionBuilder(OR);

        final ImageView.ScaleType landscapeCrop = settings.get(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE);
        final ConditionBuilder landscape = new ConditionBuilder(AND).add("p.width", ConditionBuilder.Operator.GREATER_THAN_OR_EQUAL, Photo.LOW_RESOLUTION_LIMIT.getWidth());
        if (landscapeCrop == ImageView.ScaleType.CENTER_CROP) {
            landscape.add("p.height", ConditionBuilder.Operator.GREATER_THAN_OR_EQUAL, Photo.LOW_RESOLUTION_LIMIT.getHeight());
        }
        builder.add(landscape);

        final ImageView.ScaleType portraitCrop = settings.get(Setting.SCREENSAVER_PORTRAIT_CROP_MODE);
        final ConditionBuilder portrait = new ConditionBuilder(AND).add("p.height", ConditionBuilder.Operator.GREATER_THAN_OR_EQUAL, Photo.LOW_RESOLUTION_LIMIT.getHeight());
        if (portraitCrop == ImageView.ScaleType.CENTER_CROP) {
            portrait.add("p.width", ConditionBuilder.Operator.GREATER_THAN_OR_EQUAL, Photo.LOW_RESOLUTION_LIMIT.getWidth());
        }
        builder.add(portrait);
        return builder;
    }

    /**
     * If both group flags are set, the month group wins. Apart from COUNT(1), the grouped columns
     * are bare columns, which SQLite fills from one row of each group.
     */
    private static List<String> getSelection(final ComplexPhotoQueryParameters parameters) {
        if (parameters.isReturnMonthGroup()) {
            return ImmutableList.of("'" + GroupType.PHOTO.name() + "' AS type_alias", "p.month AS period_alias", "p.year AS year_alias", "COUNT(1) AS count_alias", "p.source AS source_alias", "p.id AS album_id_alias", "p.uri AS images_alias");
        } else if (parameters.isReturnYearGroup()) {
            return ImmutableList.of("'" + GroupType.PHOTO.name() + "' AS type_alias", "p.year AS period_alias", "COUNT(1) AS count_alias", "p.source AS source_alias", "p.id AS album_id_alias", "p.uri AS images_alias");
        } else {
            return ImmutableList.of("p.*");
        }
    }
}

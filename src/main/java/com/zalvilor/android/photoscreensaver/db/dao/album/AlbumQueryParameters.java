/*
 * Collects filters, ordering, grouping, a column list and a row limit for an album query, handing
 * itself to the album DAO through getCursor. Each with call changes this object and returns it, so
 * calls chain; every filter is appended to one AND-joined ConditionBuilder, whose where text and
 * args the DAO reads through getWhere and getArgs. Filters name columns through the alias a, and
 * the visibility filters also through c, so the query consuming them must define both aliases.
 */
package com.zalvilor.android.photoscreensaver.db.dao.album;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.ConditionBuilder;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Strings;

public class AlbumQueryParameters implements QueryParameters {

    private final ConditionBuilder conditions;
    private SortMode sort;
    private String columns;
    /**
     * Integer.MAX_VALUE means no practical cap unless withLimit lowers it.
     */
    private int limit = Integer.MAX_VALUE;
    private String groupBy;
    private String secondarySort;

    public AlbumQueryParameters() {
        this(null);
    }

    public AlbumQueryParameters(final SortMode sort) {
        this.sort = sort;
        this.conditions = new ConditionBuilder(ConditionBuilder.Joiner.AND);
    }

    public String[] getArgs() {
        return conditions.args();
    }

    public String getColumns() {
        return columns;
    }

    @Override
    public Cursor getCursor(final Database db) {
        return db.albums().getAlbumsCursor(this);
    }

    /**
     * Joins the primary sort with the secondary one: TITLE_ASC plus "a.id" gives "a.title COLLATE
     * NOCASE ASC, a.id". With no primary sort the secondary is returned alone, which may be null.
     */
    public String getFullSort() {
        if (sort != null) {
            final String secondarySortFull = Strings.isNullOrEmpty(secondarySort) ? "" : ", " + secondarySort;
            return sort.getSort() + secondarySortFull;
        }
        return secondarySort;
    }

    public String getGroupBy() {
        return groupBy;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public SortMode getSort() {
        return sort;
    }

    public String getWhere() {
        return conditions.where();
    }

    /**
     * Like every filter here, calling it twice adds a second condition joined by AND, so a row
     * must satisfy both lists.
     */
    public AlbumQueryParameters withAccountIds(final String... accountIds) {
        this.conditions.add("a.account_id", ConditionBuilder.Operator.IN, accountIds);
        return this;
    }

    public AlbumQueryParameters withAlbumIds(final String... albumIds) {
        this.conditions.add("a.id", ConditionBuilder.Operator.IN, albumIds);
        return this;
    }

    /**
     * The letter is followed by %; any % or _ inside it also acts as a LIKE wildcard, and SQLite's
     * LIKE ignores ASCII case by default.
     */
    public AlbumQueryParameters withAlbumTitleStartingWith(final String letter) {
        this.conditions.add("a.title", ConditionBuilder.Operator.LIKE, new String[] { letter + '%' });
        return this;
    }

    public AlbumQueryParameters withAliasLetterAlphabetical() {
        // GLOB is case-sensitive and [A-Z] matches exactly one uppercase ASCII letter;
        // letter_alias has no table alias, so the query itself must define it.
        this.conditions.add("letter_alias", ConditionBuilder.Operator.GLOB, new String[] { "[A-Z]" });
        return this;
    }

    public AlbumQueryParameters withColumns(final String columns) {
        this.columns = columns;
        return this;
    }

    public AlbumQueryParameters withGroupBy(final String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public AlbumQueryParameters withHideChildren() {
        this.conditions.add("a.parent_id", ConditionBuilder.Operator.IS_NULL);
        return this;
    }

    public AlbumQueryParameters withHideEmptyAlbums() {
        // A nested OR group added as one condition: 0 photos with 2 sub-albums passes, 0 and 0
        // does not.
        this.conditions.add(
                new ConditionBuilder(ConditionBuilder.Joiner.OR)
                        .add("a.num_photos", ConditionBuilder.Operator.GREATER_THAN, 0)
                        .add("a.num_albums", ConditionBuilder.Operator.GREATER_THAN, 0)
        );
        return this;
    }

    public AlbumQueryParameters withHidePhotolessAlbums() {
        // Stricter than withHideEmptyAlbums: an album holding only sub-albums is dropped.
        this.conditions.add("a.num_photos", ConditionBuilder.Operator.GREATER_THAN, 0);
        return this;
    }

    public AlbumQueryParameters withLimit(final int limit) {
        this.limit = limit;
        return this;
    }

    public AlbumQueryParameters withParentAlbumId(final String parentAlbumId) {
        this.conditions.add("a.parent_id", ConditionBuilder.Operator.EQUALS, parentAlbumId);
        return this;
    }

    public AlbumQueryParameters withProvider(final PhotoProviderType provider) {
        // Compares against the provider's enum name, so the column must hold names as produced by
        // name().
        this.conditions.add("a.provider", ConditionBuilder.Operator.EQUALS, provider.name());
        return this;
    }

    public AlbumQueryParameters withPublishedGreaterThan(final int published) {
        this.conditions.add("a.published", ConditionBuilder.Operator.GREATER_THAN, published);
        return this;
    }

    public AlbumQueryParameters withPublishedMonth(final int month) {
        this.conditions.add("a.month", ConditionBuilder.Operator.EQUALS, month);
        return this;
    }

    public AlbumQueryParameters withPublishedYear(final int year) {
        this.conditions.add("a.year", ConditionBuilder.Operator.EQUALS, year);
        return this;
    }

    public AlbumQueryParameters withSearchTerm(final String searchTerm) {
        // Wraps the term in % on both sides for a substring match; % or _ in the term act as
        // wildcards.
        this.conditions.add("a.title", ConditionBuilder.Operator.LIKE, new String[] { '%' + searchTerm + '%' });
        return this;
    }

    public AlbumQueryParameters withSecondarySort(final String secondarySort) {
        this.secondarySort = secondarySort;
        return this;
    }

    /**
     * true keeps albums whose parent id contains sharedalbums. false needs the IS NULL branch
     * because NULL NOT LIKE anything is NULL, which WHERE treats as false, so top-level albums
     * would otherwise vanish.
     */
    public AlbumQueryParameters withSharedAlbumsFilter(final boolean includeFlag) {
        if (includeFlag) {
            this.conditions.add("a.parent_id", ConditionBuilder.Operator.IS_NOT_NULL);
            this.conditions.add("a.parent_id", ConditionBuilder.Operator.LIKE, "%sharedalbums%");
        } else {
            this.conditions.add(
                    new ConditionBuilder(ConditionBuilder.Joiner.OR)
                            .add("a.parent_id", ConditionBuilder.Operator.IS_NULL)
                            .add("a.parent_id", ConditionBuilder.Operator.NOT_LIKE, "%sharedalbums%")
            );
        }
        return this;
    }

    @Override
    public AlbumQueryParameters withSort(final SortMode sort) {
        this.sort = sort;
        return this;
    }

    public AlbumQueryParameters withVisibleInGallery(final boolean value) {
        // Applies the flag to both a and c; with true, a row passes only if both columns pass the
        // IS_TRUE check.
        this.conditions.add("a.visible_in_gallery", value ? ConditionBuilder.Operator.IS_TRUE : ConditionBuilder.Operator.IS_FALSE);
        this.conditions.add("c.visible_in_gallery", value ? ConditionBuilder.Operator.IS_TRUE : ConditionBuilder.Operator.IS_FALSE);
        return this;
    }

    public AlbumQueryParameters withVisibleInScreensaver(final boolean value) {
        this.conditions.add("a.visible_in_screensaver", value ? ConditionBuilder.Operator.IS_TRUE : ConditionBuilder.Operator.IS_FALSE);
        this.conditions.add("c.visible_in_screensaver", value ? ConditionBuilder.Operator.IS_TRUE : ConditionBuilder.Operator.IS_FALSE);
        return this;
    }
}

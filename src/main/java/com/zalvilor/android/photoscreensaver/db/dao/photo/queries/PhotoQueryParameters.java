/*
 * Collects conditions on unqualified photo columns into a single AND-joined ConditionBuilder,
 * along with columns, a limit and a sort, for a caller to run as a plain single-table query. Each
 * condition method appends to the shared builder and returns this, so calls chain, and repeated
 * calls add further conditions rather than replacing earlier ones. The limit and sort setters
 * overwrite their value, and the getters expose the WHERE text, arguments, limit and sort.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo.queries;

import com.zalvilor.android.photoscreensaver.db.ConditionBuilder;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Strings;

import java.util.Date;

import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Joiner.AND;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Joiner.OR;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.BETWEEN;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.EQUALS;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IN;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IS_FALSE;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.IS_TRUE;
import static com.zalvilor.android.photoscreensaver.db.ConditionBuilder.Operator.LIKE;

public class PhotoQueryParameters {

    private final ConditionBuilder conditions;

    private String[] columns;
    /**
     * The default limit is Integer.MAX_VALUE, so getLimit returns "2147483647" unless a smaller
     * limit is set.
     */
    private int limit = Integer.MAX_VALUE;
    private Photo.PhotoSortMode sortMode;
    private String customSort;

    public PhotoQueryParameters() {
        this.conditions = new ConditionBuilder(AND);
    }

    public String getWhere() {
        return conditions.where();
    }

    public String[] getArgs() {
        return conditions.args();
    }

    public String getLimit() {
        return String.valueOf(limit);
    }

    /**
     * A non-empty custom sort wins over the sort mode. With neither set, the result is null.
     */
    public String getSort() {
        if (Strings.isNullOrEmpty(customSort)) {
            return sortMode != null ? sortMode.getSort() : null;
        }

        return customSort;
    }

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(final String[] columns) {
        this.columns = columns;
    }

    public PhotoQueryParameters withAccount(final String accountId) {
        conditions.add("account_id", EQUALS, accountId);
        return this;
    }

    public PhotoQueryParameters withAlbum(final String albumId) {
        conditions.add("album_id", EQUALS, albumId);
        return this;
    }

    public PhotoQueryParameters withIds(final String... ids) {
        conditions.add("id", IN, ids);
        return this;
    }

    public PhotoQueryParameters withLimit(final int limit) {
        this.limit = limit;
        return this;
    }

    public PhotoQueryParameters withProvider(final PhotoProviderType provider) {
        conditions.add("provider", EQUALS, provider.name());
        return this;
    }

    /**
     * The four LIKE tests are grouped under OR, so the term may match any one column while the
     * group as a whole is ANDed with the other conditions.
     */
    public PhotoQueryParameters withSearchTerm(final String searchTerm) {
        conditions.add(new ConditionBuilder(OR)
                .add("filename", LIKE, "%" + searchTerm + "%")
                .add("title", LIKE, "%" + searchTerm + "%")
                .add("photographer", LIKE, "%" + searchTerm + "%")
                .add("description", LIKE, "%" + searchTerm + "%"));
        return this;
    }

    public PhotoQueryParameters withSort(final String sort) {
        this.customSort = sort;
        return this;
    }

    public PhotoQueryParameters withSortMode(final Photo.PhotoSortMode sortMode) {
        this.sortMode = sortMode;
        return this;
    }

    public PhotoQueryParameters withSourceIds(final String... ids) {
        conditions.add("source_id", IN, ids);
        return this;
    }

    /**
     * Both bounds are compared as epoch milliseconds, and both dates must be non-null because
     * getTime is called on each.
     */
    public PhotoQueryParameters withTimeStampBetween(final Date after, final Date before) {
        conditions.add("timestamp", BETWEEN, after.getTime(), before.getTime());
        return this;
    }

    /**
     * Null or empty types add no condition, so every type matches instead of the query getting an
     * empty IN list.
     */
    public PhotoQueryParameters withTypes(final Photo.Type... types) {
        if (types != null && types.length > 0) {
            conditions.add("type", IN, types);
        }
        return this;
    }

    /**
     * False selects rows hidden from the screensaver; it does not merely drop the filter.
     */
    public PhotoQueryParameters withVisibleInScreensaver(final boolean visible) {
        conditions.add("visible_in_screensaver", visible ? IS_TRUE : IS_FALSE);
        return this;
    }

}

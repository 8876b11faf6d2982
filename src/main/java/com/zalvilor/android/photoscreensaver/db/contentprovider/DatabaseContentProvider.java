/*
 * Exposes the app's SQLite database through a ContentProvider. Each URI is matched to a
 * ContentPath. Plain queries, inserts, updates and deletes go straight to the table of the same
 * name. RANDOM_PHOTO and COUNT_PHOTO instead build SQL that joins photo, album and account,
 * filtered by URI query parameters and by settings. Settings, screen size and the matcher are set
 * once in onCreate and reused for every call. call() offers one operation, which deletes rows
 * whose account no longer exists.
 */
package com.zalvilor.android.photoscreensaver.db.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.ConditionBuilder;
import com.zalvilor.android.photoscreensaver.db.DatabaseOpenHelper;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.settings.IncludeOrientation;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.b_2;

public class DatabaseContentProvider extends ContentProvider {

    /**
     * Every URI that ContentPath.makeUri builds uses this authority, and onCreate registers the
     * matcher under it, so a URI with any other authority finds no table.
     */
    public static final String AUTHORITY = "com.zalvilor.android.photoscreensaver.db";

    /**
     * The constants below are URI query parameter keys read by the getters further down; the
     * account filter is read from the key "provider".
     */
    public static final String PARAM_INCLUDE_VIDEOS_OVERRIDE_FILTER = "include_videos_override";
    public static final String PARAM_ACCOUNT_ID_FILTER = "provider";
    public static final String PARAM_CONTEXT_FILTER = "context";
    public static final String PARAM_GALLERY_FILTER = "gallery";
    public static final String PARAM_DISTINCT = "distinct";
    public static final String PARAM_GROUP_BY = "groupBy";
    public static final String PARAM_HAVING = "having";
    public static final String PARAM_LIMIT = "limit";
    public static final String PARAM_SESSION_START_TIME = "sessionStartTime";
    public static final String PARAM_YEAR_FILTER = "year";
    public static final String PARAM_SEARCH_TERM_FILTER = "search_term";
    public static final String PARAM_TIME_FROM = "time_from";

    public static final String METHOD_CLEAN_ACCOUNTS = "cleanAccounts";

    private static final Logger LOG = b_2.a(DatabaseContentProvider.class);

    /**
     * These are cumulative probability bands in getSmartRandomOrder: 0.2 for least recently seen,
     * the next 0.1 for fewest views, the next 0.05 for nearest calendar day, and the remaining
     * 0.65 for pure random order.
     */
    private static final float OLDEST_SEEN_PHOTO_WEIGHT = 0.2f;
    private static final float VIEW_COUNT_PHOTO_WEIGHT = 0.1f;
    private static final float SAME_DAY_ANY_YEAR_WEIGHT = 0.05f;

    private DatabaseOpenHelper helper;
    private UriMatcher uriMatcher;
    /**
     * Screen size is read once at creation and used as the minimum size in the low-resolution
     * filter.
     */
    private Size size;
    private SettingsHelper settings;

    @Override
    public boolean onCreate() {
        LOG.c("Created content provider");
        final Context context = Preconditions.checkNotNull(getContext());
        this.helper = new DatabaseOpenHelper(context);
        this.settings = SettingsHelper.load(context);
        this.size = DisplayUtil.getScreenSize(context);
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each path is registered with its ordinal as the match code, so getTableName can map a
        // match straight back with fromOrdinal.
        for (final ContentPath contentPath : ContentPath.values()) {
            uriMatcher.addURI(AUTHORITY, contentPath.getPath(), contentPath.ordinal());
        }
        return true;
    }

    @Override
    public void shutdown() {
        LOG.c("Shutting down content provider");
        helper.close();
    }

    private ContentPath getTableName(Uri uri) {
        final int ordinal = uriMatcher.match(uri);
        // UriMatcher returns NO_MATCH (-1) for unknown URIs, which becomes null here; callers
        // either reject null or return 0.
        return ordinal < 0 ? null : ContentPath.fromOrdinal(ordinal);
    }

    private String getGroupBy(final Uri uri) {
        return uri.getQueryParameter(PARAM_GROUP_BY);
    }

    private String getHaving(final Uri uri) {
        return uri.getQueryParameter(PARAM_HAVING);
    }

    private String getLimit(final Uri uri) {
        return uri.getQueryParameter(PARAM_LIMIT);
    }

    /**
     * Android's getBooleanQueryParameter treats "false" or "0" as false, any other value as true,
     * and a missing key as the default false.
     */
    private boolean getDistinct(final Uri uri) {
        return uri.getBooleanQueryParameter(PARAM_DISTINCT, false);
    }

    private long getSessionStartTime(final Uri uri) {
        // A missing parameter means 0, and a non-numeric value throws NumberFormatException.
        return Long.parseLong(Optional.fromNullable(uri.getQueryParameter(PARAM_SESSION_START_TIME)).or("0"));
    }

    private Optional<String> getAccountIdFilter(final Uri uri) {
        return Optional.fromNullable(uri.getQueryParameter(PARAM_ACCOUNT_ID_FILTER));
    }

    private Optional<String> getContextFilter(final Uri uri) {
        return Optional.fromNullable(uri.getQueryParameter(PARAM_CONTEXT_FILTER));
    }

    private boolean getGallery(final Uri uri) {
        return uri.getBooleanQueryParameter(PARAM_GALLERY_FILTER, false);
    }

    /**
     * This is three-state: absent when the key is missing or empty, so the settings decide;
     * otherwise the parsed true or false overrides them.
     */
    private Optional<Boolean> getIncludeVideosOverride(final Uri uri) {
        if (Strings.isNullOrEmpty(uri.getQueryParameter(PARAM_INCLUDE_VIDEOS_OVERRIDE_FILTER))) {
            return Optional.absent();
        }
        return Optional.of(uri.getBooleanQueryParameter(PARAM_INCLUDE_VIDEOS_OVERRIDE_FILTER, false));
    }

    private Optional<String> getYearFilter(final Uri uri) {
        return Optional.fromNullable(uri.getQueryParameter(PARAM_YEAR_FILTER));
    }

    private Optional<String> getSearchTerm(final Uri uri) {
        return Optional.fromNullable(uri.getQueryParameter(PARAM_SEARCH_TERM_FILTER));
    }

    /**
     * A missing value means 0. The random query then drops the time filter, but the count query
     * still adds "p.timestamp > 0".
     */
    private long getEarliestAllowedTime(final Uri uri) {
        return Long.parseLong(Optional.fromNullable(uri.getQueryParameter(PARAM_TIME_FROM)).or("0"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final ContentPath tableName = getTableName(uri);
        // Unknown URIs throw IllegalArgumentException here, while delete and update return 0 for
        // them instead.
        Preconditions.checkArgument(tableName != null, "Unable to get table name from uri: %s", uri);
        switch (tableName) {
            case RANDOM_PHOTO: {
                // The projection, selection, selectionArgs and sortOrder arguments are not used on
                // this path; every filter comes from query parameters.
                return getRandomPhotoForScreensaver(getSessionStartTime(uri), getAccountIdFilter(uri).orNull(), getContextFilter(uri).orNull(), getGallery(uri), getLimit(uri), getIncludeVideosOverride(uri), getYearFilter(uri), getSearchTerm(uri), getEarliestAllowedTime(uri));
            }
            case COUNT_PHOTO: {
                return countAllPhotosFromDate(getGallery(uri), getEarliestAllowedTime(uri));
            }
            default: {
                // Generic path: the caller's projection, selection and sort order pass through,
                // and distinct, groupBy, having and limit come from the URI.
                return helper.getReadableDatabase().query(getDistinct(uri), tableName.getTableName(), projection, selection, selectionArgs, getGroupBy(uri), getHaving(uri), sortOrder, getLimit(uri));
            }
        }
    }

    private void cleanAccounts() {
        final SQLiteDatabase db = helper.getWritableDatabase();
        // The four deletes run in one transaction; if any of them throws, endTransaction runs
        // without setTransactionSuccessful and all of them roll back.
        db.beginTransaction();
        try {
            // Delete any orphaned albums, photos, contacts or reports
            String accountsSubQuery = "SELECT id FROM "+ContentPath.ACCOUNT.getTableName();

            int albumsDeleted = db.delete(ContentPath.ALBUM.getTableName(), "account_id NOT IN("+accountsSubQuery+")", null);
            LOG.c("Deleted {} orphaned albums", albumsDeleted);

            int photosDeleted = db.delete(ContentPath.PHOTO.getTableName(), "account_id NOT IN("+accountsSubQuery+")", null);
            LOG.c("Deleted {} orphaned photos", photosDeleted);

            int contactsDeleted = db.delete(ContentPath.CONTACT.getTableName(), "account_id NOT IN("+accountsSubQuery+")", null);
            LOG.c("Deleted {} orphaned contacts", contactsDeleted);

            int reportsDeleted = db.delete(ContentPath.REPORT.getTableName(), "account_id NOT IN("+accountsSubQuery+")", null);
            LOG.c("Deleted {} orphaned reports", reportsDeleted);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The inner subquery applies every filter and keeps the oldest photos up to the photo count
     * limit. The outer query may drop photos already viewed in this session, then orders the rest
     * (smart random keys first, then RANDOM()) and applies the optional limit.
     */
    private Cursor getRandomPhotoForScreensaver(long sessionStartTime, String accountIdFilter, String contextFilter, boolean gallery, String limit, Optional<Boolean> includeVideosOverride, Optional<String> yearFilter, Optional<String> searchTerm, long earliestAllowedTime) {
        final ConditionBuilder conditionBuilder = new ConditionBuilder();
        // Gallery mode checks visibility only on the album and the account, while screensaver mode
        // also requires the photo itself to be visible.
        if (gallery) {
            conditionBuilder.add("a.visible_in_gallery = 1");
            conditionBuilder.add("c.visible_in_gallery = 1");
        } else {
            conditionBuilder.add("a.visible_in_screensaver = 1");
            conditionBuilder.add("p.visible_in_screensaver = 1");
            conditionBuilder.add("c.visible_in_screensaver = 1");
        }
        if (accountIdFilter != null) {
            conditionBuilder.add("a.account_id = ?", accountIdFilter);
        }
        if (contextFilter != null) {
            conditionBuilder.add("a.context = ?", contextFilter);
        }
        // Video precedence: an explicit override wins. Without one, the gallery includes videos,
        // and the screensaver includes them only when the slideshow style supports video and the
        // account has include_video_in_screensaver set.
        if (includeVideosOverride.isPresent()) {
            if (includeVideosOverride.get()) {
                conditionBuilder.add("p.type IN(?, ?)", Photo.Type.PHOTO, Photo.Type.VIDEO);
            } else {
                conditionBuilder.add("p.type = ?", Photo.Type.PHOTO);
            }
        } else {
            if (gallery) {
                conditionBuilder.add("p.type IN(?, ?)", Photo.Type.PHOTO, Photo.Type.VIDEO);
            } else {
                if (settings.get(Setting.SLIDESHOW_STYLE).isSupportVideo()) {
                    conditionBuilder.add("(p.type = ? OR (p.type = ? AND c.include_video_in_screensaver = 1))", Photo.Type.PHOTO, Photo.Type.VIDEO);
                } else {
                    conditionBuilder.add("p.type = ?", Photo.Type.PHOTO);
                }
            }
        }
        // The orientation filter applies only to the screensaver; any orientation setting other
        // than LANDSCAPE or PORTRAIT adds no condition.
        if (!gallery) {
            final IncludeOrientation orientation = settings.get(Setting.INCLUDE_ORIENTATION_IN_SCREENSAVER);
            if (orientation == IncludeOrientation.LANDSCAPE) {
                conditionBuilder.add("p.portrait = 0");
            } else if (orientation == IncludeOrientation.PORTRAIT) {
                conditionBuilder.add("p.portrait = 1");
            }
        }

        if (!settings.get(Setting.INCLUDE_LOW_RES_PHOTOS)) {
            conditionBuilder.add(getIncludeLowResPhotosCondition());
        }
        if (yearFilter.isPresent()) {
            // Timestamps are stored in milliseconds, so they are divided by 1000 for 'unixepoch',
            // and the four-digit year text is compared with the parameter as a string.
            conditionBuilder.add("strftime('%Y', p.timestamp/1000, 'unixepoch') = ?", yearFilter.get());
        }
        if (searchTerm.isPresent()) {
            // The % wildcards make this a substring match across photo title, photo description
            // and album title; a % or _ inside the term also acts as a wildcard.
            final String term = "%"+searchTerm.get()+"%";
            conditionBuilder.add("(p.title LIKE ? OR p.description LIKE ? OR a.title LIKE ?)", term, term, term);
        }
        if (earliestAllowedTime > 0) {
            conditionBuilder.add("p.timestamp > ?", earliestAllowedTime);
        }

        final List<String> orderBy = Lists.newLinkedList();
        // Smart ordering is used only when one photo or an unlimited set is requested. A
        // non-numeric limit throws NumberFormatException. RANDOM() is always the last key, so ties
        // are shuffled.
        if (limit == null || Integer.parseInt(limit) == 1) {
            orderBy.addAll(getSmartRandomOrder());
        }
        orderBy.add("RANDOM() DESC");

        // Because the inner query sorts by timestamp ascending before LIMIT, a photo count limit
        // of N keeps the N oldest matching photos; with no limit set, Integer.MAX_VALUE leaves the
        // set effectively uncapped.
        final int maxPhotoCount = settings.getPhotoCountLimit().or(Integer.MAX_VALUE);
        // For a limit above 1 every photo stays eligible. Otherwise photos viewed at or after
        // sessionStartTime are excluded; with the default start time of 0, only photos whose
        // last_view_timestamp is NULL or negative remain.
        final String whereClause = limit != null && Integer.parseInt(limit) > 1 ? "" : " WHERE p.last_view_timestamp IS NULL OR p.last_view_timestamp < "+sessionStartTime;
        // Bound arguments appear only in the inner WHERE, so ConditionBuilder's argument order
        // must match its placeholder order. Limit, count cap and session time are concatenated
        // into the SQL text rather than bound.
        final String sql = "SELECT p.* FROM (SELECT p.* FROM "+ContentPath.PHOTO.getTableName()+" AS p INNER JOIN "+ContentPath.ALBUM.getTableName()+" AS a ON a.id=p.album_id INNER JOIN "+ContentPath.ACCOUNT.getTableName()+" AS c ON c.id=a.account_id WHERE "+conditionBuilder.where()+" ORDER BY p.timestamp ASC LIMIT "+maxPhotoCount+") AS p"+whereClause+" ORDER BY "+ Joiner.on(", ").join(orderBy)+(limit == null ? "" : " LIMIT "+limit);
        return helper.getReadableDatabase().rawQuery(sql, conditionBuilder.args());
    }

    /**
     * Applies the same visibility, video, orientation and low-resolution rules as the screensaver
     * path, without the override, account, context, year, search and count-limit filters. It
     * returns one row with the column num_photos.
     */
    private Cursor countAllPhotosFromDate(boolean gallery, long earliestAllowedTime) {
        final ConditionBuilder conditionBuilder = new ConditionBuilder();
        if (gallery) {
            conditionBuilder.add("a.visible_in_gallery = 1");
            conditionBuilder.add("c.visible_in_gallery = 1");
        } else {
            conditionBuilder.add("a.visible_in_screensaver = 1");
            conditionBuilder.add("p.visible_in_screensaver = 1");
            conditionBuilder.add("c.visible_in_screensaver = 1");
        }
        if (gallery) {
            conditionBuilder.add("p.type IN(?, ?)", Photo.Type.PHOTO, Photo.Type.VIDEO);
        } else {
            if (settings.get(Setting.SLIDESHOW_STYLE).isSupportVideo()) {
                conditionBuilder.add("(p.type = ? OR (p.type = ? AND c.include_video_in_screensaver = 1))", Photo.Type.PHOTO, Photo.Type.VIDEO);
            } else {
                conditionBuilder.add("p.type = ?", Photo.Type.PHOTO);
            }
        }
        if (!gallery) {
            final IncludeOrientation orientation = settings.get(Setting.INCLUDE_ORIENTATION_IN_SCREENSAVER);
            if (orientation == IncludeOrientation.LANDSCAPE) {
                conditionBuilder.add("p.portrait = 0");
            } else if (orientation == IncludeOrientation.PORTRAIT) {
                conditionBuilder.add("p.portrait = 1");
            }
        }
        if (!settings.get(Setting.INCLUDE_LOW_RES_PHOTOS)) {
            conditionBuilder.add(getIncludeLowResPhotosCondition());
        }
        conditionBuilder.add("p.timestamp > ?", earliestAllowedTime);
        final String sql = "SELECT COUNT(*) AS num_photos FROM "+ContentPath.PHOTO.getTableName()+" AS p INNER JOIN "+ContentPath.ALBUM.getTableName()+" AS a ON a.id=p.album_id INNER JOIN "+ContentPath.ACCOUNT.getTableName()+" AS c ON c.id=a.account_id WHERE "+conditionBuilder.where();
        return helper.getReadableDatabase().rawQuery(sql, conditionBuilder.args());
    }

    /**
     * Landscape photos must be at least as wide as the screen, and as tall too when the first crop
     * mode is CENTER_CROP; portrait photos must be at least as tall, and as wide under
     * CENTER_CROP. On a 1920x1080 screen with both modes CENTER_CROP, the args are [1920, 1080,
     * 1080, 1920], in placeholder order.
     */
    private Pair<String, Iterable<?>> getIncludeLowResPhotosCondition() {
        final List<Object> args = Lists.newLinkedList();

        final ImageView.ScaleType cropMode = settings.getCropMode(false, false);
        String snippet = "p.width >= ?";
        args.add(size.getWidth());
        if (cropMode == ImageView.ScaleType.CENTER_CROP) {
            snippet = snippet +" AND p.height >= ?";
            args.add(size.getHeight());
        }

        final ImageView.ScaleType cropModePortrait = settings.getCropMode(false, true);
        String snippetPortrait = "p.height >= ?";
        args.add(size.getHeight());
        if (cropModePortrait == ImageView.ScaleType.CENTER_CROP) {
            snippetPortrait = snippetPortrait +" AND p.width >= ?";
            args.add(size.getWidth());
        }

        return Pair.<String, Iterable<?>>create("((p.portrait = 0 AND "+snippet+") OR (p.portrait = 1 AND "+snippetPortrait+"))", args);
    }


    private Collection<String> getSmartRandomOrder() {
        if (settings.get(Setting.USE_SMART_RANDOM)) {
            // nextFloat returns a value in [0, 1): 0.1 orders by last view, 0.25 (≤ 0.3) by view
            // count, 0.33 (≤ 0.35) by nearest calendar day, and 0.5 returns an empty list, leaving
            // only RANDOM().
            final float random = ThreadLocalRandom.current().nextFloat();
            if (random <= OLDEST_SEEN_PHOTO_WEIGHT) {
                return Collections.singleton("p.last_view_timestamp ASC");
            } else if (random <= OLDEST_SEEN_PHOTO_WEIGHT + VIEW_COUNT_PHOTO_WEIGHT) {
                return Collections.singleton("p.view_count ASC");
            } else if (random <= OLDEST_SEEN_PHOTO_WEIGHT + VIEW_COUNT_PHOTO_WEIGHT + SAME_DAY_ANY_YEAR_WEIGHT) {
                // Month times 100 plus day turns a date into one number (month 3, day 14 gives
                // 314), so the absolute difference from today's number puts photos from the
                // nearest calendar day first, whatever their year.
                return Collections.singleton("ABS(((strftime('%m', 'now') * 100) + strftime('%d', 'now')) - ((strftime('%m', p.timestamp / 1000, 'unixepoch') * 100) + strftime('%d', p.timestamp / 1000, 'unixepoch'))) ASC");
            }
        }
        return Collections.emptyList();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ContentPath tableName = getTableName(uri);
        Preconditions.checkArgument(tableName != null, "Unable to get table name from uri: %s", uri);
        // CONFLICT_REPLACE replaces any existing row that clashes on a unique constraint instead
        // of failing. The URI passed in is returned, not a URI for the new row.
        helper.getWritableDatabase().insertWithOnConflict(tableName.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final ContentPath tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        return helper.getWritableDatabase().delete(tableName.getTableName(), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final ContentPath tableName = getTableName(uri);
        if (tableName == null) {
            return 0;
        }
        return helper.getWritableDatabase().update(tableName.getTableName(), values, selection, selectionArgs);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // METHOD_CLEAN_ACCOUNTS is the only supported method; it ignores arg and extras and
        // returns a null Bundle. Any other name throws UnsupportedOperationException, and a null
        // method throws NullPointerException from the string switch.
        switch (method) {
            case METHOD_CLEAN_ACCOUNTS: cleanAccounts(); return null;

            default: throw new UnsupportedOperationException("Unsupported method: "+method);
        }
    }

}

/*
 * Writes album rows in three ways: full inserts or replacements from an Album, batched deletes by
 * id, and narrow updates that touch only a few columns of one row matched by id. The derived month
 * and year columns are written together with published, so the month and year grouping in
 * AlbumReadDao stays consistent with the timestamp. The database handle comes from the base class,
 * and no method here opens its own transaction.
 */
package com.zalvilor.android.photoscreensaver.db.dao.album;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class AlbumWriteDao extends AlbumReadDao {

    public AlbumWriteDao(final SQLiteDatabase db) {
        super(db);
    }

    public void deleteAll(final Collection<String> keys) {
        // Deletes in chunks of 500 ids, one statement per chunk, which keeps each statement's
        // bound-parameter count bounded. For example, 1200 keys run three deletes of 500, 500 and
        // 200. An empty collection runs none. The chunks are not atomic together unless the caller
        // wraps them in a transaction.
        for (List<String> batch : Iterables.partition(keys, 500)) {
            db.delete("album", "id" + " IN (" + DatabaseUtil.makePlaceholders(batch.size()) + ")", batch.toArray(new String[0]));
        }
    }

    public void save(final Album album) {
        // Provider, source type and sort mode are stored by enum name and must be non-null.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("id", album.getId());
        contentValues.put("parent_id", album.getParentId());
        contentValues.put("provider", album.getProvider().name());
        contentValues.put("source", album.getSourceType().name());
        contentValues.put("source_id", album.getSourceId());
        contentValues.put("account_id", album.getAccountId());
        contentValues.put("context", album.getContext());
        contentValues.put("title", album.getTitle());
        contentValues.put("num_photos", album.getNumPhotos());
        contentValues.put("num_albums", album.getNumAlbums());
        contentValues.put("published", DateUtil.toTimestamp(album.getPublished()));
        contentValues.put("updated", DateUtil.toTimestamp(album.getUpdated()));
        // The single thumbnail is encoded as a one-element source set, or as an empty set when it
        // is null. updateThumbnail uses the same encoding.
        contentValues.put("thumbnail", DatabaseUtil.encodeSources(Optional.ofNullable(album.getThumbnail()).map(Collections::singleton).orElse(Collections.emptySet())));
        contentValues.put("sort", album.getSortMode().name());
        contentValues.put("sort_value", album.getSortValue());
        contentValues.put("visible_in_gallery", album.isVisibleInGallery());
        contentValues.put("visible_in_screensaver", album.isVisibleInScreensaver());
        contentValues.put("version", album.getVersion());
        contentValues.put("recommendable", album.isRecommendable());
        // month and year are derived from published on every save, so they always match it.
        contentValues.put("month", DateUtil.getMonth(album.getPublished()));
        contentValues.put("year", DateUtil.getYear(album.getPublished()));

        // replaceOrThrow inserts the row, or replaces a row that conflicts on a unique key. It
        // throws SQLException on failure instead of returning -1.
        db.replaceOrThrow("album", null, contentValues);
    }

    public void updateNumAlbums(final Album album) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("num_albums", album.getNumAlbums());
        // Rows are matched by id only. An unknown id updates nothing, and the returned row count
        // is ignored.
        db.update("album", contentValues, "id" + " = ?", new String[] { album.getId() });
    }

    public void updateNumPhotos(final Album album) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("num_photos", album.getNumPhotos());
        db.update("album", contentValues, "id" + " = ?", new String[] { album.getId() });
    }

    public void updatePublished(final Album album) {
        final ContentValues contentValues = new ContentValues();
        // published, month and year change together. Updating published alone would leave the
        // month and year groups pointing at the old period.
        contentValues.put("published", DateUtil.toTimestamp(album.getPublished()));
        contentValues.put("month", DateUtil.getMonth(album.getPublished()));
        contentValues.put("year", DateUtil.getYear(album.getPublished()));
        db.update("album", contentValues, "id" + " = ?", new String[] { album.getId() });
    }

    public void updateRecommendable(final Album album) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("recommendable", album.isRecommendable());
        db.update("album", contentValues, "id" + " = ?", new String[] { album.getId() });
    }

    public void updateSharedVisibility(final Account<?> account, final boolean visibleInScreensaver, final boolean visibleInGallery) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("visible_in_screensaver", visibleInScreensaver);
        contentValues.put("visible_in_gallery", visibleInGallery);
        // The % wildcards let LIKE match the marker anywhere in id or parent_id, mirroring
        // isSharedAlbumOrSharedParentAlbum. The account_id condition limits the change to one
        // account's albums, and the same value is bound for both LIKE arguments.
        final String sharedAlbumsParam = "%sharedalbums%";
        db.update(
            "album",
            contentValues,
            "account_id" + " = ? AND (" + "id" + " LIKE ? OR " + "parent_id" + " LIKE ?)",
            new String[] { account.getId(), sharedAlbumsParam, sharedAlbumsParam }
        );
    }

    public void updateThumbnail(final Album album) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("thumbnail", DatabaseUtil.encodeSources(Optional.ofNullable(album.getThumbnail()).map(Collections::singleton).orElse(Collections.emptySet())));
        db.update("album", contentValues, "id" + " = ?", new String[] { album.getId() });
    }

    public void updateVisibility(final Album album) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("visible_in_gallery", album.isVisibleInGallery());
        contentValues.put("visible_in_screensaver", album.isVisibleInScreensaver());
        db.update("album", contentValues, "id" + " = ?", new String[] { album.getId() });
    }
}

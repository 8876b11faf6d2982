/*
 * Writes photo rows to the SQLite "photo" table, using the db handle that the read-side DAO's
 * constructor stores. save flattens a Photo into one full row and inserts or replaces it. The two
 * update methods rewrite only their own columns, matched by id. The two delete methods remove rows
 * by photo id or by album id. None of these methods opens a transaction, so a caller that needs
 * several writes to be atomic must wrap them itself.
 */
package com.zalvilor.android.photoscreensaver.db.dao.photo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;

public class PhotoWriteDao extends PhotoReadDao {

    public PhotoWriteDao(final SQLiteDatabase db, final SettingsHelper settingsHelper, final PurchaseHelper purchaseHelper) {
        super(db, settingsHelper, purchaseHelper);
    }

    /**
     * Removes the single row whose id matches; if no row matches, the delete affects zero rows and
     * nothing fails.
     */
    public void delete(final Photo photo) {
        final String[] whereArgs = new String[] { photo.getId() };
        db.delete("photo", "id = ?", whereArgs);
    }

    public void deleteInAllAlbums(final Collection<String> albumIds) {
        // Delete in batches of 500 so the number of bound arguments stays small
        for (List<String> batch : Iterables.partition(albumIds, 500)) {
            // Each batch's placeholder list is sized from that batch, so the last, shorter batch
            // still matches its argument array: 1,200 ids run as deletes of 500, 500 and 200, and
            // an empty collection runs none.
            db.delete(
                    "photo",
                    "album_id IN (" + DatabaseUtil.makePlaceholders(batch.size()) + ")",
                    batch.toArray(new String[0])
            );
        }
    }

    /**
     * Serialises every persisted field into one row. Enums are stored by name(), so renaming a
     * constant changes what later reads see. Month and year are derived from the same timestamp as
     * the timestamp column, so the three stay consistent.
     */
    public void save(final Photo photo) {
        final ContentValues values = new ContentValues();
        values.put("id", photo.getId());
        values.put("provider", photo.getProvider().name());
        values.put("source", photo.getSourceType().name());
        values.put("source_id", photo.getSourceId());
        values.put("account_id", photo.getAccountId());
        values.put("context", photo.getContext());
        values.put("album_id", photo.getAlbumId());
        values.put("timestamp", DateUtil.toTimestamp(photo.getTimestamp()));
        values.put("portrait", photo.isPortrait());
        values.put("latitude", photo.getLatitude());
        values.put("longitude", photo.getLongitude());
        values.put("location", photo.getLocation());
        values.put("uri", DatabaseUtil.encodeSources(photo.getSources()));
        values.put("type", photo.getType().name());
        values.put("width", photo.getSize().getWidth());
        values.put("height", photo.getSize().getHeight());
        values.put("sort", photo.getSortValue());
        values.put("title", photo.getTitle());
        values.put("filename", photo.getFilename());
        values.put("photographer", photo.getPhotographer());
        values.put("description", photo.getDescription());
        values.put("view_count", photo.getViewCount());
        values.put("last_view_timestamp", DateUtil.toTimestamp(photo.getLastViewTimestamp()));
        values.put("visible_in_screensaver", photo.isVisibleInScreensaver());
        values.put("exif", JsonUtil.write(photo.getExif().entrySet()));
        values.put("month", DateUtil.getMonth(photo.getTimestamp()));
        values.put("year", DateUtil.getYear(photo.getTimestamp()));
        // replaceOrThrow issues INSERT OR REPLACE: a row that clashes on a unique constraint is
        // replaced instead of failing, and any other SQL error throws.
        db.replaceOrThrow("photo", null, values);
    }

    /**
     * Touches only the two view columns and leaves the rest of the row as saved; an unknown id
     * updates nothing and inserts nothing.
     */
    public void updateViewCountAndLastViewTimestamp(final Photo photo) {
        final ContentValues values = new ContentValues();
        values.put("view_count", photo.getViewCount());
        values.put("last_view_timestamp", DateUtil.toTimestamp(photo.getLastViewTimestamp()));

        final String[] whereArgs = new String[] { photo.getId() };
        db.update("photo", values, "id = ?", whereArgs);
    }

    /**
     * Same pattern for the visibility flag alone, so a visibility change cannot overwrite view
     * counts or other columns written since the photo was loaded.
     */
    public void updateVisibility(final Photo photo) {
        final ContentValues values = new ContentValues();
        values.put("visible_in_screensaver", photo.isVisibleInScreensaver());

        final String[] whereArgs = new String[] { photo.getId() };
        db.update("photo", values, "id = ?", whereArgs);
    }
}

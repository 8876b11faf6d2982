/*
 * Adds writes to the account read queries: a full save, a delete and two single-column updates,
 * all keyed by account id. `save` writes every column in the same form the mapper reads back, with
 * the provider as its enum name and the data as JSON. The partial updates change only their own
 * column and leave the rest of the row as it is.
 */
package com.zalvilor.android.photoscreensaver.db.dao.account;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.util.JsonUtil;

public class AccountWriteDao extends AccountReadDao {

    public AccountWriteDao(final SQLiteDatabase db) {
        super(db);
    }

    /**
     * Deletes by id only; other fields of the passed account are not compared.
     */
    public <T extends Account.Data> void delete(final Account<T> account) {
        db.delete(TABLE, FIELD_ID + " = ?", new String[] { account.getId() });
    }

    /**
     * Writes every column, so a changed flag or name needs a full save, while clicks and data also
     * have cheaper single-column updates.
     */
    public <T extends Account.Data> Account<T> save(final Account<T> account) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_ID, account.getId());
        contentValues.put(FIELD_NAME, account.getName());
        contentValues.put(FIELD_PROVIDER, account.getProvider().name());
        // Data is stored as JSON here and parsed back with the provider's account data type when
        // read.
        contentValues.put(FIELD_DATA, JsonUtil.write(account.getData()));
        contentValues.put(FIELD_VISIBLE_IN_SCREENSAVER, account.isVisibleInScreensaver());
        contentValues.put(FIELD_VISIBLE_IN_GALLERY, account.isVisibleInGallery());
        contentValues.put(FIELD_RECOMMEND_CHANGED_ALBUMS, account.isRecommendChangedAlbums());
        contentValues.put(FIELD_INCLUDE_VIDEO_IN_SCREENSAVER, account.isIncludeVideoInScreensaver());
        contentValues.put(FIELD_INCLUDE_NEW_ALBUMS, account.isIncludeNewAlbums());
        contentValues.put(FIELD_CLICKS, account.getClicks());
        // SQLite REPLACE deletes any row that clashes on a unique key and inserts this one, so
        // saving an existing id overwrites it; any other failure throws `SQLException` instead of
        // returning -1.
        db.replaceOrThrow(TABLE, null, contentValues);

        // Returns the same instance it was given, unchanged.
        return account;
    }

    /**
     * Only the clicks column is written; if no row has this id, nothing changes and no error is
     * raised.
     */
    public <T extends Account.Data> void updateClicks(final Account<T> account) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_CLICKS, account.getClicks());
        db.update(TABLE, contentValues, "id = ?", new String[] { account.getId() });
    }

    /**
     * Serializes the current data again and writes only that column, leaving flags and clicks as
     * stored.
     */
    public <T extends Account.Data> void updateData(final Account<T> account) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_DATA, JsonUtil.write(account.getData()));
        db.update(TABLE, contentValues, "id = ?", new String[] { account.getId() });
    }
}

/*
 * Finds the id that a media item has in another source, given its id in the origin source and both
 * source kinds.
 */
package com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;

import java.util.Optional;

public class MediaIdMappingReadDao extends MediaIdMappingBaseDao {

    public MediaIdMappingReadDao(final SQLiteDatabase db) {
        super(db);
    }

    /**
     * Sources are matched by enum name, as save stores them; try-with-resources closes the cursor
     * after DatabaseUtil.readSingle turns it into an Optional result id.
     */
    public Optional<String> lookup(final String originId, final MediaSource originSource, final MediaSource resultSource) {
        final String[] projection = {FIELD_RESULT_ID};
        final String selection = FIELD_ORIGIN_ID + " = ? AND " + FIELD_ORIGIN_SOURCE + " = ? AND " + FIELD_RESULT_SOURCE + " = ?";
        final String[] selectionArgs = {originId, originSource.name(), resultSource.name()};

        try (Cursor c = db.query(TABLE, projection, selection, selectionArgs, null, null, null)) {
            return DatabaseUtil.readSingle(c, DatabaseUtil.toStringValue());
        }
    }

}

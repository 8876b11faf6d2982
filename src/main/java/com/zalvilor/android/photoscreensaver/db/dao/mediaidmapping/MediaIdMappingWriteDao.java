/*
 * Stores id mappings so that lookup, which this class inherits from MediaIdMappingReadDao, can
 * find them later.
 */
package com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class MediaIdMappingWriteDao extends MediaIdMappingReadDao {

    public MediaIdMappingWriteDao(final SQLiteDatabase db) {
        super(db);
    }

    public void save(final String originId, final MediaSource originSource, final String resultId, final MediaSource resultSource) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_ORIGIN_ID, originId);
        values.put(FIELD_ORIGIN_SOURCE, originSource.name());
        values.put(FIELD_RESULT_ID, resultId);
        values.put(FIELD_RESULT_SOURCE, resultSource.name());
        // replaceOrThrow replaces any row that clashes on a unique constraint, and it throws
        // SQLException on failure instead of returning -1.
        db.replaceOrThrow(TABLE, null, values);
    }

}

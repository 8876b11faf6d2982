/*
 * Names the media_id_mapping table and its four columns, and holds the SQLiteDatabase that the
 * read and write DAOs run their queries against.
 */
package com.zalvilor.android.photoscreensaver.db.dao.mediaidmapping;

import android.database.sqlite.SQLiteDatabase;

public class MediaIdMappingBaseDao {

    public static final String TABLE = "media_id_mapping";

    static final String FIELD_ORIGIN_ID = "origin_id";
    static final String FIELD_ORIGIN_SOURCE = "origin_source";
    static final String FIELD_RESULT_ID = "result_id";
    static final String FIELD_RESULT_SOURCE = "result_source";

    protected final SQLiteDatabase db;

    MediaIdMappingBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

}

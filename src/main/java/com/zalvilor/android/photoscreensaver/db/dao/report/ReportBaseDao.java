/*
 * Defines the report table and its column names, and builds a cursor mapper that turns rows into
 * `Report` objects. The read DAO subclasses this and the write DAO extends that in turn, so both
 * share the constants, the database handle and the mapper.
 */
package com.zalvilor.android.photoscreensaver.db.dao.report;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public class ReportBaseDao {

    public static final String TABLE = "report";

    /**
     * Package-private column names; `ReportWriteDao.save` writes the same names that `toReport`
     * reads.
     */
    static final String FIELD_PROVIDER = "provider";
    static final String FIELD_ACCOUNT_ID = "account_id";
    static final String FIELD_TIMESTAMP = "timestamp";
    static final String FIELD_STATUS = "status";
    static final String FIELD_MESSAGE = "message";

    protected final SQLiteDatabase db;

    /**
     * Package-private, so instances come only through subclasses in this package.
     */
    ReportBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Builds a new mapper on each call because the mapper keeps column indexes as state.
     * `bindColumns` looks each index up by name and `bind` reads every row by those indexes; until
     * `bindColumns` has run they are all zero. `getColumnIndexOrThrow` throws if a column is
     * missing from the cursor.
     */
    static TypedCursorMapper<Report> toReport() {
        return new TypedCursorMapper<Report>() {

            private int provider;
            private int accountId;
            private int timestamp;
            private int status;
            private int message;

            @Override
            protected Report bind(final Cursor cursor) {
                // Provider and status come back through `readEnum` with a null last argument, and
                // the timestamp through `readDate`, which mirrors how `save` stores them.
                return new Report(
                        DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                        cursor.getString(accountId),
                        DatabaseUtil.readDate(cursor, timestamp),
                        DatabaseUtil.readEnum(cursor, status, Report.Status.class, null),
                        cursor.getString(message)
                );
            }

            @Override
            protected void bindColumns(final Cursor cursor) {
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                timestamp = cursor.getColumnIndexOrThrow(FIELD_TIMESTAMP);
                status = cursor.getColumnIndexOrThrow(FIELD_STATUS);
                message = cursor.getColumnIndexOrThrow(FIELD_MESSAGE);

            }
        };
    }
}

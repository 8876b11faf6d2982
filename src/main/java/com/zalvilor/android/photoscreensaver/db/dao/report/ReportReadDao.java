/*
 * Read-only queries over the report table, each mapped through `toReport` and closing its cursor
 * with try-with-resources once the rows are read. Reports are selected by account id only.
 */
package com.zalvilor.android.photoscreensaver.db.dao.report;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;

import java.util.Collection;
import java.util.Optional;

public class ReportReadDao extends ReportBaseDao {

    public ReportReadDao(final SQLiteDatabase db) {
        super(db);
    }

    public Collection<Report> all() {
        // Null columns and selection return every column of every row, across all accounts.
        try (final Cursor cursor = db.query(TABLE, null, null, null, null, null, null)) {
            return DatabaseUtil.readList(cursor, toReport());
        }
    }

    public Collection<Report> getByAccount(final Account<?> account) {
        final String[] selectionArgs = new String[] {
                account.getId()
        };
        // The account id is bound as a `?` argument rather than concatenated into the SQL.
        try (final Cursor cursor = db.query(TABLE, null, FIELD_ACCOUNT_ID + " = ?", selectionArgs, null, null, null)) {
            return DatabaseUtil.readList(cursor, toReport());
        }
    }

    public Optional<Report> getLatestByAccount(final Account<?> account) {
        final String[] selectionArgs = new String[] {
                account.getId()
        };
        // Sorting by timestamp descending puts the newest report in the first row, which is the
        // one `readSingle` is handed to map.
        try (final Cursor cursor = db.query(TABLE, null, FIELD_ACCOUNT_ID + " = ?", selectionArgs, null, null, FIELD_TIMESTAMP + " DESC", null)) {
            return DatabaseUtil.readSingle(cursor, toReport());
        }
    }

}

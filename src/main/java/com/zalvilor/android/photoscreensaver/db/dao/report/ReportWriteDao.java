/*
 * Adds write operations to the read DAO: removing all of an account's reports and storing a single
 * report.
 */
package com.zalvilor.android.photoscreensaver.db.dao.report;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.util.DateUtil;

public class ReportWriteDao extends ReportReadDao {

    public ReportWriteDao(final SQLiteDatabase db) {
        super(db);
    }

    public void deleteByAccount(final Account<?> account) {
        final String[] args = new String[] {
                account.getId()
        };
        // Removes every row whose account id matches, whatever its provider or status.
        db.delete(TABLE, FIELD_ACCOUNT_ID + " = ?", args);
    }

    public void save(final Report report) {
        final ContentValues values = new ContentValues();
        // Enums are stored by constant name, so renaming a `PhotoProviderType` or `Status`
        // constant changes what older rows hold. A null provider or status fails here on `name()`.
        values.put(FIELD_PROVIDER, report.getProvider().name());
        values.put(FIELD_ACCOUNT_ID, report.getAccountId());
        values.put(FIELD_TIMESTAMP, DateUtil.toTimestamp(report.getTimestamp()));
        values.put(FIELD_STATUS, report.getStatus().name());
        values.put(FIELD_MESSAGE, report.getMessage());
        // Insert-or-replace: a row that clashes with a unique constraint of the table is
        // overwritten, and other failures throw `SQLException` instead of returning -1.
        db.replaceOrThrow(TABLE, null, values);
    }
}

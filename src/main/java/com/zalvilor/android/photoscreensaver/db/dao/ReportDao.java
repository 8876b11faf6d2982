/*
 * Persists report rows, each holding a provider, account id, timestamp, status and message, and
 * reads them back as Report objects. save builds ContentValues for one insert. getByAccount and
 * all query every column and map each row with the mapper from toReport, and deleteByAccount
 * removes all rows for one account. The timestamp is converted by DateUtil.toTimestamp on write
 * and by DatabaseUtil.readDate on read, and both enums are stored by name.
 */
package com.zalvilor.android.photoscreensaver.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.contentprovider.ContentPath;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Report;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(ReportDao.class);

    /**
     * These names must match the columns of the table behind ContentPath.REPORT, since save writes
     * them and bindColumns looks them up by name.
     */
    private static final String FIELD_PROVIDER = "provider";
    private static final String FIELD_ACCOUNT_ID = "account_id";
    private static final String FIELD_TIMESTAMP = "timestamp";
    private static final String FIELD_STATUS = "status";
    private static final String FIELD_MESSAGE = "message";

    public ReportDao(Context context) {
        super(context, ContentPath.REPORT, LOG);
    }

    public void save(Report report) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_PROVIDER, report.getProvider().name());
        values.put(FIELD_ACCOUNT_ID, report.getAccountId());
        // The date is converted to its stored form here and turned back by DatabaseUtil.readDate
        // in toReport, so the two conversions must stay compatible.
        values.put(FIELD_TIMESTAMP, DateUtil.toTimestamp(report.getTimestamp()));
        values.put(FIELD_STATUS, report.getStatus().name());
        values.put(FIELD_MESSAGE, report.getMessage());
        try {
            content.insert(uri, values);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Removes every report whose account id equals the account's id, and the count of deleted rows
     * is discarded.
     */
    public void deleteByAccount(Account<?> account) {
        final String where = FIELD_ACCOUNT_ID + " = ?";
        final String[] args = {account.getId()};
        try {
            content.delete(uri, where, args);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Filters on account id only, with no sort order, and maps every matching row through
     * toReport.
     */
    public Collection<Report> getByAccount(Account<?> account) {
        final String where = FIELD_ACCOUNT_ID + " = ?";
        final String[] args = {account.getId()};
        try (Cursor cursor = content.query(uri, null, where, args, null)) {
            return DatabaseUtil.readList(cursor, toReport());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Reads every report row with no filter and no sort order, so the rows come back in whatever
     * order the provider returns them.
     */
    public Collection<Report> all() {
        try (Cursor cursor = content .query(uri, null, null, null, null)) {
            return DatabaseUtil.readList(cursor, toReport());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Each call gives a fresh mapper that caches column indexes for its cursor. Both readers query
     * all columns, which getColumnIndexOrThrow in bindColumns requires.
     */
    private static TypedCursorMapper<Report> toReport() {
        return new TypedCursorMapper<Report>() {
            private int provider;
            private int accountId;
            private int timestamp;
            private int status;
            private int message;

            @Override
            protected void bindColumns(Cursor cursor) {
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                timestamp = cursor.getColumnIndexOrThrow(FIELD_TIMESTAMP);
                status = cursor.getColumnIndexOrThrow(FIELD_STATUS);
                message = cursor.getColumnIndexOrThrow(FIELD_MESSAGE);
            }

            @Override
            protected Report bind(Cursor cursor) {
                // The arguments follow the Report constructor order: provider, account id,
                // timestamp, status, message. Both enums are read with null as the last readEnum
                // argument.
                return new Report(
                        DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                        cursor.getString(accountId),
                        DatabaseUtil.readDate(cursor, timestamp),
                        DatabaseUtil.readEnum(cursor, status, Report.Status.class, null),
                        cursor.getString(message));
            }
        };
    }
}

/*
 * Read-only queries on the account table, each opening a cursor in try-with-resources and turning
 * its rows into `Account` objects through the shared mapper. Every row query selects all columns,
 * because the mapper needs each one. The gallery and screensaver lists come back ordered by
 * clicks, highest first.
 */
package com.zalvilor.android.photoscreensaver.db.dao.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class AccountReadDao extends AccountBaseDao {

    public AccountReadDao(final SQLiteDatabase db) {
        super(db);
    }

    @SuppressWarnings("unchecked")
    public <T extends Account.Data> Set<Account<T>> all() {
        // The null projection selects every column, which the mapper needs; duplicates by id
        // collapse in the set because `Account` equality is by id.
        try (final Cursor cursor = db.query(TABLE, null, null, null, null, null, null)) {
            return DatabaseUtil.readSet(cursor, toAccount());
        }
    }

    /**
     * Returns 0 rather than throwing when the query yields no row to read.
     */
    public int countVisibleInGallery() {
        // Counts rows in SQL instead of loading and mapping whole accounts.
        final String[] cols = new String[] { "COUNT(1)" };
        try (final Cursor cursor = db.query(TABLE, cols, String.format("%s = 1", FIELD_VISIBLE_IN_GALLERY), null, null, null, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).orElse(0);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Account.Data> Collection<Account<T>> get(final PhotoProviderType ... providers) {
        // One `?` is generated per provider and each name is bound as an argument rather than
        // built into the SQL; two providers give "provider IN (?,?)".
        final String selection = String.format("%s IN (%s)", FIELD_PROVIDER, DatabaseUtil.makePlaceholders(providers.length));
        final String[] selectionArgs = Arrays.stream(providers).map(Enum::name).toArray(String[]::new);
        try (final Cursor cursor = db.query(TABLE, null, selection, selectionArgs, null, null, null)) {
            return DatabaseUtil.readList(cursor, toAccount());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Account.Data> Optional<Account<T>> get(final String id, final Class<T> dataClass) {
        if (Strings.isNullOrEmpty(id)) {
            return Optional.empty();
        }
        final String selection = String.format("%s = ?", FIELD_ID);
        final String[] selectionArgs = new String[] { id };
        try (final Cursor cursor = db.query(TABLE, null, selection, selectionArgs, null, null, null)) {
            return DatabaseUtil.readSingle(cursor, toAccount());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Account.Data> List<Account<T>> getVisibleInGallery() {
        final String selection = String.format("%s = 1", FIELD_VISIBLE_IN_GALLERY);
        final String sortOrder = String.format("%s DESC", FIELD_CLICKS);
        try (final Cursor cursor = db.query(TABLE, null, selection, null, null, null, sortOrder)) {
            return DatabaseUtil.readList(cursor, toAccount());
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Account.Data> List<Account<T>> getVisibleInScreensaver() {
        final String selection = String.format("%s = 1", FIELD_VISIBLE_IN_SCREENSAVER);
        final String sortOrder = String.format("%s DESC", FIELD_CLICKS);
        try (final Cursor cursor = db.query(TABLE, null, selection, null, null, null, sortOrder)) {
            return DatabaseUtil.readList(cursor, toAccount());
        }
    }
}

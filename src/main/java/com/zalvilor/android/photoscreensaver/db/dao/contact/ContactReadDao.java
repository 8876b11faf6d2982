/*
 * Reads contacts from the contact table: an account's contacts sorted by name, their count, their
 * set of ids, and a single lookup by provider and id. Each method closes its cursor through
 * try-with-resources before returning the mapped result.
 */
package com.zalvilor.android.photoscreensaver.db.dao.contact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Data access object for reading contact entries.
 */
public class ContactReadDao extends ContactBaseDao {

    public ContactReadDao(final SQLiteDatabase db) {
        super(db);
    }

    public List<Contact> all(final Account<?> account) {
        try (
            final Cursor cursor =
                db.query(TABLE, null, FIELD_ACCOUNT_ID + " = ?", new String[] {account.getId()}, null, null, FIELD_NAME + " ASC")
        ) {
            return DatabaseUtil.readList(cursor, toContact());
        }
    }

    public int count(final Account<?> account) {
        try (
            final Cursor cursor =
                db.query(
                    TABLE,
                    new String[] {"COUNT(1) AS num_contacts"},
                    FIELD_ACCOUNT_ID + " = ?",
                    new String[] {account.getId()},
                    null,
                    null,
                    null
                )
        ) {
            // COUNT without GROUP BY yields exactly one row. orElse(0) only covers an empty read.
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).orElse(0);
        }
    }

    /**
     * The lookup keys on provider and id, not on account, so it can return a contact from any
     * account.
     */
    public Optional<Contact> findById(final PhotoProviderType provider, final String id) {
        try (
            final Cursor cursor =
                db.query(TABLE, null, FIELD_PROVIDER + " = ? AND " + FIELD_ID + " = ?", new String[] {provider.name(), id}, null, null, null)
        ) {
            return DatabaseUtil.readSingle(cursor, toContact());
        }
    }

    public Set<String> ids(final Account<?> account) {
        try (
            final Cursor cursor =
                db.query(TABLE, new String[] {FIELD_ID}, FIELD_ACCOUNT_ID + " = ?", new String[] {account.getId()}, null, null, FIELD_NAME + " ASC")
        ) {
            return DatabaseUtil.readSet(cursor, DatabaseUtil.toStringValue());
        }
    }
}

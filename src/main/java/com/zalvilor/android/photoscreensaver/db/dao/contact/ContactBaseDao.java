/*
 * Shares the contact table and column names, the database handle, and a cursor-to-Contact mapper
 * with the read and write DAOs.
 */
package com.zalvilor.android.photoscreensaver.db.dao.contact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public class ContactBaseDao {

    public static final String TABLE = "contact";

    static final String FIELD_ID = "id";
    static final String FIELD_PROVIDER = "provider";
    static final String FIELD_ACCOUNT_ID = "account_id";
    static final String FIELD_NAME = "name";

    protected final SQLiteDatabase db;

    ContactBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call returns a fresh mapper. Its int fields hold the column indexes that bindColumns
     * finds and bind then reads, so one mapper should not be reused across cursors with different
     * column layouts.
     */
    static TypedCursorMapper<Contact> toContact() {
        return new TypedCursorMapper<Contact>() {

            private int id;
            private int provider;
            private int accountId;
            private int name;

            @Override
            protected Contact bind(final Cursor cursor) {
                return new Contact(
                    cursor.getString(id),
                    DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                    cursor.getString(accountId),
                    cursor.getString(name)
                );
            }

            @Override
            protected void bindColumns(final Cursor cursor) {
                // getColumnIndexOrThrow throws IllegalArgumentException if any of the four columns
                // is missing. Only queries that select all of them can use this mapper.
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                name = cursor.getColumnIndexOrThrow(FIELD_NAME);
            }
        };
    }

}

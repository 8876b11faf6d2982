/*
 * Defines the `account` table's name and column names, which the read and write DAOs share, and
 * the one mapper that turns a cursor row back into an `Account`. The mapper resolves every column
 * index once by name and then builds each account from those cached indices. The provider column
 * is decoded first because its account data type decides which class the JSON data column is
 * parsed into.
 */
package com.zalvilor.android.photoscreensaver.db.dao.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;

public class AccountBaseDao {

    /**
     * Every column below must exist in this table, since the mapper looks each one up by name and
     * fails on any that is missing.
     */
    public static final String TABLE = "account";

    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_PROVIDER = "provider";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver";
    public static final String FIELD_VISIBLE_IN_GALLERY = "visible_in_gallery";
    public static final String FIELD_RECOMMEND_CHANGED_ALBUMS = "recommend_changed_albums";
    public static final String FIELD_INCLUDE_VIDEO_IN_SCREENSAVER = "include_video_in_screensaver";
    public static final String FIELD_INCLUDE_NEW_ALBUMS = "include_new_albums";
    public static final String FIELD_CLICKS = "clicks";

    /**
     * Shared handle the read and write subclasses query and modify.
     */
    protected final SQLiteDatabase db;

    /**
     * Package-private, so only DAOs in this package can create one.
     */
    AccountBaseDao(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The unchecked cast is needed because the data class comes from the row's provider at run
     * time, not from `T`; callers get back whatever data type the provider maps to.
     */
    @SuppressWarnings("unchecked")
    static <T extends Account.Data> TypedCursorMapper<Account<T>> toAccount() {
        // Stateful mapper: the int fields hold column indices, not values, so one instance belongs
        // to one cursor's column layout.
        return new TypedCursorMapper<Account<T>>() {
            private int id;
            private int provider;
            private int name;
            private int data;
            private int visibleInScreensaver;
            private int visibleInGallery;
            private int recommendChangedAlbums;
            private int includeVideoInScreensaver;
            private int includeNewAlbums;
            private int clicks;

            @Override
            protected Account<T> bind(final Cursor cursor) {
                // The provider is read before the other fields, with null passed as the fallback,
                // because its account data type picks the JSON class for the data column.
                final PhotoProviderType provider = DatabaseUtil.readEnum(cursor, this.provider, PhotoProviderType.class, null);
                return new Account<>(
                        cursor.getString(id),
                        provider,
                        cursor.getString(name),
                        (T) DatabaseUtil.readJson(cursor, data, provider.getAccountDataType()),
                        DatabaseUtil.readBoolean(cursor, visibleInScreensaver),
                        DatabaseUtil.readBoolean(cursor, visibleInGallery),
                        DatabaseUtil.readBoolean(cursor, recommendChangedAlbums),
                        DatabaseUtil.readBoolean(cursor, includeVideoInScreensaver),
                        DatabaseUtil.readBoolean(cursor, includeNewAlbums),
                        cursor.getLong(clicks));
            }

            @Override
            protected void bindColumns(final Cursor cursor) {
                this.id = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_ID);
                this.provider = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_PROVIDER);
                this.name = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_NAME);
                this.data = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_DATA);
                this.visibleInScreensaver = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_VISIBLE_IN_SCREENSAVER);
                this.visibleInGallery = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_VISIBLE_IN_GALLERY);
                this.recommendChangedAlbums = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_RECOMMEND_CHANGED_ALBUMS);
                this.includeVideoInScreensaver = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_INCLUDE_VIDEO_IN_SCREENSAVER);
                this.includeNewAlbums = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_INCLUDE_NEW_ALBUMS);
                this.clicks = cursor.getColumnIndexOrThrow(AccountBaseDao.FIELD_CLICKS);
            }
        };
    }
}

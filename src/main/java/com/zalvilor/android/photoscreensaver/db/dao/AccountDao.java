/*
 * Stores and loads photo-source accounts through the account content provider, turning each
 * account into one row of columns. The row has the id, the provider enum name, the per-provider
 * data as JSON and five boolean flags. Writes build ContentValues from an Account, and reads map
 * each cursor row back through the shared toAccount mapper. Deletes end with a provider call,
 * "cleanAccounts", which is also exposed as clean. Every RemoteException is rethrown unchecked.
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
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(AccountDao.class);

    private static final String FIELD_ID = "id";
    private static final String FIELD_PROVIDER = "provider";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_DATA = "data";
    private static final String FIELD_VISIBLE_IN_GALLERY = "visible_in_gallery";
    private static final String FIELD_VISIBLE_IN_SCREENSAVER = "visible_in_screensaver";
    private static final String FIELD_RECOMMEND_CHANGED_ALBUMS = "recommend_changed_albums";
    private static final String FIELD_INCLUDE_VIDEO_IN_SCREENSAVER = "include_video_in_screensaver";
    private static final String FIELD_INCLUDE_NEW_ALBUMS = "include_new_albums";

    public AccountDao(final Context context) {
        super(context, ContentPath.ACCOUNT, LOG);
    }

    /**
     * Runs the provider-side method "cleanAccounts" through ContentProviderClient.call, with no
     * argument and no extras.
     */
    public void clean() {
        try {
            content.call("cleanAccounts", null, null);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Writes every column of the account, including the id it already carries. It returns the same
     * instance it was given, so callers can chain the call but receive nothing from the provider.
     */
    public <T extends Account.Data> Account<T> save(final Account<T> account) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_ID, account.getId());
        values.put(FIELD_NAME, account.getName());
        values.put(FIELD_PROVIDER, account.getProvider().name());
        // The data object is stored as JSON text. On read, bind parses it back into the type that
        // the account's provider declares.
        values.put(FIELD_DATA, JsonUtil.write(account.getData()));
        values.put(FIELD_VISIBLE_IN_SCREENSAVER, account.isVisibleInScreensaver());
        values.put(FIELD_VISIBLE_IN_GALLERY, account.isVisibleInGallery());
        values.put(FIELD_RECOMMEND_CHANGED_ALBUMS, account.isRecommendChangedAlbums());
        values.put(FIELD_INCLUDE_VIDEO_IN_SCREENSAVER, account.isIncludeVideoInScreensaver());
        values.put(FIELD_INCLUDE_NEW_ALBUMS, account.isIncludeNewAlbums());

        try {
            content.insert(uri, values);
            return account;
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }

    }

    /**
     * Wraps one account in a singleton set so the single and bulk deletes share one path,
     * including the clean that follows.
     */
    public <T extends Account.Data> void delete(final Account<T> account) {
        delete(Collections.singleton(account));
    }

    public <T extends Account.Data> void delete(final Collection<Account<T>> accounts) {
        // An empty collection returns before any SQL is built, so no "IN ()" clause is sent and
        // clean is not called.
        if (accounts.isEmpty()) {
            return;
        }

        // Each id becomes one selection argument, and the placeholder list is sized to the same
        // count so each argument binds to one placeholder. For example, three accounts give three
        // ids bound to a three-entry list.
        final String[] accountIds = FluentIterable.from(accounts).transform(Account.GET_ID).toArray(String.class);

        try {
            content.delete(
                    uri,
                    FIELD_ID + " IN (" + DatabaseUtil.makePlaceholders(accountIds.length) + ")",
                    accountIds
            );
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }

        // Runs only after the delete succeeds, because a RemoteException from the delete is thrown
        // first.
        clean();
    }

    /**
     * Rewrites only the JSON data column of the row whose id matches. The name, the provider and
     * the flags are left as they are.
     */
    public <T extends Account.Data> void updateData(final Account<T> account) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_DATA, JsonUtil.write(account.getData()));

        try {
            content.update(
                    uri,
                    values,
                    FIELD_ID + " = ?",
                    new String[]{account.getId()}
            );
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public <T extends Account.Data> Optional<Account<T>> get(final String id) {
        // A null or empty id returns absent at once and never queries the provider.
        if (Strings.isNullOrEmpty(id)) {
            return Optional.absent();
        }

        final String[] selectionValues = {id};

        try (Cursor cursor = content.query(uri, null, FIELD_ID + " = ?", selectionValues, null)) {
            return DatabaseUtil.readSingle(cursor, AccountDao.<T>toAccount());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Matches on the enum's name(), the same text save writes into the provider column.
     */
    public <T extends Account.Data> Collection<Account<T>> get(final PhotoProviderType provider) {
        final String[] selectionValues = {provider.name()};

        try (Cursor cursor = content.query(uri, null, FIELD_PROVIDER + " = ?", selectionValues, null)) {
            return DatabaseUtil.readList(cursor, AccountDao.<T>toAccount());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public <T extends Account.Data> Set<Account<T>> getVisibleInGallery() {
        // The flag queries compare against 1 because the booleans that save writes are stored by
        // SQLite as the integers 1 and 0.
        try (Cursor cursor = content.query(uri, null, FIELD_VISIBLE_IN_GALLERY + " = 1", null, null)) {
            return DatabaseUtil.readSet(cursor, AccountDao.<T>toAccount());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public <T extends Account.Data> Set<Account<T>> getVisibleInScreensaver() {
        try (Cursor cursor = content.query(uri, null, FIELD_VISIBLE_IN_SCREENSAVER + " = 1", null, null)) {
            return DatabaseUtil.readSet(cursor, AccountDao.<T>toAccount());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public <T extends Account.Data> Set<Account<T>> all() {
        try (Cursor cursor = content.query(uri, null, null, null, null)) {
            return DatabaseUtil.readSet(cursor, AccountDao.<T>toAccount());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * The unchecked cast lets one mapper serve any Account.Data subtype T. The concrete type comes
     * from the row's provider at run time, not from T.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Account.Data> TypedCursorMapper<Account<T>> toAccount() {
        return new TypedCursorMapper<Account<T>>() {
            // These hold column positions, not values. bindColumns fills them from the cursor, and
            // bind reads rows by them, so bind depends on bindColumns having run on the same
            // cursor.
            private int id;
            private int provider;
            private int name;
            private int data;
            private int visibleInScreensaver;
            private int visibleInGallery;
            private int recommendChangedAlbums;
            private int includeVideoInScreensaver;
            private int includeNewAlbums;

            @Override
            protected void bindColumns(final Cursor cursor) {
                // getColumnIndexOrThrow fails with an IllegalArgumentException when a column is
                // missing, instead of returning -1, which would make every later read fail.
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                name = cursor.getColumnIndexOrThrow(FIELD_NAME);
                data = cursor.getColumnIndexOrThrow(FIELD_DATA);
                visibleInScreensaver = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_SCREENSAVER);
                visibleInGallery = cursor.getColumnIndexOrThrow(FIELD_VISIBLE_IN_GALLERY);
                recommendChangedAlbums = cursor.getColumnIndexOrThrow(FIELD_RECOMMEND_CHANGED_ALBUMS);
                includeVideoInScreensaver = cursor.getColumnIndexOrThrow(FIELD_INCLUDE_VIDEO_IN_SCREENSAVER);
                includeNewAlbums = cursor.getColumnIndexOrThrow(FIELD_INCLUDE_NEW_ALBUMS);
            }

            @Override
            protected Account<T> bind(final Cursor cursor) {

                // The provider is read first because its getAccountDataType decides which class
                // the data column's JSON is parsed into.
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
                        DatabaseUtil.readBoolean(cursor, includeNewAlbums)
                );
            }
        };
    }
}

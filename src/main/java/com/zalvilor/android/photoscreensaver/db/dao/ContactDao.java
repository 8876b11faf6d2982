/*
 * Stores and queries contact rows through the content client and URI that ContactDao inherits from
 * AbstractDao. Writes turn a Contact into ContentValues. Reads run a filtered query and pass the
 * cursor to DatabaseUtil, together with either the row mapper built by toContact or a
 * single-column reader. Provider plus id selects one contact, while account id selects a group for
 * listing, counting, id sets and batched deletion. Each RemoteException from the client is
 * rethrown as the unchecked exception returned by handleRemoteException, so callers never handle a
 * checked exception.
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
import com.zalvilor.android.photoscreensaver.db.entities.Contact;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactDao extends AbstractDao {

    private static final Logger LOG = LoggerFactory.getLogger(ContactDao.class);

    /**
     * These column names are shared by save, every where clause and the mapper, so they must match
     * the columns of the table behind ContentPath.CONTACT.
     */
    private static final String FIELD_ID = "id";
    private static final String FIELD_PROVIDER = "provider";
    private static final String FIELD_ACCOUNT_ID = "account_id";
    private static final String FIELD_NAME = "name";

    public ContactDao(Context context) {
        super(context, ContentPath.CONTACT, LOG);
    }

    public void save(Contact contact) {
        final ContentValues values = new ContentValues();
        values.put(FIELD_ID, contact.getId());
        // The provider enum is stored by its name, which is the same string that delete, findById
        // and all(provider) compare against.
        values.put(FIELD_PROVIDER, contact.getProvider().name());
        values.put(FIELD_ACCOUNT_ID, contact.getAccountId());
        // A null name is stored as an empty string, so reading the contact back yields "" rather
        // than null.
        values.put(FIELD_NAME, Strings.nullToEmpty(contact.getName()));
        try {
            content.insert(uri, values);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Removes the contact that matches both provider and id, and returns true when the client
     * reports at least one deleted row.
     */
    public boolean delete(PhotoProviderType provider, String id) {
        final String where = FIELD_PROVIDER + " = ? AND " + FIELD_ID + " = ?";
        final String[] args = {
                provider.name(),
                id
        };
        try {
            return content.delete(uri, where, args) > 0;
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public void delete(Account<?> account, Collection<String> ids) {
        // delete in batches so each query has a bounded number of placeholders
        final int maxInList = 500;
        try {
            for (List<String> subset : Iterables.partition(ids, maxInList)) {
                @SuppressWarnings("unchecked")
                final String[] args = Iterables.toArray(
                        Iterables.concat(Collections.singleton(account.getId()), subset),
                        String.class);
                // The placeholder count comes from the batch size, so the account-id placeholder
                // plus these placeholders line up one-to-one with args.
                final String where = FIELD_ACCOUNT_ID + " = ? AND " + FIELD_ID + " IN (" + DatabaseUtil.makePlaceholders(subset.size()) + ")";
                content.delete(uri, where, args);
            }
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Looks up one contact by provider and id, maps the row through toContact and returns the
     * Optional produced by DatabaseUtil.readSingle.
     */
    public Optional<Contact> findById(PhotoProviderType provider, String id) {
        final String where = FIELD_PROVIDER + " = ? AND " + FIELD_ID + " = ?";
        final String[] args = {
                provider.name(),
                id
        };
        try (Cursor cursor = content.query(uri, null, where, args, null)) {
            return DatabaseUtil.readSingle(cursor, toContact());
        } catch (RemoteException e){
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Only the id column is projected and read as strings, so this collects the ids of the
     * account's contacts without building Contact objects.
     */
    public Set<String> ids(Account<?> account) {
        final String[] projection = {FIELD_ID};
        final String where = FIELD_ACCOUNT_ID + " = ?";
        final String[] args = {account.getId()};
        try (Cursor cursor = content.query(uri, projection, where, args, FIELD_NAME + " ASC")) {
            return DatabaseUtil.readSet(cursor, DatabaseUtil.toStringValue());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public List<Contact> all(PhotoProviderType provider) {
        final String where = FIELD_PROVIDER + " = ?";
        final String[] args = {provider.name()};
        try (Cursor cursor = content.query(uri, null, where, args, null)) {
            return DatabaseUtil.readList(cursor, toContact());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    public List<Contact> all(Account<?> account) {
        final String where = FIELD_ACCOUNT_ID + " = ?";
        final String[] args = {account.getId()};
        try (Cursor cursor = content.query(uri, null, where, args, FIELD_NAME + " ASC")) {
            return DatabaseUtil.readList(cursor, toContact());
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * The projection makes the query compute the count itself, and if readSingle yields no value
     * the method returns 0.
     */
    public int count(Account<?> account) {
        final String[] projection = {"COUNT(1) AS num_contacts"};
        final String where = FIELD_ACCOUNT_ID + " = ?";
        final String[] args = {account.getId()};
        try (Cursor cursor = content.query(uri, projection, where, args, null)) {
            return DatabaseUtil.readSingle(cursor, DatabaseUtil.toInteger()).or(0);
        } catch (RemoteException e) {
            throw handleRemoteException(uri, e);
        }
    }

    /**
     * Each call builds a new mapper, so the column indexes it caches belong to a single cursor and
     * are never shared between queries.
     */
    private static TypedCursorMapper<Contact> toContact() {
        return new TypedCursorMapper<Contact>() {
            private int id;
            private int provider;
            private int accountId;
            private int name;

            @Override
            protected void bindColumns(Cursor cursor) {
                // getColumnIndexOrThrow fails if the cursor lacks a column, which is why every
                // query that uses this mapper passes a null projection so that all columns are
                // returned.
                id = cursor.getColumnIndexOrThrow(FIELD_ID);
                provider = cursor.getColumnIndexOrThrow(FIELD_PROVIDER);
                accountId = cursor.getColumnIndexOrThrow(FIELD_ACCOUNT_ID);
                name = cursor.getColumnIndexOrThrow(FIELD_NAME);
            }

            @Override
            protected Contact bind(Cursor cursor) {
                // Reads the row through the indexes cached by bindColumns, so those indexes must
                // have been set on this same cursor. The arguments follow the Contact constructor
                // order: id, provider, account id, name.
                return new Contact(
                        cursor.getString(id),
                        DatabaseUtil.readEnum(cursor, provider, PhotoProviderType.class, null),
                        cursor.getString(accountId),
                        cursor.getString(name)
                );
            }
        };
    }
}

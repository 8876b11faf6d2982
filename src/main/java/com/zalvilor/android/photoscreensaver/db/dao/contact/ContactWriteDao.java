/*
 * Deletes and saves contact rows. The account id scopes the batched delete, and provider plus id
 * scope the single delete.
 */
package com.zalvilor.android.photoscreensaver.db.dao.contact;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ContactWriteDao extends ContactReadDao {

    public ContactWriteDao(final SQLiteDatabase db) {
        super(db);
    }

    public void delete(final Account<?> account, final Collection<String> ids) {
        // Ids are processed in chunks of 500. Each statement binds the account id first, for the
        // leading ?, and then the chunk for the IN list, so it has at most 501 parameters. An
        // empty collection deletes nothing.
        for (List<String> batch : Iterables.partition(ids, 500)) {
            final Set<String> baseArgs = Collections.singleton(account.getId());
            final Iterable<String> args = Iterables.concat(baseArgs, batch);
            db.delete(
                TABLE,
                FIELD_ACCOUNT_ID + " = ? AND " + FIELD_ID + " IN (" + DatabaseUtil.makePlaceholders(batch.size()) + ")",
                Iterables.toArray(args, String.class)
            );
        }
    }

    public boolean delete(final PhotoProviderType provider, final String id) {
        // Returns true when at least one row matched both provider and id.
        return db.delete(TABLE, FIELD_PROVIDER + " = ? AND " + FIELD_ID + " = ?", new String[] {provider.name(), id}) > 0;
    }

    public void save(final Contact contact) {
        final ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, contact.getId());
        cv.put(FIELD_PROVIDER, contact.getProvider().name());
        cv.put(FIELD_ACCOUNT_ID, contact.getAccountId());
        // A null name is stored as an empty string, and provider must be non-null. replaceOrThrow
        // replaces a row that conflicts on a unique key and throws SQLException on failure.
        cv.put(FIELD_NAME, Strings.nullToEmpty(contact.getName()));

        db.replaceOrThrow(TABLE, null, cv);
    }
}

/*
 * Supplies the contacts for one Google account: the account's own user, built from its user id and
 * username, plus every contact stored in the database for that account.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Contact;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class GoogleContactsProvider extends ContactsProvider {

    private final Database db;
    private final Account<GoogleAccountData> account;

    public GoogleContactsProvider(Database db, Account<GoogleAccountData> account) {
        super(PhotoProviderType.PICASA);
        this.db = db;
        this.account = account;
    }

    @Override
    public Collection<Contact> getContacts() {
        // A hash set, so a stored contact equal to the account's own entry is kept only once;
        // which entries count as equal depends on Contact's equals.
        final Set<Contact> contacts = Sets.newHashSet(new Contact(
                Contact.makeId(account, account.getData().getUserId()), type, account.getId(), account.getData().getUsername()
        ));

        contacts.addAll(db.contacts().all(account));

        // Returns a read-only view, so callers cannot add to or remove from the set.
        return Collections.unmodifiableCollection(contacts);
    }
}

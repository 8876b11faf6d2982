/*
 * Reports the Facebook account's own user as the only contact. getContacts returns a one-element
 * list whose id combines the account with its user id and whose name is the account's username.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook;

import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.contact.Contact;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;

import java.util.Collection;
import java.util.Collections;

public class FacebookContactsProvider extends ContactsProvider {

    private final Account<FacebookAccountData> account;

    public FacebookContactsProvider(Account<FacebookAccountData> account) {
        super(PhotoProviderType.FACEBOOK);
        this.account = account;
    }

    @Override
    public Collection<Contact> getContacts() {
        // Built fresh on each call from the account data; type is the superclass field, set to
        // FACEBOOK by the constructor.
        return Collections.singletonList(new Contact(
                Contact.makeId(account, account.getData().getUserId()),
                type,
                account.getId(),
                account.getData().getUsername()));
    }

}

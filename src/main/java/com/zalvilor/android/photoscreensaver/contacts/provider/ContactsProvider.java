/*
 * Base class for sources that return the contacts of one photo provider type. The type is set once
 * and must not be null, and getContacts may throw.
 */
package com.zalvilor.android.photoscreensaver.contacts.provider;

import com.zalvilor.android.photoscreensaver.db.dao.contact.Contact;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.google.common.base.Preconditions;

import java.util.Collection;

public abstract class ContactsProvider {

    protected final PhotoProviderType type;

    protected ContactsProvider(PhotoProviderType type) {
        // Guava's checkNotNull throws NullPointerException for a null type.
        this.type = Preconditions.checkNotNull(type);
    }

    public abstract Collection<Contact> getContacts() throws Exception;
}

/*
 * Lists the people for a Flickr account. Contacts are fetched through a client built from the
 * account data, and the account owner is added. All of them are turned into Contact rows and
 * sorted by Contact.SORT_ORDER. A reply that cannot be parsed still yields the owner, while a
 * Flickr API error reaches the caller as an IOException.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.contact.Contact;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.googlecode.flickrjandroid.FlickrException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlickrContactsProvider extends ContactsProvider {

    private static final Logger LOG = LoggerFactory.getLogger(FlickrContactsProvider.class);

    private final Context context;
    private final Account<FlickrAccountData> account;

    public FlickrContactsProvider(final Context context, final Account<FlickrAccountData> account) {
        super(PhotoProviderType.FLICKR);

        this.context = context;
        this.account = account;
    }

    /**
     * A parse failure is logged and treated as an empty list, so getContacts still returns the
     * owner; FlickrException is wrapped so callers only handle IOException.
     */
    private Collection<com.googlecode.flickrjandroid.contacts.Contact> getFlickrContacts() throws IOException {
        try {
            return account.getData().toClient(context).getContactsList();
        } catch (final JSONException e) {
            LOG.debug("Failed to parse Flickr contacts response: {}", e.getMessage());
            return Collections.emptyList();
        } catch (final FlickrException e) {
            throw new IOException("Failed to load contacts", e);
        }
    }

    private Contact getOwnContact() {
        // Built from the user id and real name stored with the account, so it needs no network
        // call.
        return new Contact(Contact.makeId(account, account.getData().getUserId()), type, account.getId(), account.getData().getRealName());
    }

    private Optional<Contact> toContact(final com.googlecode.flickrjandroid.contacts.Contact contact) {
        // Uses the real name and falls back to the username when the real name is empty or null;
        // Guava's firstNonNull throws if both are null.
        final String name = MoreObjects.firstNonNull(Strings.emptyToNull(contact.getRealName()), contact.getUsername());
        return Optional.of(new Contact(Contact.makeId(account, contact.getId()), type, account.getId(), name));
    }

    @Override
    public Collection<Contact> getContacts() throws Exception {
        // toContact never returns empty, so the isPresent filter keeps every contact; the owner is
        // appended before sorting so it is placed by the same order as everyone else.
        return FluentIterable.from(getFlickrContacts())
                .transform(this::toContact)
                .filter(Optional::isPresent)
                .transform(Optional::get)
                .append(getOwnContact())
                .filter(Objects::nonNull)
                .toSortedList(Contact.SORT_ORDER);
    }
}

/*
 * Turns a Flickr account's stored data into its sync objects: one contacts provider, plus photo
 * providers built from the account data's user ids, the client that data makes, and contact names
 * already in the database. The settings step for the source is also provided here.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.contact.Contact;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.flickr.client.FlickrClient;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.zalvilor.android.photoscreensaver.sources.flickr.settings.FlickrAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one Flickr photo provider per chosen user (the account owner and the contacts picked in
 * FlickrChooseContactsStep), all sharing one client.
 */
public class FlickrProviderFactory extends ProviderFactory<FlickrAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(FlickrProviderFactory.class);

    @Override
    public Collection<ContactsProvider> getContactsProvider(final Context context, final SettingsHelper settingsHelper, final Database db, final Account<FlickrAccountData> account) {
        // Always exactly one provider, built from the context and the account alone.
        return Collections.singleton(new FlickrContactsProvider(context, account));
    }

    @Override
    public Collection<PhotoProvider<FlickrAccountData>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper, final Database db, final Account<FlickrAccountData> account) {
        final FlickrAccountData data = account.getData();
        final Collection<String> userIds = data.getUserIds();
        // Fetched once, before the loop, and used for every user without a stored contact.
        final String unknown = context.getString(R.string.unknown);
        // Built once and given to every provider, so the requests for all users go through the
        // same client.
        final FlickrClient flickr = data.toClient(context);
        LOG.debug("Creating Flickr providers for users: {}", userIds);
        // No user ids gives an empty list. The stream is collected at once, so each contact lookup
        // runs here and not when the providers are used.
        return userIds.stream().map(userId -> {
            // The source is named after the stored contact, as FlickrContactsProvider stored it.
            final Optional<Contact> contact = db.contacts().findById(PhotoProviderType.FLICKR, Contact.makeId(account, userId));
            // The cast widens each FlickrPhotoProvider so the collected list has the declared
            // element type.
            return (PhotoProvider<FlickrAccountData>) new FlickrPhotoProvider(userId, contact.map(Contact::getName).orElse(unknown), flickr, db, account);
        }).collect(Collectors.toList());
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        // A new step on each call.
        return new FlickrAuthenticatedSourceStep();
    }
}

/*
 * Builds the Facebook providers for one stored account: a single contacts provider for the
 * account's own user, one photo provider per user id in the account data, and the authenticated
 * settings step. All photo providers share one Facebook client made from the account data. Each
 * provider is named after the matching stored contact, falling back to the localized unknown
 * string when no contact is found.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook;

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
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;
import com.zalvilor.android.photoscreensaver.sources.facebook.settings.FacebookAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.common.collect.Collections2;

import facebook4j.Facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class FacebookProviderFactory extends ProviderFactory<FacebookAccountData> {

    @Override
    public Collection<ContactsProvider> getContactsProvider(Context context, SettingsHelper settingsHelper, Database db, Account<FacebookAccountData> account) {
        return Collections.singleton(new FacebookContactsProvider(account));
    }

    @Override
    public Collection<PhotoProvider<FacebookAccountData>> getPhotoProviders(Context context, SettingsHelper settingsHelper, Database db, Account<FacebookAccountData> account) {
        final FacebookAccountData data = account.getData();
        final String unknown = context.getString(R.string.unknown);
        // Created once and shared by every provider in the returned collection.
        final Facebook facebook = data.toClient(context);
        // Collections2.transform returns a lazy view, so the contact lookup and provider
        // construction run again each time the collection is iterated, giving new provider
        // instances each time.
        return Collections2.transform(data.getUserIds(), userId -> {
            String contactId = Contact.makeId(account, userId);
            // Uses the same id scheme as FacebookContactsProvider, so the account's own user id
            // resolves to the contact that provider reports.
            final Optional<Contact> contact = db.contacts().findById(PhotoProviderType.FACEBOOK, contactId);
            return new FacebookPhotoProvider(facebook, userId, contact.map(Contact::getName).orElse(unknown), db, account);
        });
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new FacebookAuthenticatedSourceStep();
    }
}

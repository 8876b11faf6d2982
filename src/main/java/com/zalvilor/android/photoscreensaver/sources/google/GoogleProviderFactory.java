/*
 * Builds the Picasa-typed providers for one Google account: getPhotoProviders turns each user id
 * stored in the account data into a photo provider, while the contacts, search and settings
 * methods each return one new object. All photo providers from one call share a single Credential
 * built from the account data and the two string resources read up front. Each provider's display
 * name comes from the contact stored under the Picasa type for that account and user id.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Contact;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.search.provider.BasicSearchProvider;
import com.zalvilor.android.photoscreensaver.search.provider.SearchProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.zalvilor.android.photoscreensaver.sources.google.settings.GoogleAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.google.api.client.auth.oauth2.Credential;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;

public class GoogleProviderFactory extends ProviderFactory<GoogleAccountData> {

    @Override
    public Collection<PhotoProvider<GoogleAccountData>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper, final Database db, final Account<GoogleAccountData> account) {
        final GoogleAccountData data = account.getData();

        final String appName = context.getString(R.string.app_name);
        final String defaultName = context.getString(R.string.unknown);
        final Credential credential = data.toCredential(context);
        // Collections2.transform gives a lazy view, so apply runs again, with a new database
        // lookup and a new provider, each time the returned collection is iterated; an account
        // with no user ids yields an empty collection.
        return Collections2.transform(data.getUserIds(), new Function<String, PhotoProvider<GoogleAccountData>>() {
            @Override
            public PhotoProvider<GoogleAccountData> apply(final String userId) {
                final String contactId = Contact.makeId(account, userId);
                final Optional<Contact> contact = db.contacts().findById(PhotoProviderType.PICASA, contactId);
                // When no contact is stored under this id, the provider gets the unknown string as
                // its name.
                return new GooglePhotoProvider(appName, userId, contact.transform(Contact.GET_NAME).or(defaultName), credential, db, account);
            }
        });
    }

    @Override
    public Collection<ContactsProvider> getContactsProvider(Context context, SettingsHelper settingsHelper, Database db, Account<GoogleAccountData> account) {
        return Collections.<ContactsProvider>singleton(new GoogleContactsProvider(db, account));
    }

    @Override
    public SearchProvider getSearchProvider(Context context, SettingsHelper settingsHelper, Database db) {
        // Search uses BasicSearchProvider keyed by the Picasa type; nothing account-specific is
        // passed to it.
        return new BasicSearchProvider(PhotoProviderType.PICASA, db);
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new GoogleAuthenticatedSourceStep();
    }
}

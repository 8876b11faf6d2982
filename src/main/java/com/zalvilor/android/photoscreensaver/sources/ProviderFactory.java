/*
 * Base for per-source factories, typed by the account data class T, that build the objects serving
 * one account. Subclasses must supply the photo providers and the settings fragment, while
 * contacts and search have defaults they may override.
 */
package com.zalvilor.android.photoscreensaver.sources;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.contacts.provider.ContactsProvider;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.search.provider.BasicSearchProvider;
import com.zalvilor.android.photoscreensaver.search.provider.SearchProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public abstract class ProviderFactory<T extends Account.Data> {

    public abstract Collection<PhotoProvider<T>> getPhotoProviders(final Context context, final SettingsHelper settingsHelper, final Database database, final Account<T> account);

    /**
     * Default for sources without contacts: an empty, immutable list, so callers can iterate
     * without a null check.
     */
    public Collection<ContactsProvider> getContactsProvider(final Context context, final SettingsHelper settingsHelper, final Database database, final Account<T> account) {
        return Collections.emptyList();
    }

    public SearchProvider getSearchProvider(final Context context, final SettingsHelper settingsHelper, final Database database, final Account<T> account) {
        // Default search ignores context and settings and works from the account and database
        // alone.
        return new BasicSearchProvider(account, database);
    }

    public abstract SecondStepFragment getSettingsFragment();
}

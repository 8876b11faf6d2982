/*
 * Creates a single Dropbox photo provider per account and supplies the Dropbox settings step. The
 * provider gets a client, a context string and a start path, all taken from the account's stored
 * DropboxAccountData.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.ProviderFactory;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.zalvilor.android.photoscreensaver.sources.dropbox.settings.DropboxAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

import java.util.Collection;
import java.util.Collections;

public class DropboxProviderFactory extends ProviderFactory<DropboxAccountData> {

    @Override
    public Collection<PhotoProvider<DropboxAccountData>> getPhotoProviders(
      Context context, SettingsHelper settings, Database database, Account<DropboxAccountData> account) {
        final DropboxAccountData data = account.getData();
        // A new client is built from the stored account data each time providers are requested.
        final DbxClientV2 client = data.toClient();

        // One provider covers the whole account, rooted at the folder path saved in its data.
        return Collections.<PhotoProvider<DropboxAccountData>>singletonList(
          new DropboxPhotoProvider(database, account, data.toContext(), client, data.getPath()));
    }

    @Override
    public SecondStepFragment getSettingsFragment() {
        return new DropboxAuthenticatedSourceStep();
    }

}

/*
 * Plugs Dropbox into the generic authenticated-source settings step, which is built here for the
 * DROPBOX provider type. The base class asks this class for the sign-in helper and, once an
 * account exists, for the step that manages it.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox.settings;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.dropbox.auth.DropboxAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;

public class DropboxAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<DropboxAccountData> {

    public DropboxAuthenticatedSourceStep() {
        super(PhotoProviderType.DROPBOX);
    }

    @Override
    protected AuthenticationHelper<DropboxAccountData> createAuthenticationHelper(Context context) {
        return new DropboxAuthenticationHelper(this);
    }

    @Override
    protected AbstractManageAccountStep<DropboxAccountData> createManageAccountStep(final Account<DropboxAccountData> account) {
        return createWithAccount(new DropboxManageAccountStep(), account);
    }
}

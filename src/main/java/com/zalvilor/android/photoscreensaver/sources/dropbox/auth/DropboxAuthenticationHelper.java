/*
 * Sets up Dropbox sign-in on top of the shared OAuth helper and turns the token it obtains into a
 * stored Dropbox account. The constructor supplies the Dropbox authorize and token endpoints, a
 * localhost redirect, the app key and secret read from string resources, and no scopes.
 * makeAccount then receives the resulting tokens and asks Dropbox whose account the access token
 * belongs to.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox.auth;

import android.net.Uri;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.users.FullAccount;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuthAuthenticationHelper;
import com.google.common.base.Preconditions;

import java.util.Collections;

public class DropboxAuthenticationHelper extends AppAuthAuthenticationHelper<DropboxAccountData> {

    public DropboxAuthenticationHelper(final AbstractAuthenticatedSourceStep<DropboxAccountData> stepFragment) {
        super(
                stepFragment,
                Uri.parse("https://www.dropbox.com/oauth2/authorize"),
                Uri.parse("https://api.dropboxapi.com/oauth2/token"),
                Uri.parse("http://localhost//oauth2redirect"),
                stepFragment.getString(R.string.keys_dropbox_app_key),
                stepFragment.getString(R.string.keys_dropbox_app_secret),
                Collections.emptyList()
        );
    }

    @Override
    protected Account<DropboxAccountData> makeAccount(final String authCode, final String redirectUri,
                                                      final String accessToken, final String clientSecret,
                                                      final String refreshToken, final String idToken) throws DbxException {
        // The client comes from the shared per-token cache in DropboxAccountData. A null account
        // answer fails here with a NullPointerException, and a DbxException from the call reaches
        // the caller.
        final FullAccount details = Preconditions.checkNotNull(DropboxAccountData.createClient(accessToken).users().getCurrentAccount());
        // New accounts start at the Dropbox root, path "/".
        return DropboxAccountData.create(new DropboxAccountData(accessToken, details.getAccountId(), details.getName().getDisplayName(), "/"));
    }
}

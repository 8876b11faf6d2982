/*
 * Sets up the shared AppAuth OAuth helper with this service's authorization and token endpoints, a
 * localhost redirect, the client id and secret from string resources, and a fixed scope set. When
 * sign-in finishes, the resulting tokens and user details are turned into a stored account.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive.auth;

import android.net.Uri;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.data.AmazonDriveAccountData;
import com.zalvilor.android.photoscreensaver.util.auth.oauth.AppAuthAuthenticationHelper;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;

public class AmazonDriveAuthenticationHelper extends AppAuthAuthenticationHelper<AmazonDriveAccountData> {

    /**
     * Read access to the drive plus the user's profile; ImmutableSet keeps the set fixed.
     */
    private static final Collection<String> SCOPES = ImmutableSet.of("clouddrive:read_all", "profile");

    public AmazonDriveAuthenticationHelper(final AbstractAuthenticatedSourceStep<AmazonDriveAccountData> owner) {
        super(
                owner,
                Uri.parse("https://www.amazon.com/ap/oa"),
                Uri.parse("https://api.amazon.com/auth/o2/token"),
                Uri.parse("http://localhost//oauth2redirect"),
                owner.getString(R.string.keys_amazon_drive_id),
                owner.getString(R.string.keys_amazon_drive_secret),
                SCOPES);
    }


    @Override
    protected Account<AmazonDriveAccountData> makeAccount(final String accessToken, final String tokenType, final String refreshToken, final String scope, final String userId, final String username) {
        // Only the refresh token, user id and username are kept; the access token, token type and
        // scope are dropped, and a null among the kept three throws.
        return AmazonDriveAccountData.create(new AmazonDriveAccountData(refreshToken, userId, username));
    }
}

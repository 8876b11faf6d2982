/*
 * Supplies the Google Photos details to the shared Google sign-in helper: the provider type, the
 * read-only photo library scope, and how the credentials from a successful sign-in become a stored
 * account.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.GoogleAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;

public class GooglePhotosAuthenticationHelper extends GoogleAuthenticationHelper<GooglePhotosAccountData> {

    /**
     * Requests only read access to the user's photo library during sign-in.
     */
    public GooglePhotosAuthenticationHelper(final AbstractAuthenticatedSourceStep<GooglePhotosAccountData> accountStep) {
        super(
                PhotoProviderType.GOOGLE_PHOTOS,
                accountStep,
                "https://www.googleapis.com/auth/photoslibrary.readonly"
        );
    }

    /**
     * Wraps the five sign-in values in Photos account data, with both boolean flags starting as
     * false, and turns that into an account.
     */
    @Override
    protected Account<GooglePhotosAccountData> makeAccountData(final String clientId,
                                                               final String clientSecret,
                                                               final String refreshToken,
                                                               final String emailAddress,
                                                               final String displayName) {
        return GooglePhotosAccountData.create(new GooglePhotosAccountData(
                clientId, clientSecret, refreshToken, emailAddress, displayName, false, false));
    }
}

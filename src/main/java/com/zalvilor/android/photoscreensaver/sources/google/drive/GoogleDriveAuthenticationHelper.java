/*
 * Builds the Google sign-in helper for the Drive photo source. It hands the shared Google base
 * class the GOOGLE_DRIVE provider type, the settings step fragment and a single read-only Drive
 * scope, and turns the values that sign-in returns into a stored Drive account.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive;

import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.GoogleAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.google.common.collect.Maps;

public class GoogleDriveAuthenticationHelper extends GoogleAuthenticationHelper<GoogleDriveAccountData> {

    public GoogleDriveAuthenticationHelper(final AbstractAuthenticatedSourceStep<GoogleDriveAccountData> stepFragment) {
        // The scope string grants read-only Drive access, which covers the file listing, file
        // lookup and thumbnail calls the Drive provider and handler make.
        super(PhotoProviderType.GOOGLE_DRIVE, stepFragment, "https://www.googleapis.com/auth/drive.readonly");
    }

    /**
     * The returned Account wraps all five sign-in values, so the factory and handler can later
     * rebuild a Drive client from the stored data.
     */
    @Override
    protected Account<GoogleDriveAccountData> makeAccountData(String id, String name,
            String accessToken, String serverAuthCode, String expirationTime) {
        // Token fields from sign-in are passed through unchanged. The last argument is a fresh
        // value from Maps.newHashMap().
        return GoogleDriveAccountData.create(new GoogleDriveAccountData(id, name, accessToken, serverAuthCode, expirationTime, Maps.newHashMap()));
    }
}

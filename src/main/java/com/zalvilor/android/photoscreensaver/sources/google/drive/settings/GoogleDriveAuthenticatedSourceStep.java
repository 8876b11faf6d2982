/*
 * Connects the Google Drive source to the generic authenticated-source settings flow. The base
 * step is given the GOOGLE_DRIVE type and asks this class for two things: the helper that performs
 * sign-in, and, once an account exists, the step that manages that account.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive.settings;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.drive.GoogleDriveAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;

public class GoogleDriveAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<GoogleDriveAccountData> {

    public GoogleDriveAuthenticatedSourceStep() {
        super(PhotoProviderType.GOOGLE_DRIVE);
    }

    @Override
    protected AuthenticationHelper<GoogleDriveAccountData> createAuthenticationHelper(final Context context) {
        // The helper is given this step rather than the context that was passed in.
        return new GoogleDriveAuthenticationHelper(this);
    }

    @Override
    protected AbstractManageAccountStep<GoogleDriveAccountData> createManageAccountStep(final Account<GoogleDriveAccountData> account) {
        // createWithAccount attaches the account to the new management step before it is shown.
        return createWithAccount(new GoogleDriveManageAccountStep(), account);
    }
}

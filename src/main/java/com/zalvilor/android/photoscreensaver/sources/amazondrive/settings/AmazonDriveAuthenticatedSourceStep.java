/*
 * Settings step for adding an account of this source type, passing the type to the shared
 * authenticated-step base. It supplies the OAuth helper that runs sign-in and, for an account that
 * already exists, the step used to manage it.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive.settings;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.auth.AmazonDriveAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.data.AmazonDriveAccountData;

public class AmazonDriveAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<AmazonDriveAccountData> {

    public AmazonDriveAuthenticatedSourceStep() {
        super(PhotoProviderType.AMAZON_DRIVE);
    }

    @Override
    protected AuthenticationHelper<AmazonDriveAccountData> createAuthenticationHelper(Context context) {
        // The helper gets this step as its owner and reads the client credentials from it through
        // getString, so it needs a step that can resolve resources.
        return new AmazonDriveAuthenticationHelper(this);
    }

    @Override
    protected AbstractManageAccountStep<AmazonDriveAccountData> createManageAccountStep(Account<AmazonDriveAccountData> account) {
        // createWithAccount from the base class binds the given account to a new manage step
        // before returning it.
        return createWithAccount(new AmazonDriveManageAccountStep(), account);
    }

}

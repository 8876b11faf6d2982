/*
 * Binds the generic authenticated-source step to the PICASA provider and supplies its two
 * Google-specific parts: an authentication helper built from a Context, and a manage-account step
 * tied to a given account.
 */
package com.zalvilor.android.photoscreensaver.sources.google.settings;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.auth.GoogleAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;

public class GoogleAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<GoogleAccountData> {

    public GoogleAuthenticatedSourceStep() {
        super(PhotoProviderType.PICASA);
    }

    @Override
    protected AuthenticationHelper<GoogleAccountData> createAuthenticationHelper(final Context context) {
        return new GoogleAuthenticationHelper(context);
    }

    @Override
    protected AbstractManageAccountStep<GoogleAccountData> createManageAccountStep(final Account<GoogleAccountData> account) {
        // The fresh step goes through createWithAccount with the account, so it is returned
        // already attached to that account rather than bare.
        return createWithAccount(new GoogleManageAccountStep(), account);
    }
}

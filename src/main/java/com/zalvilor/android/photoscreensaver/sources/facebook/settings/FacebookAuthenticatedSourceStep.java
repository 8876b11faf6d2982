/*
 * Settings step for adding a Facebook source: it supplies the Facebook login helper and, once an
 * account exists, opens the Facebook manage-account step for it.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook.settings;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.auth.FacebookAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class FacebookAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<FacebookAccountData> {

    public FacebookAuthenticatedSourceStep() {
        super(PhotoProviderType.FACEBOOK);
    }

    @Override
    protected AuthenticationHelper<FacebookAccountData> createAuthenticationHelper(final Context context) {
        // The step itself is passed as the fragment that starts the login; context is not used.
        // Creating the helper also logs the shared login manager out.
        return new FacebookAuthenticationHelper(this);
    }

    @Override
    protected AbstractManageAccountStep<FacebookAccountData> createManageAccountStep(final Account<FacebookAccountData> account) {
        // A new FacebookManageAccountStep is bound to the account through
        // SecondStepFragment.createWithAccount.
        return SecondStepFragment.createWithAccount(new FacebookManageAccountStep(), account);
    }
}

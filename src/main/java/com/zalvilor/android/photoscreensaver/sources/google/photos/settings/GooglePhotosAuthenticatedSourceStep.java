/*
 * Settings step for the Google Photos source, filling in the three hooks its abstract parent
 * calls: the action that offers sign-in, the helper that carries out authentication, and the step
 * shown for an account that already exists.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos.settings;

import android.app.Activity;
import android.content.Context;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.auth.AuthenticationHelper;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractAuthenticatedSourceStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.photos.GooglePhotosAuthenticationHelper;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class GooglePhotosAuthenticatedSourceStep extends AbstractAuthenticatedSourceStep<GooglePhotosAccountData> {

    public GooglePhotosAuthenticatedSourceStep() {
        super(PhotoProviderType.GOOGLE_PHOTOS);
    }

    @Override
    protected GuidedAction createAddAccountAction(final Activity activity) {
        // The title and summary strings both take the provider type's display name as their
        // argument instead of naming the service themselves.
        return new GuidedAction.Builder(activity)
                .title(getString(R.string.source_google_account_name_sign_in_title, type.getName(activity)))
                .description(getString(R.string.source_google_account_name_sign_in_summary, type.getName(activity)))
                .build();
    }

    @Override
    protected AuthenticationHelper<GooglePhotosAccountData> createAuthenticationHelper(final Context context) {
        // The helper receives this step; the context argument goes unused here.
        return new GooglePhotosAuthenticationHelper(this);
    }

    @Override
    protected AbstractManageAccountStep<GooglePhotosAccountData> createManageAccountStep(final Account<GooglePhotosAccountData> account) {
        // SecondStepFragment.createWithAccount hands the account to the management step before it
        // is returned.
        return SecondStepFragment.createWithAccount(new GooglePhotosManageAccountStep(), account);
    }
}

/*
 * Per-account settings step for Google Photos, supplying the content-management step opened from
 * the account screen and the sign-out action, while the rest of the screen comes from its parent
 * class.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos.settings;

import android.app.Activity;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AbstractManageAccountStep;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;

public class GooglePhotosManageAccountStep extends AbstractManageAccountStep<GooglePhotosAccountData> {

    public GooglePhotosManageAccountStep() {
        super(PhotoProviderType.GOOGLE_PHOTOS);
    }

    @Override
    protected ManageContentStep createManageContentStepFragment() {
        return new GooglePhotosManageContentStep();
    }

    @Override
    protected GuidedAction createRemoveAccountAction(final Activity activity) {
        // The title names the provider type, while the summary is filled with this account's name,
        // so the user sees which account the sign-out applies to.
        return new GuidedAction.Builder(activity)
                .title(getString(R.string.source_google_account_name_sign_out_title, type.getName(activity)))
                .description(activity.getString(R.string.source_google_account_name_sign_out_summary, account.getName()))
                .build();
    }

}

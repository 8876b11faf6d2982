/*
 * Adds the EXIF description toggle for this account to the generic content-management step, and
 * when destroyed, counts a change to that toggle as a content change.
 */
package com.zalvilor.android.photoscreensaver.sources.network.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class NetworkManageContentStep extends ManageContentStep {

    private UseExifDescriptionStepFragment useExifDescription;

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);

        // Created with this step's account, so the toggle edits that account's data.
        useExifDescription = SecondStepFragment.createWithAccount(new UseExifDescriptionStepFragment(), account);
        addStepAction(useExifDescription);
    }

    @Override
    public void onDestroy() {
        // hasChanged is set before super.onDestroy runs. A toggle change only sets the flag and
        // never clears a change already recorded.
        if (useExifDescription.hasChanged()) {
            hasChanged = true;
        }
        super.onDestroy();
    }

}

/*
 * Content-management step for the external source that adds an EXIF-description toggle, bound to
 * the current account, after the base actions.
 */
package com.zalvilor.android.photoscreensaver.sources.file.external.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class ExternalManageContentStep extends ManageContentStep {

    private UseExifDescriptionStepFragment useExifDescription;

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);
        addStepAction(useExifDescription = SecondStepFragment.createWithAccount(new UseExifDescriptionStepFragment(), account));
    }

    @Override
    public void onDestroy() {
        // The toggle's change is merged into hasChanged before the base onDestroy runs so that the
        // base sees it; useExifDescription is set only in onCreateActions, which must have run
        // first.
        if (useExifDescription.hasChanged()) {
            hasChanged = true;
        }
        super.onDestroy();
    }
}

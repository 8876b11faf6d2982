/*
 * Extends the generic content step with one more action, the EXIF description toggle for the same
 * account. When the fragment is destroyed, it folds the toggle's change state into this step's
 * hasChanged.
 */
package com.zalvilor.android.photoscreensaver.sources.file.local.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class LocalManageContentStep extends ManageContentStep {

    private UseExifDescriptionStepFragment useExifDescription;

    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);
        // The toggle is kept in a field so that onDestroy can ask it whether it changed, which
        // means onCreateActions has to run before onDestroy.
        addStepAction(useExifDescription = SecondStepFragment.createWithAccount(new UseExifDescriptionStepFragment(), account));
    }

    public void onDestroy() {
        // This can only set hasChanged; it never clears a change the superclass recorded.
        if (useExifDescription.hasChanged()) {
            hasChanged = true;
        }
        super.onDestroy();
    }
}

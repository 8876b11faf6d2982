/*
 * Extends the generic content management screen with a toggle for using EXIF descriptions, and
 * folds that toggle's change flag into the screen's own hasChanged when the screen is destroyed.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore.settings;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.settings.steps.sources.albums.ManageContentStep;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class MediaStoreManageContentStep extends ManageContentStep {

    private UseExifDescriptionStepFragment useExifDescription;

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        super.onCreateActions(savedInstanceState, activity);
        // Added after the superclass actions so the toggle comes after them; it receives the
        // account held by the superclass.
        addStepAction(useExifDescription = SecondStepFragment.createWithAccount(new UseExifDescriptionStepFragment(), account));
    }

    @Override
    public void onDestroy() {
        // Needs onCreateActions to have run first; the flag is set before super.onDestroy() so the
        // superclass sees the toggle's change too.
        if (useExifDescription.hasChanged()) {
            hasChanged = true;
        }
        super.onDestroy();
    }
}

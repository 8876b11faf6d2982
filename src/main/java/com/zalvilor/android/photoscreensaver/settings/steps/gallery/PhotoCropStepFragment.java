/*
 * Groups the two crop-mode steps under one screen, adding the landscape step first and then the
 * portrait step.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.gallery;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class PhotoCropStepFragment extends SecondStepFragment {

    public PhotoCropStepFragment() {
        super(R.string.pref_photo_crop_title, R.string.pref_photo_crop_summary, R.string.pref_customise_gallery_title, R.drawable.ic_launcher_large);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        addStepAction(new LandscapeCropModeStepFragment());

        addStepAction(new PortraitCropModeStepFragment());
    }

}

/*
 * A menu step that groups the two crop-mode settings. Each is added as a child step: landscape
 * first, then portrait, and this order sets the order they are listed in.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.crop.LandscapeCropModeStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.crop.PortraitCropModeStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;

public class PhotoCropStepFragment extends SecondStepFragment {

    public PhotoCropStepFragment() {
        super(R.string.pref_photo_crop_title, R.string.pref_photo_crop_summary,
                R.string.pref_customise_screensaver_title, R.drawable.ic_launcher_large);
    }

    @Override
    protected void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        // A fresh child fragment is created each time actions are built. Each child reads its own
        // setting when shown.
        addStepAction(new LandscapeCropModeStepFragment());
        addStepAction(new PortraitCropModeStepFragment());
    }
}

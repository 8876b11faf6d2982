/*
 * Groups the screensaver video options: the per-account video inclusion step and a boolean toggle
 * for muting screensaver video. It reports a fixed summary string to its parent screen.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver;

import android.app.Activity;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;

public class ScreensaverVideoGroupStepFragment extends SecondStepFragment {

    public ScreensaverVideoGroupStepFragment() {
        super(R.string.pref_video_group_title, R.string.pref_video_group_description, R.string.pref_slideshow_transition_personalise_title);
    }

    @Override
    protected String getDescriptionForParent(final Activity activity) {
        // The parent sees the same fixed summary regardless of which accounts or mute setting are
        // chosen.
        return activity.getString(R.string.pref_video_group_summary);
    }

    @Override
    public void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        addStepAction(new IncludeVideoStepFragment());

        addStepAction(SettingEnumStepFragment.createForBoolean(R.string.pref_video_group_title, Setting.SCREENSAVER_MUTE_VIDEO));
    }

}

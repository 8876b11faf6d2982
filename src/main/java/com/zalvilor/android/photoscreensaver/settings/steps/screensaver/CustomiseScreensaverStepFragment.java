/*
 * Builds the screensaver customisation screen as a fixed, ordered list of steps and one plain
 * action. It includes transition customisation, boolean toggles for smart random ordering,
 * low-resolution photos and sync-error display, and an enum choice for which orientations to
 * include. It also adds a video sub-group, a button opening the screensaver album-hiding activity,
 * and a hide-photos shortcut step. Each setting step built here receives the TITLE constant as its
 * first argument.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.IncludeOrientation;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.HideScreensaverAlbumsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.ScreensaverCustomisationStepFragment;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.HidePhotosShortcutStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.OnActionListener;
import com.zalvilor.android.photoscreensaver.ui.leanback.SecondStepFragment;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SettingEnumStepFragment;

public class CustomiseScreensaverStepFragment extends SecondStepFragment {

    /**
     * Public so the same title resource is shared by this screen's constructor and every
     * SettingEnumStepFragment created below.
     */
    public static final int TITLE = R.string.pref_customise_screensaver_title;

    public CustomiseScreensaverStepFragment() {
        super(TITLE, R.string.pref_customise_screensaver_summary, R.string.pref_title);
    }

    @Override
    public void onCreateActions(final Bundle savedInstanceState, final Activity activity) {
        addStepAction(new ScreensaverCustomisationStepFragment());

        addStepAction(SettingEnumStepFragment.createForBoolean(TITLE, Setting.USE_SMART_RANDOM));

        // The generic create variant receives the IncludeOrientation enum class, so its choices
        // come from that enum instead of a true/false pair.
        addStepAction(SettingEnumStepFragment.create(TITLE, IncludeOrientation.class, Setting.INCLUDE_ORIENTATION_IN_SCREENSAVER));

        addStepAction(SettingEnumStepFragment.createForBoolean(TITLE, Setting.INCLUDE_LOW_RES_PHOTOS));

        addStepAction(new ScreensaverVideoGroupStepFragment());

        addAction(new GuidedAction.Builder(activity)
                        .title(R.string.pref_manage_albums_title)
                        .description(R.string.pref_manage_albums_summary)
                        .build(),
                new OnActionListener<GuidedAction>() {
                    @Override
                    public void onButtonClicked(final GuidedAction action) {
                        // The activity is started with null as its second argument, as in the
                        // gallery screen's manage-albums action.
                        HideScreensaverAlbumsActivity.start(activity, null);
                    }
                });

        addStepAction(HidePhotosShortcutStepFragment.create());

        // Added last, so the sync-error toggle appears at the end of the list.
        addStepAction(SettingEnumStepFragment.createForBoolean(TITLE, Setting.SHOW_SCREENSAVER_SYNC_ERRORS));
    }

}

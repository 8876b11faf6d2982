/*
 * Chooses how landscape photos are scaled on screen. The choice is stored as an
 * ImageView.ScaleType and exchanged with the selection list by enum constant name. The resource
 * arrays give each option a label, a stored value and a description.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.crop;

import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

public class LandscapeCropModeStepFragment extends SingleSelectPreferenceStepFragment {

    public LandscapeCropModeStepFragment() {
        super(R.string.pref_landscape_crop_mode_title, R.string.pref_landscape_crop_mode_summary,
                R.string.pref_photo_crop_title, R.drawable.ic_launcher_large,
                R.array.pref_crop_mode_landscape_entries, R.array.pref_crop_mode_landscape_values, R.array.pref_crop_mode_landscape_descriptions);
    }

    @Override
    protected String getStringValue() {
        // name() yields the exact constant name, such as CENTER_CROP, which the values array must
        // use for an option to match.
        return settings.get(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE).name();
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // valueOf requires an exact, case-sensitive constant name and throws
        // IllegalArgumentException otherwise. For example, "FIT_CENTER" gives
        // ScaleType.FIT_CENTER.
        final ImageView.ScaleType mode = ImageView.ScaleType.valueOf(value);
        settings.set(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE, mode);
    }
}

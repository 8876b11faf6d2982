/*
 * Lets the user pick how portrait photos are scaled in the gallery, stored as an
 * ImageView.ScaleType in GALLERY_PORTRAIT_CROP_MODE. The structure mirrors the landscape step,
 * with its own resource arrays. The value is passed to and from the parent as the enum constant's
 * name.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.gallery;

import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

public class PortraitCropModeStepFragment extends SingleSelectPreferenceStepFragment {

    public PortraitCropModeStepFragment() {
        super(
                R.string.pref_portrait_crop_mode_title,
                R.string.pref_portrait_crop_mode_summary,
                R.string.pref_photo_crop_title,
                R.drawable.ic_launcher_large,
                R.array.pref_crop_mode_portrait_entries,
                R.array.pref_crop_mode_portrait_values,
                R.array.pref_crop_mode_portrait_descriptions
        );
    }

    @Override
    protected String getStringValue() {
        final ImageView.ScaleType scaleType = settings.get(Setting.GALLERY_PORTRAIT_CROP_MODE);
        // The returned name must match one of the portrait values-array strings, or no entry will
        // match the current choice.
        return scaleType.name();
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // A values-array string that is not an exact ScaleType constant name makes valueOf throw
        // IllegalArgumentException.
        final ImageView.ScaleType scaleType = ImageView.ScaleType.valueOf(value);
        settings.set(Setting.GALLERY_PORTRAIT_CROP_MODE, scaleType);
    }

}

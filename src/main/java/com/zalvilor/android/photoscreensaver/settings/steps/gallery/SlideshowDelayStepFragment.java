/*
 * Single-select step for the gallery slideshow delay in seconds, stored as an integer in
 * GALLERY_DELAY_SECS. Unlike the crop steps, it passes no descriptions array to the parent.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.gallery;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

public class SlideshowDelayStepFragment extends SingleSelectPreferenceStepFragment {

    public SlideshowDelayStepFragment() {
        super(
                R.string.pref_slideshow_delay_secs_title,
                R.string.pref_slideshow_delay_secs_summary,
                R.string.pref_customise_screensaver_title,
                R.drawable.ic_launcher_large,
                R.array.pref_slideshow_delay_secs_entries,
                R.array.pref_slideshow_delay_secs_values
        );
    }

    @Override
    protected String getStringValue() {
        // The stored number is rendered in decimal, for example 10 becomes "10", so it can match a
        // string in the values array.
        return String.valueOf(settings.get(Setting.GALLERY_DELAY_SECS).intValue());
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // parseInt throws NumberFormatException if a values-array string is not a plain integer.
        final int delaySecs = Integer.parseInt(value);
        settings.set(Setting.GALLERY_DELAY_SECS, delaySecs);
    }

}

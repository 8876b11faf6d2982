/*
 * Lets the user pick the slideshow delay from a fixed list of choices. The stored value is an
 * integer number of seconds, so it is converted to decimal text for display and parsed back when
 * chosen.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.SingleSelectPreferenceStepFragment;

public class SlideshowDelayStepFragment extends SingleSelectPreferenceStepFragment {

    @SuppressWarnings("WeakerAccess")
    public SlideshowDelayStepFragment() {
        super(R.string.pref_slideshow_delay_secs_title, R.string.pref_slideshow_delay_secs_summary,
                R.string.pref_customise_screensaver_title, R.drawable.ic_launcher_large,
                R.array.pref_slideshow_delay_secs_entries,
                R.array.pref_slideshow_delay_secs_values);
    }

    @Override
    protected String getStringValue() {
        // For example, a stored 30 becomes "30", which is the form the string values from the
        // resource array take.
        return String.valueOf(settings.get(Setting.SCREENSAVER_DELAY_SECS));
    }

    @Override
    protected void onStringValueChosen(final String value) {
        // Integer.parseInt throws NumberFormatException if a value in the array is not a plain
        // decimal integer. For example, "15" becomes 15.
        final int delay = Integer.parseInt(value);
        settings.set(Setting.SCREENSAVER_DELAY_SECS, delay);
    }
}

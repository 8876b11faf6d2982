/*
 * Defines how fast multi-photo slideshows change, as a min and max pair per option plus title and
 * description resources. The customisation screen stores one Speed value that mosaic and collage
 * share. The caller that reads getMin and getMax decides the unit and how the pair is used.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum Speed implements SettingEnum {
    VERY_SLOW(15, 20, R.string.pref_slideshow_transition_mosaic_speed_option_very_slow_title,
            R.string.pref_slideshow_transition_mosaic_speed_option_very_slow_description),
    SLOW(10, 12, R.string.pref_slideshow_transition_mosaic_speed_option_slow_title,
            R.string.pref_slideshow_transition_mosaic_speed_option_slow_description),
    MEDIUM(6, 10, R.string.pref_slideshow_transition_mosaic_speed_option_medium_title,
            R.string.pref_slideshow_transition_mosaic_speed_option_medium_description),
    FAST(3, 4, R.string.pref_slideshow_transition_mosaic_speed_option_fast_title,
            R.string.pref_slideshow_transition_mosaic_speed_option_fast_description),
    VERY_FAST(1, 2, R.string.pref_slideshow_transition_mosaic_speed_option_very_fast_title,
            R.string.pref_slideshow_transition_mosaic_speed_option_very_fast_description);

    /**
     * In every constant min is below max, and both fall as the speed rises, from 15 and 20 for
     * VERY_SLOW down to 1 and 2 for VERY_FAST. The constructor does not check this.
     */
    private final int description, max, min, title;

    Speed(int min, int max, @StringRes int title, int description) {
        this.min = min;
        this.max = max;
        this.title = title;
        this.description = description;
    }

    @Override
    public int getDescription() {
        return description;
    }

    /**
     * Upper bound of the pair, for example 10 for MEDIUM.
     */
    public int getMax() {
        return max;
    }

    /**
     * Lower bound of the pair, for example 6 for MEDIUM. For the listed constants it is always
     * below getMax.
     */
    public int getMin() {
        return min;
    }

    @Override
    public int getTitle() {
        return title;
    }

}

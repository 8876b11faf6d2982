/*
 * Offers how often a collage is refreshed, in minutes, with NEVER carrying -1 as a marker rather
 * than a duration. Callers should test shouldRefresh before using getRefreshTimeMins, because the
 * minutes of NEVER are not a real interval.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum CollageRefreshTime implements SettingEnum {
    NEVER(-1, R.string.pref_slideshow_collage_refresh_time_never_title),
    MINS_30(30, R.string.pref_slideshow_collage_refresh_time_30_title),
    HOURS_1(60, R.string.pref_slideshow_collage_refresh_time_60_title),
    HOURS_2(120, R.string.pref_slideshow_collage_refresh_time_120_title),
    HOURS_4(240, R.string.pref_slideshow_collage_refresh_time_240_title),
    HOURS_12(720, R.string.pref_slideshow_collage_refresh_time_720_title);

    private final int description, value, title;

    CollageRefreshTime(int value, @StringRes int title) {
        this.value = value;
        this.title = title;
        // No constant supplies a description, so every entry stores -1 here and getDescription
        // returns -1.
        this.description = -1;
    }

    @Override
    public int getDescription() {
        return description;
    }


    /**
     * Minutes between refreshes, for example 60 for HOURS_1 and 720 for HOURS_12, or -1 for NEVER.
     */
    public int getRefreshTimeMins() {
        return value;
    }

    @Override
    public int getTitle() {
        return title;
    }

    /**
     * Compares by identity against NEVER, so every other constant reports true.
     */
    public boolean shouldRefresh() {
        return this != NEVER;
    }

}

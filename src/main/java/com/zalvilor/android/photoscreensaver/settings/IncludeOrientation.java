/*
 * Choices for an orientation filter setting (all, landscape only or portrait only), each carrying
 * string resource ids for its title and summary that the SettingEnum getters return.
 */
package com.zalvilor.android.photoscreensaver.settings;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum IncludeOrientation implements SettingEnum {
    ALL(R.string.pref_include_orientation_option_all_title, R.string.pref_include_orientation_option_all_summary),
    LANDSCAPE(R.string.pref_include_orientation_option_landscape_only_title, R.string.pref_include_orientation_option_landscape_only_summary),
    PORTRAIT(R.string.pref_include_orientation_option_portrait_only_title, R.string.pref_include_orientation_option_portrait_only_summary);

    private final int title;
    /**
     * Unlike TemperatureUnit, every option here supplies a real summary resource rather than -1.
     */
    private final int description;

    IncludeOrientation(final int title, final int description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public int getDescription() {
        return description;
    }

    @Override
    public int getTitle() {
        return title;
    }
}

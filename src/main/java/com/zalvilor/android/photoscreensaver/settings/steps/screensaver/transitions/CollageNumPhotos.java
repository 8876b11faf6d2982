/*
 * Lists the collage sizes a user can pick, with counts rising from 5 to 30 photos. Each constant
 * pairs its photo count with a title and a description string resource for the settings list.
 * getNumPhotos hands that count to whichever code lays out the collage.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum CollageNumPhotos implements SettingEnum {
    HUGE(5, R.string.pref_slideshow_transition_photo_size_option_huge_title,
            R.string.pref_slideshow_transition_collage_num_photos_option_huge_description),
    BIG(8, R.string.pref_slideshow_transition_photo_size_option_big_title,
            R.string.pref_slideshow_transition_collage_num_photos_option_big_description),
    MEDIUM(15, R.string.pref_slideshow_transition_photo_size_option_medium_title,
            R.string.pref_slideshow_transition_collage_num_photos_option_medium_description),
    SMALL(20, R.string.pref_slideshow_transition_photo_size_option_small_title,
            R.string.pref_slideshow_transition_collage_num_photos_option_small_description),
    TINY(30, R.string.pref_slideshow_transition_photo_size_option_tiny_title,
            R.string.pref_slideshow_transition_collage_num_photos_option_tiny_description);

    /**
     * These are fixed per constant. value is the number of photos, while title and description are
     * string resource ids read through the SettingEnum getters.
     */
    private final int description, value, title;

    CollageNumPhotos(int value, @StringRes int title, int description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }


    @Override
    public int getDescription() {
        return description;
    }


    /**
     * Returns the count unchanged, for example 15 for MEDIUM and 30 for TINY. The enum does no
     * layout itself.
     */
    public int getNumPhotos() {
        return value;
    }

    @Override
    public int getTitle() {
        return title;
    }

}

/*
 * Lists how many rows of photos a mosaic can use, from 2 to 6, each with title and description
 * resources. getBestNumColumns turns the chosen row count into a column count for a given window,
 * so that each cell is about as wide as it is tall.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import android.util.Size;

import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum MosaicRows implements SettingEnum {
    TWO(2, R.string.pref_slideshow_transition_photo_size_option_big_title,
            R.string.pref_slideshow_transition_mosaic_num_rows_option_2_description),
    THREE(3, R.string.pref_slideshow_transition_photo_size_option_medium_title,
            R.string.pref_slideshow_transition_mosaic_num_rows_option_3_description),
    FOUR(4, R.string.pref_slideshow_transition_photo_size_option_small_title,
            R.string.pref_slideshow_transition_mosaic_num_rows_option_4_description),
    FIVE(5, R.string.pref_slideshow_transition_photo_size_option_tiny_title,
            R.string.pref_slideshow_transition_mosaic_num_rows_option_5_description),
    SIX(6, R.string.pref_slideshow_transition_photo_size_option_miniscule_title,
            R.string.pref_slideshow_transition_mosaic_num_rows_option_6_description);

    private final int description, value, title;

    MosaicRows(int value, @StringRes int title, int description) {
        this.value = value;
        this.title = title;
        this.description = description;
    }

    /**
     * Splits the height into value equal rows, then counts how many row-height squares fit across
     * the width, using integer division both times. Example: a 1920x1080 window with FOUR gives
     * rowHeight 270, and 1920/270 gives 7 columns. A window shorter than value pixels gives
     * rowHeight 0, and the second division then throws ArithmeticException.
     */
    public int getBestNumColumns(Size windowBounds) {
        int rowHeight = windowBounds.getHeight() / value;
        return  windowBounds.getWidth() / rowHeight;
    }

    @Override
    public int getDescription() {
        return description;
    }


    /**
     * The same count that getBestNumColumns divides the height by.
     */
    public int getNumRows() {
        return value;
    }

    @Override
    public int getTitle() {
        return title;
    }

}

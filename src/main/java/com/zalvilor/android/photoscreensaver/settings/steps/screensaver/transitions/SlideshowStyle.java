/*
 * Lists the slideshow layouts: one full-screen photo, a mosaic or a collage. Each has a title, a
 * description, a drawable icon and a flag for video support. The stored constant decides which
 * option steps the customisation screen builds, and only SINGLE_PHOTO_FULLSCREEN is flagged as
 * supporting video.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum SlideshowStyle implements SettingEnum {
    SINGLE_PHOTO_FULLSCREEN(R.string.pref_slideshow_transition_option_fullscreen_title,
            R.string.pref_slideshow_transition_option_fullscreen_description, R.drawable.ic_play_side_bar_size, true),
    MULTIPLE_PHOTO_MOSAIC(R.string.pref_slideshow_transition_option_mosaic_title,
            R.string.pref_slideshow_transition_option_mosaic_description, R.drawable.ic_mosaic_side_bar_size, false),
    MULTIPLE_PHOTO_COLLAGE(R.string.pref_slideshow_transition_option_collage_title,
            R.string.pref_slideshow_transition_option_collage_description, R.drawable.ic_collage_side_bar_size, false),
    /**
     * The lone semicolon ends the constant list. The customisation screen sends any style that is
     * neither mosaic nor collage to its single-photo options.
     */
    ;

    private final boolean supportVideo;
    private final int description, title, icon;

    SlideshowStyle(@StringRes int title, int description, @DrawableRes int icon, boolean supportVideo) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.supportVideo = supportVideo;
    }


    @Override
    public int getDescription() {
        return description;
    }

    /**
     * Returns a drawable resource id, not a loaded drawable.
     */
    public int getIcon() {
        return icon;
    }

    @Override
    public int getTitle() {
        return title;
    }

    /**
     * Overload that resolves the title id to text. Resources.getString throws NotFoundException if
     * the id is absent.
     */
    public String getTitle(Resources resources) {
        return resources.getString(title);
    }

    /**
     * True only for SINGLE_PHOTO_FULLSCREEN.
     */
    public boolean isSupportVideo() {
        return supportVideo;
    }
}

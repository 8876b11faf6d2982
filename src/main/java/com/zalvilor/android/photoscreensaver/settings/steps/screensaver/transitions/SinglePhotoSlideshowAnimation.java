/*
 * Enumerates the transitions available when the slideshow shows one photo at a time. Each constant
 * pairs a PhotoAnimation instance with title and description string resources for the settings
 * picker. It matches the multi-photo set but adds SLOW_ZOOM, and its FADE uses the shorter
 * ResourceAnimation constructor rather than passing 1000. The customisation screen offers this
 * enum only in its default branch, that is for any style other than mosaic or collage, and stores
 * the pick under its own setting.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoFadeInAndZoomAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.RandomAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.ResourceAnimation;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum SinglePhotoSlideshowAnimation implements SettingEnum {
    FADE(new ResourceAnimation(AnimationType.FADE),
            R.string.pref_slideshow_transition_animation_fade_title, R.string.pref_slideshow_transition_animation_fade_description),
    /**
     * The only entry not built from an AnimationType, since PhotoFadeInAndZoomAnimation supplies
     * its own behaviour. It has no counterpart in the multi-photo list.
     */
    SLOW_ZOOM(new PhotoFadeInAndZoomAnimation(),
            R.string.pref_slideshow_transition_animation_zoom_title, R.string.pref_slideshow_transition_animation_zoom_description),
    SLIDE_LEFT(new ResourceAnimation(AnimationType.SLIDE_LEFT),
            R.string.pref_slideshow_transition_animation_slide_title, R.string.pref_slideshow_transition_animation_slide_description),
    FLIP(new ResourceAnimation(AnimationType.FLIP_VERTICAL),
            R.string.pref_slideshow_transition_animation_flip_title, R.string.pref_slideshow_transition_animation_flip_description),
    SHRINK(new ResourceAnimation(AnimationType.SHRINK_DOWN),
            R.string.pref_slideshow_transition_animation_shrink_title, R.string.pref_slideshow_transition_animation_shrink_description),
    /**
     * RANDOM holds its own RandomAnimation instance, separate from the one in the multi-photo
     * enum.
     */
    RANDOM(new RandomAnimation(),
            R.string.pref_slideshow_transition_animation_random_title, R.string.pref_slideshow_transition_animation_random_description);

    /**
     * Created once per constant when the enum loads, so getAnimation returns the same object every
     * time and any state inside it is shared.
     */
    private final PhotoAnimation animation;
    /**
     * String resource ids that the settings UI reads through getTitle and getDescription.
     */
    private final int description, title;

    SinglePhotoSlideshowAnimation(PhotoAnimation animation, @StringRes int title, int description) {
        this.animation = animation;
        this.title = title;
        this.description = description;
    }

    public PhotoAnimation getAnimation() {
        return animation;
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

/*
 * Enumerates the transitions a mosaic or collage slideshow can use when it swaps photos. Each
 * constant binds one PhotoAnimation instance to the title and description resources shown in
 * settings. The customisation screen stores the chosen constant under separate settings for mosaic
 * and collage, and getAnimation yields the object to run. Each animation object is built once with
 * its constant and is shared by every use of that constant.
 */
package com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions;

import androidx.annotation.StringRes;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.RandomAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.ResourceAnimation;
import com.zalvilor.android.photoscreensaver.ui.leanback.selection.enums.SettingEnum;

public enum MultiPhotoSlideshowAnimation implements SettingEnum {
    /**
     * FADE passes an extra 1000 to ResourceAnimation, while the other resource-backed entries use
     * the shorter constructor.
     */
    FADE(new ResourceAnimation(AnimationType.FADE, 1000),
            R.string.pref_slideshow_transition_animation_fade_title, R.string.pref_slideshow_transition_animation_fade_description),
    SLIDE_LEFT(new ResourceAnimation(AnimationType.SLIDE_LEFT),
            R.string.pref_slideshow_transition_animation_slide_title, R.string.pref_slideshow_transition_animation_slide_description),
    FLIP(new ResourceAnimation(AnimationType.FLIP_VERTICAL),
            R.string.pref_slideshow_transition_animation_flip_title, R.string.pref_slideshow_transition_animation_flip_description),
    SHRINK(new ResourceAnimation(AnimationType.SHRINK_DOWN),
            R.string.pref_slideshow_transition_animation_shrink_title, R.string.pref_slideshow_transition_animation_shrink_description),
    /**
     * RANDOM wraps a RandomAnimation instead of naming one AnimationType.
     */
    RANDOM(new RandomAnimation(),
            R.string.pref_slideshow_transition_animation_random_title, R.string.pref_slideshow_transition_animation_random_description);

    private final PhotoAnimation animation;
    private final int description, title;

    MultiPhotoSlideshowAnimation(PhotoAnimation animation, @StringRes int title, int description) {
        this.animation = animation;
        this.title = title;
        this.description = description;
    }

    /**
     * Returns the same instance on every call, so any state that animation keeps is shared by all
     * callers.
     */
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

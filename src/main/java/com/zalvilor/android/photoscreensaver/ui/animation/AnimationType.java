/*
 * Maps each transition style to animation resource ids: a forward pair for the incoming and
 * outgoing photo, a reverse pair used when moving back to the previous photo, and a flag saying
 * whether the two play one after the other. Styles built with the three-argument constructor play
 * the same pair in both directions.
 */
package com.zalvilor.android.photoscreensaver.ui.animation;

import com.zalvilor.android.photoscreensaver.R;

public enum AnimationType {
    FADE(R.anim.fade_in, R.anim.fade_out, false),
    RESET_AND_FADE(R.anim.fade_in_and_reset, R.anim.fade_out_and_reset, false),
    /**
     * The only sequential style: the old photo shrinks to the vertical middle, then the new one
     * grows from it.
     */
    FLIP_VERTICAL(R.anim.grow_from_vertical_middle, R.anim.shrink_to_vertical_middle, true),
    SPIN_TOP_LEFT_IN(R.anim.spin_top_left_in, R.anim.do_nothing, false),
    /**
     * The reverse pair is the forward pair of SLIDE_RIGHT, so stepping back slides the opposite
     * way.
     */
    SLIDE_LEFT(R.anim.slide_in_from_left, R.anim.slide_out_to_right, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false),
    SLIDE_RIGHT(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right, false),
    SLIDE_DOWN(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, false),
    SLIDE_UP(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, R.anim.slide_in_from_top, R.anim.slide_out_to_bottom, false),
    /**
     * Forward, the new photo stays put while the old one shrinks down; in reverse, the new photo
     * grows up over an old photo that stays put.
     */
    SHRINK_DOWN(R.anim.do_nothing, R.anim.shrink_down, R.anim.grow_up, R.anim.do_nothing, false);

    private final int inAnimation;
    private final int outAnimation;
    private final int inReverseAnimation;
    private final int outReverseAnimation;
    private final boolean sequential;

    AnimationType(final int inAnimation, final int outAnimation, final boolean sequential) {
        this(inAnimation, outAnimation, inAnimation, outAnimation, sequential);
    }

    AnimationType(final int inAnimation, final int outAnimation, final int inReverseAnimation, final int outReverseAnimation,
                  final boolean sequential) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
        this.inReverseAnimation = inReverseAnimation;
        this.outReverseAnimation = outReverseAnimation;
        this.sequential = sequential;
    }

    public int getInAnimation(final boolean movingToPreviousPhoto) {
        return movingToPreviousPhoto ? inReverseAnimation : inAnimation;
    }

    int getOutAnimation(final boolean movingToPreviousPhoto) {
        return movingToPreviousPhoto ? outReverseAnimation : outAnimation;
    }

    /**
     * ResourceAnimation reads this to halve the duration and delay the incoming animation.
     */
    boolean isSequential() {
        return sequential;
    }
}

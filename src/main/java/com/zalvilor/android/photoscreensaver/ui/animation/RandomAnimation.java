/*
 * Cycles through a fixed list of transition styles in shuffled rounds. Each getInAnimation call
 * draws the next style, and the following getOutAnimation call reuses it. When a round is used up,
 * the queue is refilled and reshuffled. Methods are synchronized so a draw and its lookup see the
 * same style.
 */
package com.zalvilor.android.photoscreensaver.ui.animation;

import android.content.Context;
import android.util.Size;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandomAnimation implements PhotoAnimation {

    /**
     * Static, so every instance shares one generator.
     */
    private static final Random RANDOM = new Random();
    private final Collection<AnimationType> animationTypes;
    private final List<AnimationType> animationsQueue;
    private AnimationType currentAnimation;

    public RandomAnimation() {
        // SLIDE_LEFT is listed twice, so it comes up twice in each round of nine. FADE is not in
        // the list.
        animationTypes = ImmutableList.of(AnimationType.RESET_AND_FADE, AnimationType.FLIP_VERTICAL, AnimationType.SHRINK_DOWN,
                AnimationType.SLIDE_DOWN, AnimationType.SLIDE_LEFT, AnimationType.SLIDE_LEFT, AnimationType.SLIDE_RIGHT,
                AnimationType.SLIDE_UP, AnimationType.SPIN_TOP_LEFT_IN);
        animationsQueue = Lists.newArrayListWithCapacity(animationTypes.size());
    }

    private synchronized void changeAnimationType() {
        if (animationsQueue.isEmpty()) {
            animationsQueue.addAll(animationTypes);
            Collections.shuffle(animationsQueue, RANDOM);
        }
        // Takes the head of the shuffled queue. remove(Object) drops its first occurrence, which
        // is that same head.
        currentAnimation = animationsQueue.iterator().next();
        animationsQueue.remove(currentAnimation);
    }

    @Override
    public synchronized Animation getInAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto) {
        changeAnimationType();
        return AnimationUtils.loadAnimation(context, currentAnimation.getInAnimation(movingToPreviousPhoto));
    }

    @Override
    public synchronized Animation getOutAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto) {
        // Must follow a getInAnimation call, because currentAnimation is null until the first
        // draw.
        return AnimationUtils.loadAnimation(context, currentAnimation.getOutAnimation(movingToPreviousPhoto));
    }

    @Override
    public boolean isEntireDuration() {
        return false;
    }
}

/*
 * Loads a fixed AnimationType's resources and can override their duration. For sequential types,
 * each half gets half the duration, and the incoming animation is offset to start once the
 * outgoing one has finished.
 */
package com.zalvilor.android.photoscreensaver.ui.animation;

import android.content.Context;
import android.util.Size;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ResourceAnimation implements PhotoAnimation {

    private final AnimationType animationType;
    /**
     * -1 keeps the duration defined in the resource.
     */
    private final int durationMs;

    public ResourceAnimation(final AnimationType animationType) {
        this(animationType, -1);
    }

    public ResourceAnimation(final AnimationType animationType, final int durationMs) {
        this.animationType = animationType;
        this.durationMs = durationMs;
    }

    private Animation createAnimation(final Context context, final int resourceId) {
        final Animation animation = AnimationUtils.loadAnimation(context, resourceId);
        if (durationMs > -1) {
            // Example: durationMs 1000 on FLIP_VERTICAL gives 500 ms for each half.
            animation.setDuration(animationType.isSequential() ? durationMs / 2 : durationMs);
        }
        return animation;
    }

    @Override
    public Animation getInAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto) {
        final Animation animation = createAnimation(context, animationType.getInAnimation(movingToPreviousPhoto));
        if (animationType.isSequential()) {
            // Offsets by its own duration, which is the resource's value when there is no
            // override, e.g. 500 ms in the example above.
            animation.setStartOffset(animation.getDuration());
        }
        return animation;
    }

    @Override
    public Animation getOutAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto) {
        return createAnimation(context, animationType.getOutAnimation(movingToPreviousPhoto));
    }

    @Override
    public boolean isEntireDuration() {
        return false;
    }
}

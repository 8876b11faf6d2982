/*
 * Contract for a photo transition: fresh incoming and outgoing view animations for the display
 * size and direction.
 */
package com.zalvilor.android.photoscreensaver.ui.animation;

import android.content.Context;
import android.util.Size;
import android.view.animation.Animation;

public interface PhotoAnimation {

    Animation getInAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto);

    Animation getOutAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto);

    /**
     * True when the incoming animation spans the whole display time, so the switcher neither
     * shortens nor waits for it.
     */
    boolean isEntireDuration();
}

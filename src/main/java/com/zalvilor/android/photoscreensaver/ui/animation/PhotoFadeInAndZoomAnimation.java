/*
 * Builds a transition whose incoming photo fades in over two seconds while slowly zooming about a
 * random point for the whole screensaver delay, which is read from settings. The outgoing photo
 * uses the plain fade-out resource.
 */
package com.zalvilor.android.photoscreensaver.ui.animation;

import android.content.Context;
import android.util.Size;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class PhotoFadeInAndZoomAnimation implements PhotoAnimation {

    /**
     * Opened lazily on the first getDuration call, with the first context passed in.
     */
    private SettingsHelper settings;

    private ScaleAnimation createRandomScaleAnimation(final Size displaySize, final int delaySecs) {
        final ThreadLocalRandom random = ThreadLocalRandom.current();

        // The delay is capped at 30 s. For a 10 s delay, maxGrowth is 0.0625, minSize is 1.0625
        // and maxSize falls in [1.0625, 1.125). A 0 s delay gives a scale of 1, so there is no
        // zoom.
        final float maxGrowth = Math.min(delaySecs, 30) / 160f;
        final float minSize = 1f + maxGrowth;
        final float maxSize = randomRange(minSize, minSize + maxGrowth);
        // A coin flip decides between zooming in from 1 and zooming out to 1.
        final boolean grow = random.nextBoolean();

        final float fromScale = grow ? 1.0f : maxSize;
        final float toScale = grow ? maxSize : 1.0f;

        // nextInt needs a positive bound, so both display dimensions must be above zero.
        final int pivotX = random.nextInt(displaySize.getWidth());
        final int pivotY = random.nextInt(displaySize.getHeight());

        // The pivots are absolute pixel positions within the view.
        return new ScaleAnimation(fromScale, toScale, fromScale, toScale, pivotX, pivotY);
    }

    private int getDuration(final Context context) {
        if (settings == null) {
            settings = SettingsHelper.open(context);
        }

        final int delaySecs = settings.get(Setting.SCREENSAVER_DELAY_SECS);

        return (int) TimeUnit.SECONDS.toMillis(delaySecs);
    }

    private float randomRange(final float min, final float max) {
        return ThreadLocalRandom.current().nextFloat() * (max - min) + min;
    }

    @Override
    public Animation getInAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto) {
        // getDuration gives milliseconds, so this converts back to whole seconds for the growth
        // formula.
        final int delaySecs = (int) TimeUnit.MILLISECONDS.toSeconds(getDuration(context));

        final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(2000);

        final ScaleAnimation scale = createRandomScaleAnimation(displaySize, delaySecs);
        scale.setDuration(getDuration(context));

        // true makes the children share the set's interpolator. fillAfter keeps the final zoom
        // after the set ends.
        final AnimationSet set = new AnimationSet(true);
        set.setFillAfter(true);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        return set;
    }

    @Override
    public Animation getOutAnimation(final Context context, final Size displaySize, final boolean movingToPreviousPhoto) {
        return AnimationUtils.loadAnimation(context, R.anim.fade_out);
    }

    @Override
    public boolean isEntireDuration() {
        return true;
    }
}

/*
 * A two-child ViewSwitcher that shows photos with per-photo in and out animations. setImage queues
 * a task on a single-thread executor; the task posts the view changes to the UI thread and, unless
 * the animation runs for its entire duration, blocks on a latch until the in-animation ends, so
 * such transitions run one at a time in call order. When an in-animation ends, the view that just
 * left is cleared and its bitmap handed to BitmapCache for reuse.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.util.BitmapCache;
import com.google.common.base.Throwables;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageViewSwitcher extends ViewSwitcher {

    /**
     * One worker over an unbounded queue: setImage calls never block the caller and queued
     * transitions run in order.
     */
    private final ThreadPoolExecutor executor;

    private static ImageView createImageView(final Context context) {
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public ImageViewSwitcher(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setMeasureAllChildren(false);
        // Exactly two children are added; after each showNext, getNextView returns the one that
        // was just shown before.
        addView(createImageView(context));
        addView(createImageView(context));

        // Core and maximum size 1, with a one-second keep-alive for the idle thread.
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // The idle worker ends on its own, so a discarded view leaves no thread behind.
        this.executor.allowCoreThreadTimeOut(true);
    }

    public void setImage(final ImageView.ScaleType scaleType,
                         final Drawable drawable,
                         final PhotoAnimation animation,
                         final PhotoLoader.MoveSource moveSource,
                         final boolean isMovingToPreviousPhoto) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // One count, released by the in-animation's onAnimationEnd, so the worker waits
                // for exactly this transition.
                final CountDownLatch latch = new CountDownLatch(1);

                // All view and animation work is posted to the UI thread; the worker thread only
                // waits.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Width and height are read when the post runs, so the animations are
                        // built for the view's size at that moment.
                        final Animation inAnimation = animation.getInAnimation(getContext(), new Size(getWidth(), getHeight()), isMovingToPreviousPhoto);
                        final Animation outAnimation = animation.getOutAnimation(getContext(), new Size(getWidth(), getHeight()), isMovingToPreviousPhoto);
                        setInAnimation(inAnimation);
                        setOutAnimation(outAnimation);

                        inAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                // This runs after showNext, so getNextView now returns the
                                // outgoing view, which is the one recycled.
                                recycleHiddenView();
                                latch.countDown();
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {
                            }
                        });

                        // Speed up the animation if the user is requesting to move on quickly
                        if (!animation.isEntireDuration() && (moveSource.equals(PhotoLoader.MoveSource.USER_KEY) || moveSource.equals(PhotoLoader.MoveSource.USER_TOUCH_SWIPE))) {
                            // E.g. a 900 ms animation becomes 300 ms; integer division drops any
                            // remainder.
                            inAnimation.setDuration(inAnimation.getDuration() / 3L);
                            outAnimation.setDuration(outAnimation.getDuration() / 3L);
                        }

                        final ImageView currentView = (ImageView) getCurrentView();
                        final ImageView nextView = (ImageView) getNextView();

                        // Each view's Z comes from its animation's z-adjustment, which decides
                        // which view draws on top while they overlap.
                        currentView.setZ(getOutAnimation().getZAdjustment());
                        nextView.setZ(getInAnimation().getZAdjustment());

                        // Reset all properties
                        nextView.setImageMatrix(null);
                        nextView.setScaleType(scaleType);
                        nextView.setImageDrawable(drawable);
                        // MATRIX scaling fits the drawable to the view width, e.g. a
                        // 960-pixel-wide drawable in a 1920-pixel view gets a scale of 2 on both
                        // axes.
                        if (scaleType == ImageView.ScaleType.MATRIX) {
                            if (drawable == null) {
                                nextView.setImageMatrix(null);
                            } else {
                                // Starts from the matrix left after the null reset above, so the
                                // scale is not stacked on a previous photo's scale.
                                final Matrix matrix = nextView.getImageMatrix();
                                final float scale = nextView.getWidth() / (float) drawable.getIntrinsicWidth();
                                matrix.postScale(scale, scale);
                                nextView.setImageMatrix(matrix);
                            }
                        }

                        // Qualified super is needed inside the anonymous Runnable to reach
                        // ViewSwitcher's showNext.
                        ImageViewSwitcher.super.showNext();
                    }
                });

                // For entire-duration animations the task ends without waiting, so the next queued
                // setImage can start while this transition is still running.
                if (!animation.isEntireDuration()) {
                    try {
                        latch.await();
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        // Interruption is rethrown unchecked and ends this task without waiting
                        // for the animation.
                        throw Throwables.propagate(e);
                    }
                }
            }
        });
    }

    private void recycleHiddenView() {
        final ImageView hiddenImageView = (ImageView) getNextView();
        final Drawable drawable = hiddenImageView.getDrawable();
        try {
            // The drawable is detached first so the view stops drawing a bitmap that may be
            // reused; finally still recycles it if clearing throws.
            hiddenImageView.setImageDrawable(null);
        } finally {
            if (drawable != null) {
                recycleDrawable(drawable);
            }
        }
    }

    private void recycleDrawable(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A recycled bitmap can no longer be drawn, so it is not offered to the cache.
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapCache.addReusableBitmap(bitmap);
            }
        }
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }

}

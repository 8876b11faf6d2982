package com.zalvilor.android.photoscreensaver.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Touch listener that turns a horizontal fling into {@link #onSwipeLeft()} or
 * {@link #onSwipeRight()}. Subclasses override the directions they handle; each returns true when
 * it used the swipe.
 */
public abstract class SwipeListener implements View.OnTouchListener {

    private static final Logger LOG = LoggerFactory.getLogger(SwipeListener.class);

    /**
     * Shortest horizontal move (px) and slowest horizontal speed (px/s) that count as a swipe.
     */
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public SwipeListener(final Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                // A gesture is only followed to its fling when its down event is taken.
                return true;
            }

            @Override
            public boolean onFling(final MotionEvent start, final MotionEvent end,
                                   final float velocityX, final float velocityY) {
                if (start == null || end == null) {
                    return false;
                }
                final float diffX = end.getX() - start.getX();
                final float diffY = end.getY() - start.getY();
                if (Math.abs(diffX) > Math.abs(diffY)
                        && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    LOG.debug("Swipe {}", diffX < 0 ? "left" : "right");
                    return diffX < 0 ? onSwipeLeft() : onSwipeRight();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }
}

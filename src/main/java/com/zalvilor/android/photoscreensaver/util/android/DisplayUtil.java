/*
 * Reads display and window sizes from the platform. getDisplayMode takes the default display's
 * metrics and uses that one size as both physical and logical, so DisplayMode.toPhysicalSize
 * scales by exactly 1. getBestDisplayMode ranks supported modes by resolution and refresh rate.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.Window;

import java.util.Collection;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayUtil {

    private static final Logger LOG = LoggerFactory.getLogger(DisplayUtil.class);

    private static final boolean UPGRADE_TO_4K = false;
    private static final Size QFHD = new Size(3840, 2160);
    /**
     * Ranks by physical width, then height, then refresh rate, so a larger resolution outranks a
     * higher rate.
     */
    private static final Comparator<Display.Mode> DISPLAY_MODE_ORDERING =
            Comparator.comparing(Display.Mode::getPhysicalWidth)
                    .thenComparing(Display.Mode::getPhysicalHeight)
                    .thenComparing(Display.Mode::getRefreshRate);

    /**
     * Picks the largest resolution, then prefers a mode at that resolution whose refresh rate
     * equals the active one. With 3840x2160 at 30 and 60 and an active rate of 60, the 60 mode
     * wins; if no rate matches, the top-ranked mode is returned. An empty collection throws
     * IllegalStateException.
     */
    private static Display.Mode getBestDisplayMode(final Display.Mode active, final Collection<Display.Mode> modes) {
        final Display.Mode best = modes.stream().max(DISPLAY_MODE_ORDERING).orElseThrow(IllegalStateException::new);
        return modes.stream()
                .filter(mode -> mode.getPhysicalWidth() == best.getPhysicalWidth() && mode.getPhysicalHeight() == best.getPhysicalHeight()
                        && mode.getRefreshRate() == active.getRefreshRate())
                .findFirst()
                .orElse(best);
    }

    public static DisplayMode getDisplayMode(final Window window) {
        final Display display = window.getWindowManager()
                .getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        //noinspection deprecation
        display.getMetrics(displayMetrics);

        final Size size = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return new DisplayMode(size, size);
    }

    /**
     * The decor view's dimensions stay zero until it has been laid out.
     */
    public static Size getWindowSize(final Window window) {
        final View decorView = window.getDecorView();
        return new Size(decorView.getWidth(), decorView.getHeight());
    }
}

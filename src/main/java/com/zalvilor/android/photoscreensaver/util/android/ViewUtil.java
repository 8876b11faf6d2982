/*
 * Reads and sets a view's size as held in its layout parameters rather than its measured size.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * A view without layout params gets a fresh 0x0 instance, so getSize reports 0x0 and setWidth
     * attaches new params.
     */
    private static LayoutParams getLayoutParams(final View view) {
        final LayoutParams layoutParams = view.getLayoutParams();
        return layoutParams == null ? new LayoutParams(0, 0) : layoutParams;
    }

    /**
     * Values may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
     */
    public static Size getSize(final View view) {
        final LayoutParams layoutParams = getLayoutParams(view);
        return new Size(layoutParams.width, layoutParams.height);
    }

    public static void setWidth(final View view, final int width) {
        final LayoutParams layoutParams = getLayoutParams(view);
        // Skips setLayoutParams, and the layout request it triggers, when the width is already
        // set.
        if (layoutParams.width != width) {
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
        }
    }

}

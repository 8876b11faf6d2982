/*
 * Pairs a display's physical and logical pixel sizes and converts logical sizes to physical ones
 * by the ratio of the two widths.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.util.Size;

public class DisplayMode {

    private final Size physicalSize;
    private final Size logicalSize;

    public DisplayMode(final Size physicalSize, final Size logicalSize) {
        this.physicalSize = physicalSize;
        this.logicalSize = logicalSize;
    }

    public Size getLogicalSize() {
        return logicalSize;
    }

    public Size getPhysicalSize() {
        return physicalSize;
    }

    public Size toPhysicalSize(final Size logicalSize) {
        if (logicalSize == null) {
            return null;
        }
        // The width ratio scales both axes. For example, a physical width of 3840 over a logical
        // 1920 gives 2.0, so 1280x720 becomes 2560x1440; products are truncated to int.
        final float scale = (float) physicalSize.getWidth() / this.logicalSize.getWidth();
        return new Size((int) (logicalSize.getWidth() * scale), (int) (logicalSize.getHeight() * scale));
    }

}

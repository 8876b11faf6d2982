/*
 * Blurs a bitmap with the Blurry library's blur, downsampling it by SAMPLING, blurring with RADIUS
 * and tinting it with the given overlay color; width and height are taken from the input bitmap.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.blurry.internal.Blur;
import jp.wasabeef.blurry.internal.BlurFactor;

public class BlurBuilder {

    /**
     * Each side is divided by 3 before blurring, for example 1920x1080 becomes 640x360, which
     * makes the blur cheaper and effectively wider.
     */
    private static final int SAMPLING = 3;
    private static final int RADIUS = 7;

    public static Bitmap blur(final Context context, final Bitmap bitmap, final int overlayColor) {
        final BlurFactor options = new BlurFactor();
        options.sampling = SAMPLING;
        options.radius = RADIUS;
        options.color = overlayColor;
        options.width = bitmap.getWidth();
        options.height = bitmap.getHeight();

        return Blur.of(context, bitmap, options);
    }
}

package com.zalvilor.android.photoscreensaver.ui;

import android.content.Context;
import android.graphics.Bitmap;

import g.a.a.a.a;
import g.a.a.a.b_2;

public class BlurBuilder {

    private static final int SAMPLING = 3;
    private static final int RADIUS = 7;

    /**
     * Blurs with the fixed sampling and radius above and lays the given overlay color on top. The
     * bitmap's width and height are passed along as well.
     */
    public static Bitmap blur(final Context context, final Bitmap bitmap, final int overlayColor) {
        final b_2 options = new b_2();
        options.d = SAMPLING;
        options.c = RADIUS;
        options.e = overlayColor;
        options.a = bitmap.getWidth();
        options.b = bitmap.getHeight();

        return a.a(context, bitmap, options);
    }
}

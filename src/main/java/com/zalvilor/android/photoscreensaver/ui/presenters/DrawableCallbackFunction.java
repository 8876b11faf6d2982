/*
 * Wraps CardPresenter.grayscale as a Function through the shared INSTANCE: apply casts its
 * argument to Drawable, passes it to grayscale and returns that same object.
 */
package com.zalvilor.android.photoscreensaver.ui.presenters;

import android.graphics.drawable.Drawable;

import java.util.function.Function;

public final /* synthetic */ class DrawableCallbackFunction implements Function {

    public static final /* synthetic */ DrawableCallbackFunction INSTANCE = new DrawableCallbackFunction();

    private /* synthetic */ DrawableCallbackFunction() {

    }

    @Override
    public final Object apply(final Object obj) {
        final Drawable drawable = (Drawable) obj;
        CardPresenter.grayscale(drawable);
        return drawable;
    }
}

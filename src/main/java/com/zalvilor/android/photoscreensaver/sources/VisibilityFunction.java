package com.zalvilor.android.photoscreensaver.sources;

import android.content.Context;

import java.util.function.Function;

// Always yields the fixed visibility it was created with, whatever the context.
public final class VisibilityFunction implements Function<Context, Visibility> {
    public final Visibility visibility;

    public VisibilityFunction(final Visibility visibility) {
        this.visibility = visibility;
    }

    @Override
    public final Visibility apply(final Context context) {
        return visibility;
    }
}

package com.zalvilor.android.photoscreensaver.sources;

import android.content.Context;

import java.util.function.Function;

// Always yields the fixed visibility it was created with, whatever the context.
public final class VisibilityFunction implements Function {
    public final Visibility visibility;

    public VisibilityFunction(final Visibility visibility) {
        this.visibility = visibility;
    }

    @Override
    public final Object apply(final Object o) {
        // The argument must be a Context or null. Anything else fails the cast with
        // ClassCastException.
        final Visibility result = visibility;
        PhotoProviderType._lambda$new$0(result, (Context) o);
        return result;
    }
}

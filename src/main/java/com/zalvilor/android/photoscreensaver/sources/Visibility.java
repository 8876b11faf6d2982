/*
 * Source availability states; each carries a flag that marks it as shown (ENABLED, BETA,
 * DEPRECATED) or hidden (DEBUG, DISABLED).
 */
package com.zalvilor.android.photoscreensaver.sources;

import android.content.Context;
import android.os.Build;

import java.util.function.Function;

public enum Visibility {
    ENABLED(true),
    BETA(true),
    DEBUG(false),
    DISABLED(false),
    DEPRECATED(true)
    ;

    private final boolean visible;

    Visibility(final boolean visible) {
        this.visible = visible;
    }

    /**
     * Ignores the context: with sdkVersion 26, a device on API 25 gets DEPRECATED, one on API 26
     * or later gets DISABLED.
     */
    public static Function<Context, Visibility> deprecatedThenDisabled(final int sdkVersion) {
        return context -> {
            if (Build.VERSION.SDK_INT < sdkVersion) {
                return DEPRECATED;
            }

            return DISABLED;
        };
    }

    public boolean isVisible() {
        return visible;
    }
}

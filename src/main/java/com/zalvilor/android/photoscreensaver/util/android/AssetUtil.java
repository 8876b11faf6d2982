/*
 * Reports whether a named asset exists by opening it and closing the stream at once; any failure
 * to open, including a missing asset, counts as absent.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.content.res.AssetManager;

import java.io.InputStream;

public final class AssetUtil {

    public static boolean exists(final AssetManager assetManager, final String name) {
        try {
            final InputStream inputStream = assetManager.open(name);
            if (inputStream != null) {
                inputStream.close();
            }
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

}

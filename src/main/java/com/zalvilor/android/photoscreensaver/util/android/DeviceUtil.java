/*
 * Answers device questions straight from the platform. It checks which feature strings the package
 * manager reports, whether the UI runs in television mode and whether a touchscreen exists. It
 * also finds the SDK constant name for the running release.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.lang.reflect.Field;

public final class DeviceUtil {

    public enum Feature {
        SONYTV("com.sony.dtv.hardware.panel.qfhd"),
        FIRETV("amazon.hardware.fire_tv"),
        LEANBACK("android.software.leanback");

        private final String value;

        Feature(final String value) {
            this.value = value;
        }
    }

    private DeviceUtil() {

    }

    /**
     * Scans the public fields of VERSION_CODES for an int whose value equals SDK_INT and returns
     * that field's name; null results if none matches or reflection throws.
     */
    public static String getAndroidVersionName() {
        try {
            for (final Field field : Build.VERSION_CODES.class.getFields()) {
                if (field.getType() == Integer.TYPE && (Integer) field.get(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            }
            return null;
        } catch (final Exception e) {
            return null;
        }
    }

    public static boolean hasFeature(final Context context, final Feature feature) {
        final PackageManager packageManager = context.getPackageManager();
        // A context without a package manager reports no features.
        if (packageManager == null) {
            return false;
        }
        return packageManager.hasSystemFeature(feature.value);
    }

    public static boolean isTV(final Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isTouch(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

}

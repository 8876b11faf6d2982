/*
 * Checks and changes the system screensaver choice. isSelectedDaydream reads the secure setting
 * that lists the chosen screensaver components, takes the class name of the first entry and
 * compares it with the app's dream service. startDaydreamsSettings walks a fixed list of settings
 * screens and opens the first one the device can resolve, showing a failure toast if none starts.
 * canSetDaydream allows this only when the FIRETV feature is absent.
 */
package com.zalvilor.android.photoscreensaver.util.android;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverDreamService;
import com.zalvilor.android.photoscreensaver.R;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

public class DaydreamUtil {

    /**
     * Tried in this order: the dream settings screen, then the TV settings app's screensaver
     * activity by explicit class, then the general settings screen as a last resort.
     */
    private static final List<Intent> DAYDREAM_SETTING_INTENTS = ImmutableList.of(
            new Intent(Settings.ACTION_DREAM_SETTINGS),
            new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity"),
            new Intent(Settings.ACTION_SETTINGS)
    );

    public static boolean canSetDaydream(final Context context) {
        return !DeviceUtil.hasFeature(context, DeviceUtil.Feature.FIRETV);
    }

    private static final String SCREENSAVER_COMPONENTS = "screensaver_components";

    /**
     * Splits on commas, so two comma-separated entries give two names; an entry that cannot be
     * unflattened becomes a null element rather than an error.
     */
    private static ComponentName[] componentsFromString(final String componentsString) {
        final String[] components = componentsString.split(",");
        final ComponentName[] componentNames = new ComponentName[components.length];
        for (int i = 0; i < components.length; i++) {
            componentNames[i] = ComponentName.unflattenFromString(components[i]);
        }
        return componentNames;
    }

    /**
     * Only the first listed component is considered; null results when the setting is unset or
     * that first entry is malformed.
     */
    private static String getSelectedDaydreamClassName(final Context context) {
        final String screenSaverName = Settings.Secure.getString(context.getContentResolver(), SCREENSAVER_COMPONENTS);
        if (screenSaverName == null) {
            return null;
        }
        final ComponentName[] componentNames = componentsFromString(screenSaverName);
        if (componentNames == null || componentNames.length == 0) {
            return null;
        }
        final ComponentName componentName = componentNames[0];
        if (componentName == null) {
            return null;
        }
        return componentName.getClassName();
    }

    public static boolean isSelectedDaydream(final Context context) {
        return Objects.equals(getSelectedDaydreamClassName(context), PhotoScreensaverDreamService.class.getName());
    }

    public static void startDaydreamsSettings(final Context context) {
        for (final Intent intent : DAYDREAM_SETTING_INTENTS) {
            try {
                context.startActivity(intent);
                return;
            } catch (final ActivityNotFoundException e) {
                // Continue...
            }
        }
        Toast.makeText(context, R.string.pref_daydream_settings_start_failure, Toast.LENGTH_LONG).show();
    }

}

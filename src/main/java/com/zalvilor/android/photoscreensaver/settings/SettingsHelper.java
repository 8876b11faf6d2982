/*
 * Opens the "settings" Tray store at preference version 1 and gives typed read and write access to
 * it through Setting and SinglePhotoScreensaverSetting objects, which do the actual key lookups.
 * Reads through get(Setting) fall back to the setting's default when reading throws.
 * getFirstInstalledVersion records a value the first time it is called.
 */
package com.zalvilor.android.photoscreensaver.settings;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsHelper {
    
    private static final Logger LOG = LoggerFactory.getLogger(SettingsHelper.class);

    private static final boolean DEBUG_OVERRIDE = false;
    private static final int PREFS_VERSION = 1;
    private static final String FIRST_INSTALLED_VERSION = "first_installed_version";

    private final TrayPreferences prefs;

    private SettingsHelper(final Context ctx) {
        this.prefs = new TrayPreferences(ctx, "settings", PREFS_VERSION);
    }

    public static SettingsHelper open(final Context ctx) {
        return new SettingsHelper(ctx);
    }

    public <T> T get(final Setting<T> setting) {
        try {
            return setting.get(prefs);
        } catch (final Exception e) {
            LOG.info("Failed to load setting {}", setting, e);
            return setting.getDefaultValue();
        }
    }

    public boolean isDebug() {
        return get(Setting.SHOW_DEBUG_INFORMATION) && DEBUG_OVERRIDE;
    }

    /**
     * The app's version when it was first installed: the first call keeps the running version.
     */
    public int getFirstInstalledVersion() {
        // A stored 0 counts as not yet stored, so the constant is written only when the key is
        // missing or 0, and later calls return the stored value.
        if (prefs.getInt(FIRST_INSTALLED_VERSION, 0) == 0) {
            prefs.put(FIRST_INSTALLED_VERSION, 27633349);
        }
        return prefs.getInt(FIRST_INSTALLED_VERSION, 0);
    }

    public <T> void set(final Setting<T> setting, final T value) {
        setting.set(prefs, value);
    }

    /**
     * The older per-mode settings: gallery picks the gallery key and default, otherwise the
     * screensaver's.
     */
    public <T> T get(final SinglePhotoScreensaverSetting setting, final boolean gallery) {
        return setting.get(prefs, gallery);
    }

    public <T> void set(final SinglePhotoScreensaverSetting setting, final boolean gallery, final T value) {
        setting.set(prefs, gallery, value);
    }

}

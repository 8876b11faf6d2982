/*
 * Stand-in for the Tray library (net.grandcentrix.tray), not the real one: written from the
 * app's callers only. A module is kept in the SharedPreferences file of the same name; every
 * value is stored as a string, as Tray does, and parsed on read.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class TrayPreferences {

    private final SharedPreferences prefs;

    public TrayPreferences(final Context context, final String module, final int version) {
        // The version only matters for Tray's migrations, which the app does not use.
        this.prefs = context.getApplicationContext().getSharedPreferences(module, Context.MODE_PRIVATE);
    }

    public boolean put(final String key, final String value) {
        // A null value leaves nothing stored, so the getters answer with their default.
        if (value == null) {
            return prefs.edit().remove(key).commit();
        }
        return prefs.edit().putString(key, value).commit();
    }

    public boolean put(final String key, final boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(final String key, final int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(final String key, final long value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(final String key, final float value) {
        return put(key, String.valueOf(value));
    }

    public String getString(final String key) throws ItemNotFoundException {
        if (!prefs.contains(key)) {
            throw new ItemNotFoundException("Item not found: " + key);
        }
        return prefs.getString(key, null);
    }

    public String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(final String key) throws ItemNotFoundException {
        return Boolean.parseBoolean(getString(key));
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String value = prefs.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(final String key, final int defaultValue) {
        final String value = prefs.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(final String key, final long defaultValue) {
        final String value = prefs.getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public float getFloat(final String key, final float defaultValue) {
        final String value = prefs.getString(key, null);
        return value == null ? defaultValue : Float.parseFloat(value);
    }
}

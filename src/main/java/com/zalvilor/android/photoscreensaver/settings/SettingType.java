/*
 * Converts typed setting values to and from Tray preference entries. Each constant is a
 * SettingType whose get reads a key with a fallback default and whose set writes the value back.
 * Scalar types map straight onto Tray's typed getters, while lists, files, enums and JSON-backed
 * objects are stored as strings and parsed on read. The forEnum and forJson factories build one
 * codec per class, so a new enum or JSON setting needs only one added constant. For the
 * string-backed types a missing key yields the default, while a stored enum name that no longer
 * matches a constant makes get throw.
 */
package com.zalvilor.android.photoscreensaver.settings;

import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.service.weather.TemperatureUnit;
import com.zalvilor.android.photoscreensaver.service.weather.Weather;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageNumPhotos;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageRefreshTime;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MosaicRows;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MultiPhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SinglePhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.Speed;
import com.zalvilor.android.photoscreensaver.util.JsonUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.grandcentrix.tray.TrayPreferences;

public abstract class SettingType<T> {

    /**
     * The default is passed straight to Tray's typed getter, which returns it when the key has no
     * entry; INT, LONG, FLOAT and STRING follow the same pattern.
     */
    static final SettingType<Boolean> BOOL = new SettingType<Boolean>() {
        @Override
        public Boolean get(final TrayPreferences prefs, final String key, final Boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final Boolean value) {
            prefs.put(key, value);
        }
    };

    static final SettingType<Integer> INT = new SettingType<Integer>() {
        @Override
        public Integer get(final TrayPreferences prefs, final String key, final Integer defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final Integer value) {
            prefs.put(key, value);
        }
    };

    static final SettingType<Long> LONG = new SettingType<Long>() {
        @Override
        public Long get(final TrayPreferences prefs, final String key, final Long defaultValue) {
            return prefs.getLong(key, defaultValue);
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final Long value) {
            prefs.put(key, value);
        }
    };

    static final SettingType<Float> FLOAT = new SettingType<Float>() {
        @Override
        public Float get(final TrayPreferences prefs, final String key, final Float defaultValue) {
            return prefs.getFloat(key, defaultValue);
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final Float value) {
            prefs.put(key, value);
        }
    };

    static final SettingType<String> STRING = new SettingType<String>() {
        @Override
        public String get(final TrayPreferences prefs, final String key, final String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final String value) {
            prefs.put(key, value);
        }
    };

    static final SettingType<List<String>> LIST = new SettingType<List<String>>() {
        @Override
        public List<String> get(final TrayPreferences prefs, final String key, final List<String> defaultValue) {
            // Reading with a null default tells an absent key apart from a stored empty string,
            // which the branch below needs.
            final String value = prefs.getString(key, null);
            // Example: " a, b ,c" reads back as [a, b, c]. An empty list is stored as "" and reads
            // back empty.
            if (value == null) {
                return defaultValue;
            }
            return value.isEmpty() ? Collections.<String>emptyList() : Splitter.on(',').trimResults().splitToList(value);
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final List<String> value) {
            // Elements must not contain commas, because get splits on every comma and would return
            // more items than were stored.
            prefs.put(key, Joiner.on(',').join(value));
        }
    };

    static final SettingType<File> FILE = new SettingType<File>() {
        @Override
        public File get(final TrayPreferences prefs, final String key, final File defaultValue) {
            final String value = prefs.getString(key, null);
            // The stored path is wrapped as it is; the file need not exist.
            return value != null ? new File(value) : defaultValue;
        }

        @Override
        public void set(final TrayPreferences prefs, final String key, final File value) {
            // Storing the absolute path keeps the value from depending on the working directory
            // when it is read back.
            prefs.put(key, value == null ? null : value.getAbsolutePath());
        }
    };

    /**
     * Each enum setting gets its own codec from forEnum, and a stored name reads back as the same
     * constant.
     */
    static final SettingType<IncludeOrientation> INCLUDE_ORIENTATION = forEnum(IncludeOrientation.class);
    static final SettingType<ImageView.ScaleType> SCALE_TYPE = forEnum(ImageView.ScaleType.class);
    static final SettingType<TemperatureUnit> TEMPERATURE_UNIT = forEnum(TemperatureUnit.class);
    static final SettingType<SlideshowStyle> SLIDESHOW_STYLE = forEnum(SlideshowStyle.class);
    static final SettingType<MosaicRows> MOSAIC_ROWS = forEnum(MosaicRows.class);
    static final SettingType<CollageNumPhotos> COLLAGE_NUM_PHOTOS = forEnum(CollageNumPhotos.class);
    static final SettingType<CollageRefreshTime> COLLAGE_REFRESH_TIME_MINS = forEnum(CollageRefreshTime.class);
    static final SettingType<SinglePhotoSlideshowAnimation> SINGLE_PHOTO_SLIDESHOW_ANIMATION = forEnum(SinglePhotoSlideshowAnimation.class);
    static final SettingType<MultiPhotoSlideshowAnimation> MULTI_PHOTO_SLIDESHOW_ANIMATION = forEnum(MultiPhotoSlideshowAnimation.class);
    static final SettingType<Speed> SPEED = forEnum(Speed.class);
    /**
     * Weather is kept as a single JSON string through JsonUtil rather than field by field.
     */
    static final SettingType<Weather> WEATHER = forJson(Weather.class);

    private static <T extends Enum<T>> SettingType<T> forEnum(final Class<T> type) {
        return new SettingType<T>() {
            @Override
            public T get(final TrayPreferences prefs, final String key, final T defaultValue) {
                final String value = prefs.getString(key, null);
                // Enum.valueOf throws IllegalArgumentException when the stored name matches no
                // constant, so renaming or removing a constant breaks reading values stored before
                // the change.
                return value != null ? Enum.valueOf(type, value) : defaultValue;
            }

            @Override
            public void set(final TrayPreferences prefs, final String key, final T value) {
                // name() rather than toString() is stored, since valueOf matches only the declared
                // name.
                prefs.put(key, value == null ? null : value.name());
            }
        };
    }

    private static <T> SettingType<T> forJson(final Class<T> type) {
        return new SettingType<T>() {
            @Override
            public T get(final TrayPreferences prefs, final String key, final T defaultValue) {
                final String value = prefs.getString(key, null);
                // Parsing is left to JsonUtil.read with the class captured by forJson; a missing
                // key skips parsing and returns the default.
                return value != null ? JsonUtil.read(value, type) : defaultValue;
            }

            @Override
            public void set(final TrayPreferences prefs, final String key, final T value) {
                prefs.put(key, value == null ? null : JsonUtil.write(value));
            }
        };
    }

    /**
     * Returns the stored value for key, or defaultValue when nothing is stored under it.
     */
    public abstract T get(final TrayPreferences prefs, final String key, final T defaultValue);

    /**
     * Writes value under key; the string-backed codecs turn a null value into a null string before
     * the put.
     */
    public abstract void set(final TrayPreferences prefs, final String key, final T value);

}

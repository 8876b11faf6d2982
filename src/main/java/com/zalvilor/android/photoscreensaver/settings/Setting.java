/*
 * Typed handles over one enum of stored preferences: each Setting constant wraps one Key, and the
 * Key holds a SettingType codec, the name the value is stored under in TrayPreferences, a default
 * value and optional title and summary string resources. Reads go from Setting.get to Key.get to
 * SettingType.get, passing the stored name and the default; writes take the same path through set,
 * passing the stored name and the value. The private constructor puts every constant into BY_KEY
 * while the class initializes, and that is what lets valueOf turn a Key name back into its typed
 * handle. get and set are package-private, so code outside this package only sees names, defaults
 * and resource ids.
 */
package com.zalvilor.android.photoscreensaver.settings;

import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.service.weather.TemperatureUnit;
import com.zalvilor.android.photoscreensaver.service.weather.Weather;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageNumPhotos;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageRefreshTime;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MosaicRows;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MultiPhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SinglePhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.Speed;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.TrayPreferences;

/**
 * T is fixed only by each constant's declared type, and nothing checks it against the SettingType
 * of the wrapped Key. A constant declared with the wrong T fails with ClassCastException at the
 * caller's assignment, not inside this class.
 */
public final class Setting<T> {

    /**
     * Must stay above the constants. Static fields initialize in textual order, and each
     * constructor puts itself into this map, so a map declared further down would still be null
     * when the first constructor runs. EnumMap iterates in Key declaration order.
     */
    private static final Map<Key, Setting<?>> BY_KEY = new EnumMap<>(Key.class);

    // One typed handle per stored setting, so SettingsHelper.get returns the setting's own type.
    public static final Setting<Boolean> INCLUDE_LOW_RES_PHOTOS = new Setting<>(Key.INCLUDE_LOW_RES_PHOTOS);
    public static final Setting<IncludeOrientation> INCLUDE_ORIENTATION_IN_SCREENSAVER = new Setting<>(Key.INCLUDE_ORIENTATION_IN_SCREENSAVER);
    public static final Setting<Boolean> ENABLE_HIDE_PHOTOS_SHORTCUT = new Setting<>(Key.ENABLE_HIDE_PHOTOS_SHORTCUT);
    public static final Setting<Boolean> SHOW_DEBUG_INFORMATION = new Setting<>(Key.SHOW_DEBUG_INFORMATION);
    public static final Setting<Boolean> SHOW_SCREENSAVER_SYNC_ERRORS = new Setting<>(Key.SHOW_SCREENSAVER_SYNC_ERRORS);
    public static final Setting<Boolean> SHOW_ALBUM_SLIDESHOW_BUTTON = new Setting<>(Key.SHOW_ALBUM_SLIDESHOW_BUTTON);
    public static final Setting<Boolean> USE_SMART_RANDOM = new Setting<>(Key.USE_SMART_RANDOM);
    public static final Setting<Boolean> AUTO_PLAY_VIDEO = new Setting<>(Key.AUTO_PLAY_VIDEO);
    public static final Setting<Boolean> REPEAT_ALBUM_SCREENSAVER = new Setting<>(Key.REPEAT_ALBUM_SCREENSAVER);
    public static final Setting<Integer> DESCRIPTION_TEXT_ALIGNMENT = new Setting<>(Key.DESCRIPTION_TEXT_ALIGNMENT);
    public static final Setting<Integer> DESCRIPTION_MAX_LINES = new Setting<>(Key.DESCRIPTION_MAX_LINES);
    public static final Setting<TemperatureUnit> WEATHER_UNITS = new Setting<>(Key.WEATHER_UNITS);
    public static final Setting<String> WEATHER_LOCATION = new Setting<>(Key.WEATHER_LOCATION);
    public static final Setting<Weather> WEATHER_RESULT = new Setting<>(Key.WEATHER_RESULT);
    public static final Setting<Long> SESSION_START_TIME = new Setting<>(Key.SESSION_START_TIME);
    public static final Setting<Long> CACHE_SIZE_MAX = new Setting<>(Key.CACHE_SIZE_MAX);
    public static final Setting<Integer> LAST_VERSION_CHANGES_SEEN = new Setting<>(Key.LAST_VERSION_CHANGES_SEEN);
    public static final Setting<SlideshowStyle> SLIDESHOW_STYLE = new Setting<>(Key.SLIDESHOW_STYLE);
    public static final Setting<SinglePhotoSlideshowAnimation> SLIDESHOW_ANIMATION_SINGLE_PHOTO = new Setting<>(Key.SLIDESHOW_ANIMATION_SINGLE_PHOTO);
    public static final Setting<MultiPhotoSlideshowAnimation> SLIDESHOW_ANIMATION_MOSAIC = new Setting<>(Key.SLIDESHOW_ANIMATION_MOSAIC);
    /**
     * Mosaic and collage share the MultiPhotoSlideshowAnimation type and the same FADE default but
     * use separate Keys and stored names, so each style keeps its own animation choice.
     */
    public static final Setting<MultiPhotoSlideshowAnimation> SLIDESHOW_ANIMATION_COLLAGE = new Setting<>(Key.SLIDESHOW_ANIMATION_COLLAGE);
    public static final Setting<CollageRefreshTime> SLIDESHOW_COLLAGE_REFRESH_TIME_MINS = new Setting<>(Key.SLIDESHOW_COLLAGE_REFRESH_TIME_MINS);
    public static final Setting<MosaicRows> SLIDESHOW_TRANSITION_MOSAIC_ROWS = new Setting<>(Key.SLIDESHOW_TRANSITION_MOSAIC_ROWS);
    public static final Setting<CollageNumPhotos> SLIDESHOW_TRANSITION_COLLAGE_SIZE = new Setting<>(Key.SLIDESHOW_TRANSITION_COLLAGE_SIZE);
    public static final Setting<Speed> SLIDESHOW_TRANSITION_MULTI_PHOTOS_SPEED = new Setting<>(Key.SLIDESHOW_TRANSITION_MULTI_PHOTOS_SPEED);
    public static final Setting<Boolean> SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS = new Setting<>(Key.SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS);
    /**
     * The default is the single immutable list from Collections.emptyList, so code must not add to
     * that default object.
     */
    public static final Setting<List<String>> SEARCH_TERM_HISTORY = new Setting<>(Key.SEARCH_TERM_HISTORY);
    public static final Setting<Boolean> SHOW_OVERLAY = new Setting<>(Key.SHOW_OVERLAY);
    public static final Setting<Boolean> GALLERY_PURCHASED = new Setting<>(Key.GALLERY_PURCHASED);
    public static final Setting<Boolean> GALLERY_SHOW_CLOCK = new Setting<>(Key.GALLERY_SHOW_CLOCK);
    public static final Setting<Boolean> GALLERY_SHOW_WEATHER = new Setting<>(Key.GALLERY_SHOW_WEATHER);
    public static final Setting<Boolean> GALLERY_SHOW_TITLE = new Setting<>(Key.GALLERY_SHOW_TITLE);
    public static final Setting<Boolean> GALLERY_SHOW_SOURCE = new Setting<>(Key.GALLERY_SHOW_SOURCE);
    public static final Setting<Boolean> GALLERY_SHOW_DESCRIPTION = new Setting<>(Key.GALLERY_SHOW_DESCRIPTION);
    public static final Setting<Boolean> GALLERY_SHOW_DATE = new Setting<>(Key.GALLERY_SHOW_DATE);
    public static final Setting<Boolean> GALLERY_SHOW_LOCATION = new Setting<>(Key.GALLERY_SHOW_LOCATION);
    public static final Setting<Boolean> GALLERY_SHOW_FILENAME = new Setting<>(Key.GALLERY_SHOW_FILENAME);
    public static final Setting<Boolean> GALLERY_SHOW_PHOTOGRAPHER = new Setting<>(Key.GALLERY_SHOW_PHOTOGRAPHER);
    public static final Setting<Boolean> GALLERY_SHOW_EXIF = new Setting<>(Key.GALLERY_SHOW_EXIF);
    public static final Setting<Boolean> GALLERY_MUTE_VIDEO = new Setting<>(Key.GALLERY_MUTE_VIDEO);
    public static final Setting<Integer> GALLERY_DELAY_SECS = new Setting<>(Key.GALLERY_DELAY_SECS);
    public static final Setting<ImageView.ScaleType> GALLERY_PORTRAIT_CROP_MODE = new Setting<>(Key.GALLERY_PORTRAIT_CROP_MODE);
    public static final Setting<ImageView.ScaleType> GALLERY_LANDSCAPE_CROP_MODE = new Setting<>(Key.GALLERY_LANDSCAPE_CROP_MODE);
    public static final Setting<Boolean> GALLERY_BLUR_BEHIND_PHOTOS = new Setting<>(Key.GALLERY_BLUR_BEHIND_PHOTOS);
    public static final Setting<Boolean> SCREENSAVER_PURCHASED = new Setting<>(Key.SCREENSAVER_PURCHASED);
    public static final Setting<Boolean> SCREENSAVER_SHOW_CLOCK = new Setting<>(Key.SCREENSAVER_SHOW_CLOCK);
    public static final Setting<Boolean> SCREENSAVER_SHOW_WEATHER = new Setting<>(Key.SCREENSAVER_SHOW_WEATHER);
    public static final Setting<Boolean> SCREENSAVER_SHOW_TITLE = new Setting<>(Key.SCREENSAVER_SHOW_TITLE);
    public static final Setting<Boolean> SCREENSAVER_SHOW_SOURCE = new Setting<>(Key.SCREENSAVER_SHOW_SOURCE);
    public static final Setting<Boolean> SCREENSAVER_SHOW_DESCRIPTION = new Setting<>(Key.SCREENSAVER_SHOW_DESCRIPTION);
    public static final Setting<Boolean> SCREENSAVER_SHOW_DATE = new Setting<>(Key.SCREENSAVER_SHOW_DATE);
    public static final Setting<Boolean> SCREENSAVER_SHOW_LOCATION = new Setting<>(Key.SCREENSAVER_SHOW_LOCATION);
    public static final Setting<Boolean> SCREENSAVER_SHOW_FILENAME = new Setting<>(Key.SCREENSAVER_SHOW_FILENAME);
    public static final Setting<Boolean> SCREENSAVER_SHOW_PHOTOGRAPHER = new Setting<>(Key.SCREENSAVER_SHOW_PHOTOGRAPHER);
    public static final Setting<Boolean> SCREENSAVER_SHOW_EXIF = new Setting<>(Key.SCREENSAVER_SHOW_EXIF);
    public static final Setting<Boolean> SCREENSAVER_MUTE_VIDEO = new Setting<>(Key.SCREENSAVER_MUTE_VIDEO);
    public static final Setting<Integer> SCREENSAVER_DELAY_SECS = new Setting<>(Key.SCREENSAVER_DELAY_SECS);
    public static final Setting<ImageView.ScaleType> SCREENSAVER_PORTRAIT_CROP_MODE = new Setting<>(Key.SCREENSAVER_PORTRAIT_CROP_MODE);
    public static final Setting<ImageView.ScaleType> SCREENSAVER_LANDSCAPE_CROP_MODE = new Setting<>(Key.SCREENSAVER_LANDSCAPE_CROP_MODE);
    public static final Setting<Boolean> SCREENSAVER_BLUR_BEHIND_PHOTOS = new Setting<>(Key.SCREENSAVER_BLUR_BEHIND_PHOTOS);

    /**
     * The wrapped enum constant does all the storage work; this class only attaches the value type
     * T to it.
     */
    private final Key key;

    /**
     * Runs once per constant during class initialization. A second constant built on the same Key
     * would replace the first in BY_KEY, and valueOf would then return the later one.
     */
    private Setting(final Key key) {
        this.key = key;
        BY_KEY.put(key, this);
    }

    /**
     * Like Enum.valueOf: throws IllegalArgumentException for a name that is no setting.
     */
    public static Setting<?> valueOf(final String name) {
        // Key.valueOf also throws NullPointerException for a null name. It matches enum constant
        // names, not stored names: "CACHE_SIZE_MAX" returns CACHE_SIZE_MAX, but "cache_size_max"
        // throws IllegalArgumentException.
        return BY_KEY.get(Key.valueOf(name));
    }

    /**
     * Returns the enum constant name, which is the string valueOf accepts, so
     * Setting.valueOf(s.name()) gives back s. The name the value is stored under is a different
     * string held in Key.
     */
    public String name() {
        return key.name();
    }

    @Override
    public String toString() {
        // Same string as name(), so logs show GALLERY_DELAY_SECS rather than the stored name
        // gallery_delay_secs.
        return key.name();
    }

    /**
     * Key.get uses the Key's own default as the fallback. Its unchecked result is returned as this
     * handle's T.
     */
    T get(final TrayPreferences preferences) {
        return key.get(preferences);
    }

    /**
     * Returns the object held in the Key itself, not a copy: the shared empty list for
     * SEARCH_TERM_HISTORY, and null for WEATHER_LOCATION and WEATHER_RESULT.
     */
    public T getDefaultValue() {
        return key.getDefaultValue();
    }

    /**
     * String resource id, or 0 when the Key was built with the three-argument constructor, for
     * example SHOW_ALBUM_SLIDESHOW_BUTTON. 0 is not a valid Android resource id, so callers need
     * to check for it before resolving.
     */
    public int getDescription() {
        return key.getDescription();
    }

    /**
     * Same rule as getDescription: it is 0 for any Key built without title and summary resources.
     */
    public int getTitle() {
        return key.getTitle();
    }

    /**
     * The value goes to the Key's SettingType under its stored name. The only thing tying the
     * value to that type is the compile-time T of this handle.
     */
    void set(final TrayPreferences preferences, final T value) {
        key.set(preferences, value);
    }

    /**
     * The stored settings themselves.
     */
    enum Key {

    /**
     * Each entry gives its SettingType, stored name, default and, optionally, title and summary
     * resources. If a stored name is changed, reads look under the new name, and values saved
     * under the old one are no longer found.
     */
    INCLUDE_LOW_RES_PHOTOS(
            SettingType.BOOL,
            "include_low_res_photos",
            true,
            R.string.pref_include_low_res_photos_title,
            R.string.pref_include_low_res_photos_summary),

    INCLUDE_ORIENTATION_IN_SCREENSAVER(
            SettingType.INCLUDE_ORIENTATION,
            "include_orientation_in_screensaver",
            IncludeOrientation.ALL,
            R.string.pref_include_orientation_title,
            R.string.pref_include_orientation_summary),

    ENABLE_HIDE_PHOTOS_SHORTCUT(
            SettingType.BOOL,
            "enable_hide_shortcut",
            true,
            R.string.pref_hidden_photos_title,
            R.string.pref_hidden_photos_summary),

    SHOW_DEBUG_INFORMATION(
            SettingType.BOOL,
            "show_debug_information",
            false,
            R.string.pref_debug_mode_title,
            R.string.pref_debug_mode_summary),

    SHOW_SCREENSAVER_SYNC_ERRORS(
            SettingType.BOOL,
            "warn_about_sync_errors_on_screensaver",
            true,
            R.string.pref_warn_about_sync_errors_title,
            R.string.pref_warn_about_sync_errors_summary),

    /**
     * Three-argument form, so both its title and its description are 0.
     */
    SHOW_ALBUM_SLIDESHOW_BUTTON(
            SettingType.BOOL,
            "show_album_slideshow_button",
            true),

    USE_SMART_RANDOM(
            SettingType.BOOL,
            "smart_random",
            true,
            R.string.pref_use_smart_random_title,
            R.string.pref_use_smart_random_summary),

    AUTO_PLAY_VIDEO(
            SettingType.BOOL,
            "auto_play_video",
            true,
            R.string.pref_auto_play_video_title,
            R.string.pref_auto_play_video_summary),

    REPEAT_ALBUM_SCREENSAVER(
            SettingType.BOOL,
            "album_screensaver_repeat",
            false,
            R.string.pref_repeat_title,
            R.string.pref_repeat_summary),

    DESCRIPTION_TEXT_ALIGNMENT(
            SettingType.INT,
            "photo_description_text_alignment",
            3),


    DESCRIPTION_MAX_LINES(
            SettingType.INT,
            "photo_description_max_lines",
            1),

    WEATHER_UNITS(
            SettingType.TEMPERATURE_UNIT,
            "weather_unit",
            TemperatureUnit.METRIC,
            R.string.pref_weather_unit_title,
            R.string.pref_weather_unit_summary),

    /**
     * Default null: until a value is written, reads hand null to SettingType.STRING as the
     * fallback.
     */
    WEATHER_LOCATION(
            SettingType.STRING,
            "weather_location",
            null),

    /**
     * A whole Weather object is kept under the single name "weather"; how it is encoded is up to
     * SettingType.WEATHER.
     */
    WEATHER_RESULT(
            SettingType.WEATHER,
            "weather",
            null),

    // Session settings
    SESSION_START_TIME(
            SettingType.LONG,
            "session_start_time",
            0L),

    /**
     * The photo cache's limit in bytes: one of pref_cache_size_values, 500 MB at first.
     */
    CACHE_SIZE_MAX(
            SettingType.LONG,
            "cache_size_max",
            524288000L),

    LAST_VERSION_CHANGES_SEEN(
            SettingType.INT,
            "last_version_changes_seen",
            0),


    SLIDESHOW_STYLE(
            SettingType.SLIDESHOW_STYLE,
            "slideshow_style",
            SlideshowStyle.SINGLE_PHOTO_FULLSCREEN,
            R.string.pref_screensaver_style_title,
            R.string.pref_screensaver_style_summary),

    SLIDESHOW_ANIMATION_SINGLE_PHOTO(
            SettingType.SINGLE_PHOTO_SLIDESHOW_ANIMATION,
            "slideshow_animation_single_photo",
            SinglePhotoSlideshowAnimation.FADE,
            R.string.pref_slideshow_animation_title,
            R.string.pref_slideshow_transition_animation_description),

    /**
     * Shares its title and description resources with SLIDESHOW_ANIMATION_COLLAGE, but it has its
     * own stored name.
     */
    SLIDESHOW_ANIMATION_MOSAIC(
            SettingType.MULTI_PHOTO_SLIDESHOW_ANIMATION,
            "slideshow_animation_mosaic",
            MultiPhotoSlideshowAnimation.FADE,
            R.string.pref_slideshow_animation_title,
            R.string.pref_slideshow_transition_animation_description),

    SLIDESHOW_ANIMATION_COLLAGE(
            SettingType.MULTI_PHOTO_SLIDESHOW_ANIMATION,
            "slideshow_animation_collage",
            MultiPhotoSlideshowAnimation.FADE,
            R.string.pref_slideshow_animation_title,
            R.string.pref_slideshow_transition_animation_description),

    SLIDESHOW_COLLAGE_REFRESH_TIME_MINS(
            SettingType.COLLAGE_REFRESH_TIME_MINS,
            "slideshow_collage_refresh_time_mins",
            CollageRefreshTime.NEVER,
            R.string.pref_slideshow_collage_refresh_time_title,
            R.string.pref_slideshow_collage_refresh_time_description),

    /**
     * Mosaic rows and collage photo count have different types and stored names but show the same
     * photo-size title and description.
     */
    SLIDESHOW_TRANSITION_MOSAIC_ROWS(
            SettingType.MOSAIC_ROWS,
            "slideshow_transition_mosaic_rows",
            MosaicRows.THREE,
            R.string.pref_slideshow_transition_photo_size_title,
            R.string.pref_slideshow_transition_photo_size_description),

    SLIDESHOW_TRANSITION_COLLAGE_SIZE(
            SettingType.COLLAGE_NUM_PHOTOS,
            "slideshow_transition_collage_photo_count",
            CollageNumPhotos.BIG,
            R.string.pref_slideshow_transition_photo_size_title,
            R.string.pref_slideshow_transition_photo_size_description),

    SLIDESHOW_TRANSITION_MULTI_PHOTOS_SPEED(
            SettingType.SPEED,
            "slideshow_transition_multi_photos_speed",
            Speed.MEDIUM,
            R.string.pref_slideshow_delay_secs_title,
            R.string.pref_slideshow_delay_secs_summary),

    SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS(
            SettingType.BOOL,
            "slideshow_transition_multi_photos_borders",
            true,
            R.string.pref_slideshow_transition_border_title,
            R.string.pref_slideshow_transition_border_description),

    /**
     * LIST-typed value whose default is the immutable empty list, so the history is empty until
     * something is stored.
     */
    SEARCH_TERM_HISTORY(
            SettingType.LIST,
            "search_term_history",
            Collections.<String>emptyList()),

    SHOW_OVERLAY(
            SettingType.BOOL,
            "use_overlay",
            true),

    // Gallery settings
    GALLERY_PURCHASED(
            SettingType.BOOL,
            "gallery_allow_open_images",
            false),

    GALLERY_SHOW_CLOCK(
            SettingType.BOOL,
            "show_clock_in_gallery",
            false),

    GALLERY_SHOW_WEATHER(
            SettingType.BOOL,
            "show_weather_in_gallery",
            false),

    GALLERY_SHOW_TITLE(
            SettingType.BOOL,
            "show_photo_title_in_gallery",
            true),

    GALLERY_SHOW_SOURCE(
            SettingType.BOOL,
            "show_photo_source_in_gallery",
            false),

    GALLERY_SHOW_DESCRIPTION(
            SettingType.BOOL,
            "show_photo_description_in_gallery",
            true),
    
    GALLERY_SHOW_DATE(
            SettingType.BOOL,
            "show_photo_date_in_gallery",
            true),
    
    GALLERY_SHOW_LOCATION(
            SettingType.BOOL,
            "show_photo_location_in_gallery",
            true),
    
    GALLERY_SHOW_FILENAME(
            SettingType.BOOL,
            "show_filename_in_gallery",
            false),
    
    GALLERY_SHOW_PHOTOGRAPHER(
            SettingType.BOOL,
            "show_photographer_in_gallery",
            false),

    GALLERY_SHOW_EXIF(
            SettingType.BOOL,
            "show_exif_information_in_gallery",
            false),

    GALLERY_MUTE_VIDEO(
            SettingType.BOOL,
            "mute_video_in_gallery",
            false,
            R.string.pref_mute_video_title,
            R.string.pref_mute_video_screensaver_summary),

    GALLERY_DELAY_SECS(
            SettingType.INT,
            "gallery_delay_secs",
            10),

    GALLERY_PORTRAIT_CROP_MODE(
            SettingType.SCALE_TYPE,
            "gallery_portrait_mode_crop",
            ImageView.ScaleType.FIT_CENTER),

    GALLERY_LANDSCAPE_CROP_MODE(
            SettingType.SCALE_TYPE,
            "gallery_landscape_mode_crop",
            ImageView.ScaleType.FIT_CENTER),

    GALLERY_BLUR_BEHIND_PHOTOS(
            SettingType.BOOL,
            "gallery_blur_behind_photos",
            false,
            R.string.pref_blur_behind_photos_title,
            R.string.pref_blur_behind_photos_summary),

    // Screensaver settings
    SCREENSAVER_PURCHASED(
            SettingType.BOOL,
            "no_photo_limit",
            false),

    /**
     * Several screensaver flags are stored under names with no suffix, such as show_clock and
     * show_photo_title, while their gallery counterparts end in _in_gallery. No gallery Key and
     * screensaver Key share a stored name.
     */
    SCREENSAVER_SHOW_CLOCK(
            SettingType.BOOL,
            "show_clock",
            true),

    SCREENSAVER_SHOW_WEATHER(
            SettingType.BOOL,
            "show_weather_in_screensaver",
            false),

    SCREENSAVER_SHOW_TITLE(
            SettingType.BOOL,
            "show_photo_title",
            true),

    SCREENSAVER_SHOW_SOURCE(
            SettingType.BOOL,
            "show_photo_source",
            false),

    SCREENSAVER_SHOW_DESCRIPTION(
            SettingType.BOOL,
            "show_photo_description",
            true),
    
    SCREENSAVER_SHOW_DATE(
            SettingType.BOOL,
            "show_photo_date",
            true),
    
    SCREENSAVER_SHOW_LOCATION(
            SettingType.BOOL,
            "show_photo_location",
            true),

    SCREENSAVER_SHOW_FILENAME(
            SettingType.BOOL,
            "show_filename_in_screensaver",
            false),

    SCREENSAVER_SHOW_PHOTOGRAPHER(
            SettingType.BOOL,
            "show_photographer_in_screensaver",
            false),

    SCREENSAVER_SHOW_EXIF(
            SettingType.BOOL,
            "show_exif_information_in_screensaver",
            false),

    SCREENSAVER_MUTE_VIDEO(
            SettingType.BOOL,
            "mute_video_in_screensaver",
            false,
            R.string.pref_mute_video_title,
            R.string.pref_mute_video_screensaver_summary),

    /**
     * The screensaver delay is stored as slideshow_delay_secs with a default of 30, against 10
     * under gallery_delay_secs for the gallery.
     */
    SCREENSAVER_DELAY_SECS(
            SettingType.INT,
            "slideshow_delay_secs",
            30),

    SCREENSAVER_PORTRAIT_CROP_MODE(
            SettingType.SCALE_TYPE,
            "portrait_mode_crop",
            ImageView.ScaleType.FIT_CENTER),

    /**
     * Both portrait defaults are FIT_CENTER. Only the screensaver's landscape default is
     * CENTER_CROP; the gallery's is FIT_CENTER.
     */
    SCREENSAVER_LANDSCAPE_CROP_MODE(
            SettingType.SCALE_TYPE,
            "landscape_mode_crop",
            ImageView.ScaleType.CENTER_CROP),

    /**
     * Blur defaults differ: true for the screensaver, false for the gallery, although both use the
     * same resources.
     */
    SCREENSAVER_BLUR_BEHIND_PHOTOS(
            SettingType.BOOL,
            "screensaver_blur_behind_photos",
            true,
            R.string.pref_blur_behind_photos_title,
            R.string.pref_blur_behind_photos_summary),
    /**
     * This semicolon ends the constant list and must stay ahead of the fields and constructors.
     */
    ;

    /**
     * Held as SettingType<Object> so one field fits every constant. The generic constructors have
     * already made the codec and the default agree at compile time, for example SettingType.BOOL
     * with a Boolean default.
     */
    private final SettingType<Object> type;
    /**
     * The name the value is persisted under, separate from the enum's name().
     */
    private final String key;
    /**
     * Stored as Object so constants of different types share one field; getDefaultValue casts it
     * back.
     */
    private final Object defaultValue;
    /**
     * String resource ids for UI text; both are 0 when the Key has none.
     */
    private final int title;
    private final int description;

    <T> Key(final SettingType<T> type, final String key, final T defaultValue) {
        // Passes 0 for title and description. Since 0 is never a valid resource id, it marks a
        // setting without UI text.
        this(type, key, defaultValue, 0, 0);
    }

    <T> Key(final SettingType<T> type, final String key, final T defaultValue, final int title, final int description) {
        // The cast changes only the static type. At run time the same SettingType object receives
        // this Key's default and whatever Setting.set hands it.
        this.type = (SettingType<Object>) type;
        this.key = key;
        this.defaultValue = defaultValue;
        this.title = title;
        this.description = description;
    }

    <T> T get(final TrayPreferences preferences) {
        // T is inferred from the caller, so the cast is unchecked. A caller expecting the wrong
        // type gets ClassCastException at its own assignment.
        return (T) type.get(preferences, key, defaultValue);
    }

    public <T> T getDefaultValue() {
        // Unchecked in the same way as get: the caller's expected type decides T.
        return (T) defaultValue;
    }

    public int getDescription() {
        return description;
    }

    public int getTitle() {
        return title;
    }

    <T> void set(final TrayPreferences preferences, final T value) {
        // Beyond the caller's T, nothing checks the value; SettingType decides how it is written
        // under key.
        type.set(preferences, key, value);
    }
}
}

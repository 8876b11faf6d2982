/*
 * Defines display settings that are stored separately for the gallery and the screensaver. Each
 * constant carries a value type, one preference key per mode, one default per mode, and optional
 * title and description resource ids. get and set pick the key and default by the gallery flag and
 * delegate reading or writing the TrayPreferences to the SettingType.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingType.BOOL;
import static com.zalvilor.android.photoscreensaver.settings.SettingType.INT;
import static com.zalvilor.android.photoscreensaver.settings.SettingType.SCALE_TYPE;

import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;

import net.grandcentrix.tray.TrayPreferences;

public enum SinglePhotoScreensaverSetting {

    /**
     * Five-argument constants take separate defaults, so the clock defaults to off in the gallery
     * and on in the screensaver.
     */
    SHOW_CLOCK(BOOL, "show_clock_in_gallery", "show_clock", false, true),
    SHOW_WEATHER(BOOL, "show_weather_in_gallery", "show_weather_in_screensaver", false),
    SHOW_MUSIC(BOOL, "show_music_in_gallery", "show_music", false, true),

    SHOW_TITLE(BOOL, "show_photo_title_in_gallery", "show_photo_title", true),
    SHOW_SOURCE(BOOL, "show_photo_source_in_gallery", "show_photo_source", false),
    SHOW_DESCRIPTION(BOOL, "show_photo_description_in_gallery", "show_photo_description", true),
    SHOW_DATE(BOOL, "show_photo_date_in_gallery", "show_photo_date", true),
    SHOW_LOCATION(BOOL, "show_photo_location_in_gallery", "show_photo_location", true),
    SHOW_FILENAME(BOOL, "show_filename_in_gallery", "show_filename_in_screensaver", false),
    SHOW_PHOTOGRAPHER(BOOL, "show_photographer_in_gallery", "show_photographer_in_screensaver", false),

    SHOW_EXIF(BOOL, "show_exif_information_in_gallery", "show_exif_information_in_screensaver", false),
    /**
     * Both modes use the same key, so the gallery and the screensaver read and write one shared
     * value.
     */
    SHOW_OVERLAY(BOOL, "use_overlay", "use_overlay", true),

    MUTE_VIDEO(BOOL, "mute_video_in_gallery", "mute_video_in_screensaver", false, false, R.string.pref_mute_video_title, R.string.pref_mute_video_screensaver_summary),

    /**
     * Defaults are 10 seconds in the gallery and 30 in the screensaver.
     */
    DELAY_SECS(INT, "gallery_delay_secs", "slideshow_delay_secs", 10, 30),

    PORTRAIT_CROP_MODE(SCALE_TYPE, "gallery_portrait_mode_crop", "portrait_mode_crop", ImageView.ScaleType.FIT_CENTER),
    LANDSCAPE_CROP_MODE(SCALE_TYPE, "gallery_landscape_mode_crop", "landscape_mode_crop", ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_CROP),

    /**
     * Only the seven-argument constants carry string resource ids; all others store 0 for both
     * title and description.
     */
    BLUR_BEHIND_PHOTOS(BOOL, "gallery_blur_behind_photos", "screensaver_blur_behind_photos", false, true, R.string.pref_blur_behind_photos_title, R.string.pref_blur_behind_photos_summary);

    /**
     * The type is held as SettingType<Object> after an unchecked cast, so nothing ties stored
     * values to the declared type once the constant is built.
     */
    private final SettingType<Object> type;
    private final String keyGallery;
    private final String keyScreensaver;
    private final Object defaultValueGallery;
    private final Object defaultValueScreensaver;
    private final int title;
    private final int description;

    <T> SinglePhotoScreensaverSetting(final SettingType<T> type, final String keyGallery, final String keyScreensaver,
                                      final T defaultValue) {
        this(type, keyGallery, keyScreensaver, defaultValue, defaultValue);
    }

    <T> SinglePhotoScreensaverSetting(final SettingType<T> type, final String keyGallery, final String keyScreensaver,
                                      final T defaultValueGallery, final T defaultValueScreensaver) {
        this(type, keyGallery, keyScreensaver, defaultValueGallery, defaultValueScreensaver, 0, 0);
    }

    <T> SinglePhotoScreensaverSetting(final SettingType<T> type, final String keyGallery, final String keyScreensaver,
                                      final T defaultValueGallery, final T defaultValueScreensaver, final int title, final int description) {
        // Unchecked cast. The generic T in each constructor only checks that the default matches
        // the type when the constant is declared.
        this.type = (SettingType<Object>)type;
        this.keyGallery = keyGallery;
        this.keyScreensaver = keyScreensaver;
        this.defaultValueGallery = defaultValueGallery;
        this.defaultValueScreensaver = defaultValueScreensaver;
        this.title = title;
        this.description = description;
    }

    <T> T get(final TrayPreferences prefs, final boolean gallery) {
        return (T)type.get(prefs, gallery ? keyGallery : keyScreensaver, gallery ? defaultValueGallery : defaultValueScreensaver);
    }

    /**
     * Returns 0 for constants declared without a description resource.
     */
    public int getDescription() {
        return description;
    }

    public int getTitle() {
        return title;
    }

    <T> void set(final TrayPreferences prefs, final boolean gallery, final T value) {
        type.set(prefs, gallery ? keyGallery : keyScreensaver, value);
    }
}

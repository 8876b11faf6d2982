/*
 * Exercises SettingsHelper through open, get and set on the Robolectric application context,
 * reopening it to show that values outlive the instance that wrote them. It covers an integer
 * default, an enum, a list of strings, a weather object round trip, and clearing with null, which
 * gives each setting its own default. One test writes a raw value straight into the
 * TrayPreferences store named "settings" at version 1 to show that a value not matching any enum
 * constant falls back to the default.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;
import com.zalvilor.android.photoscreensaver.service.weather.Weather;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import net.grandcentrix.tray.TrayPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings come back with their own types, persist, and fall back to the default when unreadable. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typedValuesPersistAndDefaultsFillTheRest() {
        // Nothing has been stored yet, so the gallery delay comes back as its default of 10.
        final SettingsHelper settings = SettingsHelper.open(context);
        assertEquals(Integer.valueOf(10), settings.get(Setting.GALLERY_DELAY_SECS));
        settings.set(Setting.SLIDESHOW_STYLE, SlideshowStyle.MULTIPLE_PHOTO_MOSAIC);
        settings.set(Setting.SEARCH_TERM_HISTORY, Arrays.asList("beach", "snow"));

        // A second instance reads back what the first one wrote.
        final SettingsHelper reopened = SettingsHelper.open(context);
        assertEquals(SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, reopened.get(Setting.SLIDESHOW_STYLE));
        assertEquals(Arrays.asList("beach", "snow"), reopened.get(Setting.SEARCH_TERM_HISTORY));
        // The untouched delay is still its default of 10 after unrelated writes.
        assertEquals("10", String.valueOf(reopened.get(Setting.GALLERY_DELAY_SECS)));

        // An empty list is stored as such: it comes back empty rather than being treated as unset.
        settings.set(Setting.SEARCH_TERM_HISTORY, Collections.<String>emptyList());
        assertEquals(Collections.emptyList(), SettingsHelper.open(context).get(Setting.SEARCH_TERM_HISTORY));
    }

    @Test
    public void anUnreadableStoredValueGivesTheDefault() {
        // Writes under the key "slideshow_style" directly, bypassing SettingsHelper, with a name
        // that matches no SlideshowStyle constant.
        new TrayPreferences(context, "settings", 1).put("slideshow_style", "NO_SUCH_STYLE");
        assertEquals(SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, SettingsHelper.open(context).get(Setting.SLIDESHOW_STYLE));
    }

    @Test
    public void jsonValuesComeBackAndAClearedValueGivesItsOwnDefault() {
        final SettingsHelper settings = SettingsHelper.open(context);
        // Fixed epoch milliseconds make the Date equality after the round trip exact.
        final Date sunrise = new Date(1_600_000_000_000L);
        settings.set(Setting.WEATHER_RESULT, new Weather(21, 800, true, sunrise, new Date(1_600_040_000_000L), new Date(1_600_050_000_000L)));
        final Weather weather = SettingsHelper.open(context).get(Setting.WEATHER_RESULT);
        assertEquals(21, weather.getTemperature());
        assertEquals(sunrise, weather.getSunrise());
        assertTrue(weather.isCloudy());

        // Setting null clears a value; WEATHER_RESULT's default is null, while the landscape crop
        // mode's default is CENTER_CROP.
        settings.set(Setting.WEATHER_RESULT, null);
        settings.set(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE, ImageView.ScaleType.FIT_XY);
        settings.set(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE, null);
        assertNull(settings.get(Setting.WEATHER_RESULT));
        assertEquals(ImageView.ScaleType.CENTER_CROP, settings.get(Setting.SCREENSAVER_LANDSCAPE_CROP_MODE));
        // The gallery crop mode was never set, and its default, FIT_CENTER, differs from the
        // screensaver's.
        assertEquals(ImageView.ScaleType.FIT_CENTER, settings.get(Setting.GALLERY_LANDSCAPE_CROP_MODE));
    }
}

package com.zalvilor.android.photoscreensaver.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import java.util.Arrays;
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
        final SettingsHelper settings = SettingsHelper.open(context);
        assertEquals(Integer.valueOf(10), settings.get(Setting.GALLERY_DELAY_SECS));
        settings.set(Setting.SLIDESHOW_STYLE, SlideshowStyle.MULTIPLE_PHOTO_MOSAIC);
        settings.set(Setting.SEARCH_TERM_HISTORY, Arrays.asList("beach", "snow"));

        final SettingsHelper reopened = SettingsHelper.open(context);
        assertEquals(SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, reopened.get(Setting.SLIDESHOW_STYLE));
        assertEquals(Arrays.asList("beach", "snow"), reopened.get(Setting.SEARCH_TERM_HISTORY));
        assertEquals("10", String.valueOf(reopened.get(Setting.GALLERY_DELAY_SECS)));
    }

    @Test
    public void anUnreadableStoredValueGivesTheDefault() {
        new TrayPreferences(context, "settings", 1).put("slideshow_style", "NO_SUCH_STYLE");
        assertEquals(SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, SettingsHelper.open(context).get(Setting.SLIDESHOW_STYLE));
    }
}

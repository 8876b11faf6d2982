/*
 * Walks the settings screen to the gallery customisation step and changes its slideshow delay and
 * its blur option. It then checks that both choices are stored, that they reappear as the row
 * descriptions and as the checked option, and that the gallery's SlideshowOptions reads them. It
 * also checks that the screensaver's own delay is left at 30 seconds.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.action;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Customise the gallery: its own delay and blur are stored, shown again, and read by the gallery's slideshow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CustomiseGalleryTest {

    /**
     * The steps are opened by the titles shown on screen, so each click depends on the previous
     * one having opened that step.
     */
    @Test
    public void delayAndBlurChosenForTheGalleryAreStoredShownAgainAndUsedByItsSlideshow() {
        final Application app = RuntimeEnvironment.getApplication();
        final String delay = app.getString(R.string.pref_slideshow_delay_secs_title);
        final String blur = app.getString(R.string.pref_blur_behind_photos_title);
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            final SettingsActivity activity = controller.get();
            final SettingsHelper settings = PhotoScreensaverApplication.getSettings(activity);
            click(activity, app.getString(R.string.pref_customise_gallery_title));
            // Before any choice, the gallery's delay row shows its default of 10 seconds.
            assertEquals("10 seconds", String.valueOf(action(activity, delay).getDescription()));

            click(activity, delay);
            click(activity, "2 minutes");
            click(activity, blur);
            click(activity, app.getString(R.string.pref_boolean_option_on));
            // After each choice the activity returns to the customisation step, which is why the
            // row descriptions can be read right away.
            assertEquals("2 minutes", String.valueOf(action(activity, delay).getDescription()));
            assertEquals(app.getString(R.string.pref_boolean_option_on), String.valueOf(action(activity, blur).getDescription()));
            click(activity, delay);
            // Opening the delay step again must pre-check the stored value, not the default.
            assertTrue(action(activity, "2 minutes").isChecked());

            final SlideshowOptions gallery = SlideshowOptions.forGallery(settings);
            // "2 minutes" is stored as 120 seconds (2 × 60).
            assertEquals(120, gallery.getSlideshowDelaySecs());
            assertTrue(gallery.isBlurBehindPhotos());
            // Still 30 seconds, so changing the gallery's delay must not touch the screensaver's
            // own delay setting.
            assertEquals(Integer.valueOf(30), settings.get(Setting.SCREENSAVER_DELAY_SECS));
        }
    }
}

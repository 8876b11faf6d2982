/*
 * Drives the screensaver customisation steps of SettingsActivity and checks what they store, what
 * they show again and what the screensaver then runs. personalise opens the customise-screensaver
 * step and then its personalise step, and each test starts from there. The first test picks a
 * delay and the mosaic style and previews it. The second loops over the three styles, presetting
 * the stored style before each fresh activity, and compares the option rows each style lists and
 * the transition each one shows.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.action;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.click;
import static com.zalvilor.android.photoscreensaver.settings.SettingsSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.screensaver.mosaic.MosaicScreensaver;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MultiPhotoSlideshowAnimation;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Customise the screensaver: a choice is stored, shown on its row again, and read by the screensaver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class CustomiseScreensaverTest {

    /**
     * Resource strings are read from the application so that the test follows the same texts the
     * screen shows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String text(final int id) {
        return app.getString(id);
    }

    /**
     * Opens the customise-screensaver step and then its personalise step. Both clicks must succeed
     * in that order before any option row is reachable.
     */
    private SettingsActivity personalise(final ActivityController<SettingsActivity> controller) {
        final SettingsActivity activity = controller.get();
        click(activity, text(R.string.pref_customise_screensaver_title));
        click(activity, text(R.string.pref_slideshow_transition_personalise_title));
        return activity;
    }

    @Test
    public void delayAndStyleChosenInTheirStepsAreStoredShownAndPlayed() {
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            final SettingsActivity activity = personalise(controller);
            final SettingsHelper settings = PhotoScreensaverApplication.getSettings(activity);

            click(activity, text(R.string.pref_slideshow_delay_secs_title));
            click(activity, "1 minute");
            // "1 minute" is stored as 60 seconds.
            assertEquals(Integer.valueOf(60), settings.get(Setting.SCREENSAVER_DELAY_SECS));
            assertEquals("1 minute", String.valueOf(action(activity, text(R.string.pref_slideshow_delay_secs_title)).getDescription()));
            // SlideshowOptions built for the single-photo style reads the same stored delay.
            assertEquals(60, SlideshowOptions.forScreensaver(settings, SlideshowStyle.SINGLE_PHOTO_FULLSCREEN).getSlideshowDelaySecs());

            click(activity, text(R.string.pref_screensaver_style_title));
            click(activity, text(R.string.pref_slideshow_transition_option_mosaic_title));
            assertEquals(SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, settings.get(Setting.SLIDESHOW_STYLE));
            assertEquals(text(R.string.pref_slideshow_transition_option_mosaic_title),
                    String.valueOf(action(activity, text(R.string.pref_screensaver_style_title)).getDescription()));

            click(activity, text(R.string.pref_slideshow_preview_title));
            // Preview starts the slideshow through the application, so the intent is read from the
            // application's shadow.
            final Intent preview = shadowOf(app).getNextStartedActivity();
            // Only create() is run, which is enough for the activity to have picked its
            // screensaver for the stored mosaic style.
            try (ActivityController<PhotoScreensaverActivity> slideshow = Robolectric.buildActivity(PhotoScreensaverActivity.class, preview).create()) {
                assertTrue(ReflectionHelpers.getField(slideshow.get(), "screensaver") instanceof MosaicScreensaver);
            }
        }
    }

    @Test
    public void eachStyleOffersItsOwnOptionsAndMosaicAndCollageKeepTheirOwnTransition() {
        final String transition = text(R.string.pref_slideshow_animation_title);
        final String speed = text(R.string.pref_slideshow_delay_secs_title);
        final String size = text(R.string.pref_slideshow_transition_photo_size_title);
        final String borders = text(R.string.pref_slideshow_transition_border_title);
        final List<String> head = Arrays.asList(text(R.string.pref_slideshow_preview_title), text(R.string.pref_screensaver_style_title));
        // The mosaic's animation is preset to slide-left, so the collage row below must still show
        // fade. This shows that the collage does not read the mosaic's stored transition.
        SettingsHelper.open(app).set(Setting.SLIDESHOW_ANIMATION_MOSAIC, MultiPhotoSlideshowAnimation.SLIDE_LEFT);

        // Each entry holds a style, the option titles expected after the first two rows, and the
        // string id of the transition that style should show.
        final Object[][] styles = {
                {SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, Arrays.asList(transition, text(R.string.pref_blur_behind_photos_title), speed,
                        text(R.string.pref_show_info_title), text(R.string.pref_photo_crop_title)), R.string.pref_slideshow_transition_animation_fade_title},
                {SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, Arrays.asList(transition, speed, size, borders), R.string.pref_slideshow_transition_animation_slide_title},
                {SlideshowStyle.MULTIPLE_PHOTO_COLLAGE, Arrays.asList(transition, speed, size,
                        text(R.string.pref_slideshow_collage_refresh_time_title), borders), R.string.pref_slideshow_transition_animation_fade_title},
        };
        for (final Object[] style : styles) {
            // The style is stored before the activity is built, so the personalise step lists the
            // options of that style.
            SettingsHelper.open(app).set(Setting.SLIDESHOW_STYLE, (SlideshowStyle) style[0]);
            try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
                final SettingsActivity activity = personalise(controller);
                final List<String> titles = titles(activity);
                // Every style starts with the preview row and the style row.
                assertEquals(head, titles.subList(0, 2));
                assertEquals(style[1], titles.subList(2, titles.size()));
                assertEquals(text((Integer) style[2]), String.valueOf(action(activity, transition).getDescription()));
            }
        }
    }
}

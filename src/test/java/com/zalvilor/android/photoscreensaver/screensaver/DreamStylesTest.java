/*
 * Runs one check for each of three slideshow styles, using twelve photos of distinct hues. The
 * test sets the style and makes the slideshow change quickly: a one-second delay, a very fast
 * multi-photo speed, two mosaic rows and the largest collage size. The first screen is sampled on
 * a 20 by 20 grid and must show at least the style's number of distinct photos: one fullscreen,
 * six for the mosaic, two for the collage. For every style but the collage, the test then waits up
 * to ten real seconds for a screen that differs and still shows enough photos.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.service.dreams.DreamActivity;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageNumPhotos;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MosaicRows;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.Speed;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.start.TvViewAnimator;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The dream shows the synced photos in each style and moves on after the delay. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvViewAnimator.class)
public class DreamStylesTest {
    /**
     * Twelve hues 30 degrees apart. Dream.shown's tolerance of 180/12 = 15 degrees still keeps
     * neighbouring hues apart.
     */
    private final int[] colours = Dream.colours(12);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final SlideshowStyle style;

    /**
     * The least number of distinct photos a screen of this style must show.
     */
    private final long photos;

    public DreamStylesTest(final SlideshowStyle style, final int photos) {
        this.style = style;
        this.photos = photos;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> styles() {
        // Each row pairs a style with its minimum photo count; the {0} in the name puts the style
        // in each run's name.
        return Arrays.asList(new Object[][] {{SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, 1}, {SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, 6},
                {SlideshowStyle.MULTIPLE_PHOTO_COLLAGE, 2}});
    }

    @Test
    public void showsSyncedPhotosAndMovesOnAfterTheDelay() throws Exception {
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Holidays");
        for (int i = 0; i < colours.length; i++) {
            Dream.photo(album, "photo" + i + ".png", colours[i]);
        }
        Dream.sync(storage, album);
        final SettingsHelper settings = Dream.settings();
        settings.set(Setting.SLIDESHOW_STYLE, style);
        settings.set(Setting.SCREENSAVER_DELAY_SECS, 1);
        settings.set(Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_SPEED, Speed.VERY_FAST);
        settings.set(Setting.SLIDESHOW_TRANSITION_MOSAIC_ROWS, MosaicRows.TWO);
        settings.set(Setting.SLIDESHOW_TRANSITION_COLLAGE_SIZE, CollageNumPhotos.HUGE);

        final ActivityController<DreamActivity> dream = TvHost.dream();
        Dream.settle(dream.get(), 0);
        final List<Integer> first = Dream.shownAll(Dream.screen(dream.get()), colours);
        // Counts the distinct non-negative indices among the 400 sampled points; -1 marks points
        // that show none of the colours.
        assertTrue(first.stream().filter(i -> i >= 0).distinct().count() >= photos);
        if (style != SlideshowStyle.MULTIPLE_PHOTO_COLLAGE) {
            // a collage is made again only after its refresh time, half an hour at the least
            List<Integer> next = first;
            // until the change is made: a cell caught mid-transition shows no one photo
            for (int second = 0; second < 10 && (next.equals(first) || next.stream().filter(i -> i >= 0).distinct().count() < photos); second++) {
                Dream.settle(dream.get(), 1);
                next = Dream.shownAll(Dream.screen(dream.get()), colours);
            }
            assertTrue(next.stream().filter(i -> i >= 0).distinct().count() >= photos);
            // Fails if the screen never changed within the ten seconds, even when the photo count
            // held.
            assertNotEquals(first, next);
        }
    }
}

/*
 * Drives the dream with remote keys and tells which photo is showing by sampling the screen.
 * Before each test, three photos of distinct hues are synced and the slideshow delay is set to 600
 * seconds, so only keys advance it. The dream is then started and settled. shown samples the point
 * at half the width and three tenths of the height and returns the matching colour's index, which
 * is also the number in the photo's file name. The tests cover walking forward and back, BACK
 * finishing the dream, and the hide shortcut with its undo from HiddenPhotosActivity.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.service.dreams.DreamActivity;
import android.view.KeyEvent;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.fade.HiddenPhotosActivity;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.start.TvViewAnimator;
import java.io.File;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The remote in the dream: RIGHT and LEFT walk the photos and their back stack, BACK ends it, DOWN hides a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvViewAnimator.class)
public class DreamKeysTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Three hues 120 degrees apart. Dream.shown accepts a match within 180/3 = 60 degrees, so each
     * sampled pixel matches at most one of them.
     */
    private final int[] colours = Dream.colours(3);
    private ActivityController<DreamActivity> dream;

    @Before
    public void dream() throws Exception {
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Garden");
        for (int i = 0; i < colours.length; i++) {
            Dream.photo(album, "photo" + i + ".png", colours[i]);
        }
        Dream.sync(storage, album);
        Dream.settings().set(Setting.SCREENSAVER_DELAY_SECS, 600);
        dream = TvHost.dream();
        Dream.settle(dream.get(), 0);
    }

    private int shown() throws Exception {
        final Bitmap screen = Dream.screen(dream.get());
        // Returns an index into colours, or -1 when the point shows none of them.
        return Dream.shown(screen, 5, 3, colours);
    }

    @Test
    public void rightAndLeftWalkTheBackStackAndBackEndsTheDream() throws Exception {
        final int first = shown();
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        final int second = shown();
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        final int third = shown();
        // Drops -1 before counting distinct values, so the assertion needs three valid and
        // different photos; a blank or mid-change screen fails it.
        assertEquals(3, List.of(first, second, third).stream().filter(i -> i >= 0).distinct().count());
        // LEFT steps back through the photos already shown, in reverse order. The RIGHT afterwards
        // must replay the stack and bring back the second photo, not draw a new one.
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(second, shown());
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(first, shown());
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(second, shown());

        Dream.key(dream.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(dream.get().isFinishing());
    }

    @Test
    public void downHidesThePhotoWithTheShortcutOnAndHiddenPhotosShowsItAgain() throws Exception {
        final int first = shown();
        // With the shortcut off, DOWN must neither change the photo nor mark any photo hidden.
        Dream.settings().set(Setting.ENABLE_HIDE_PHOTOS_SHORTCUT, false);
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(first, shown());
        final Database db = Dream.db();
        assertTrue(db.photos().getPhotos(new PhotoQueryParameters().withVisibleInScreensaver(false)).isEmpty());

        Dream.settings().set(Setting.ENABLE_HIDE_PHOTOS_SHORTCUT, true);
        Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_DOWN);
        final int next = shown();
        assertNotEquals(first, next);
        final Set<Photo> hidden = db.photos().getPhotos(new PhotoQueryParameters().withVisibleInScreensaver(false));
        // Exactly one photo is hidden. Its file name carries the index of the colour that was
        // showing, because photo i was painted colours[i].
        assertEquals(1, hidden.size());
        assertEquals("photo" + first + ".png", hidden.iterator().next().getFilename());
        // the screensaver skips it from now on
        for (int i = 0; i < 4; i++) {
            // Four RIGHT presses cycle through the two remaining photos more than once, so the
            // hidden one gets several chances to come back.
            Dream.key(dream.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
            assertNotEquals(first, shown());
        }

        // Opens the hidden-photos screen and presses CENTER on its focused entry, which must make
        // the photo visible again. The try-with-resources block closes the controller afterwards.
        try (ActivityController<HiddenPhotosActivity> screen = Robolectric.buildActivity(HiddenPhotosActivity.class).setup()) {
            Dream.settle(screen.get(), 0);
            Dream.key(screen.get(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(db.photos().getPhotos(new PhotoQueryParameters().withVisibleInScreensaver(false)).isEmpty());
        }
    }
}

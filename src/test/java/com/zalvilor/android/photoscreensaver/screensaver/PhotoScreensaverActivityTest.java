/*
 * Runs the home screen's Play row and the album grid as a user would, checking both routes into
 * PhotoScreensaverActivity and what it hands back when it finishes. Each test writes coloured PNGs
 * into a temporary storage folder, syncs them through Dream into the database, then drives real
 * activities under Robolectric, settling each one before reading its screen. The helper play
 * clicks a Play-row button and returns the intent that click started. The first test goes through
 * the purchase gate before the mosaic plays, and the second opens the slideshow from a focused
 * photo in its album.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextSwitcher;
import android.widget.TextView;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.VerticalGridView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseActivity;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.ContentInAlbumGridViewActivity;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.Paid;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MosaicRows;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.start.TvViewAnimator;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The gallery's Play row starts the in-app slideshow; its styles wait behind the purchase gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvViewAnimator.class)
public class PhotoScreensaverActivityTest {

    /**
     * Gives each test a fresh folder to act as photo storage, so albums synced by one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Clicks a button of the home screen's Play row. */
    private static Intent play(final ActivityController<GalleryBrowseActivity> gallery, final int button) {
        // The browse fragment must already hold its rows, so callers settle the gallery before
        // calling this.
        final BrowseSupportFragment fragment = (BrowseSupportFragment) gallery.get().getSupportFragmentManager()
                .findFragmentById(R.id.gallery_browse_fragment);
        // The Play row is the third row of the browse adapter (index 2), and button picks one card
        // within that row.
        final ListRow row = (ListRow) fragment.getAdapter().get(2);
        ((CustomSetting) row.getAdapter().get(button)).getPrimaryAction().run();
        // Reads the application's shadow rather than the activity's, so it returns the intent the
        // primary action started from either place.
        return shadowOf(gallery.get().getApplication()).getNextStartedActivity();
    }

    @Test
    public void styleButtonsPassTheGateThenTheSlideshowRunsInItsStyleAndReturnsTheLastPhoto() throws Exception {
        // Eight photos with distinct colours let the test tell from the screen's pixels which
        // photo is shown.
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Garden");
        final int[] colours = Dream.colours(8);
        for (int i = 0; i < colours.length; i++) {
            Dream.photo(album, "photo" + i + ".png", colours[i]);
        }
        Dream.sync(storage, album);
        // Two mosaic rows sets how many tiles the mosaic lays out, which fixes the count of six
        // checked below.
        Dream.settings().set(Setting.SLIDESHOW_TRANSITION_MOSAIC_ROWS, MosaicRows.TWO);

        try (ActivityController<GalleryBrowseActivity> gallery = Robolectric.buildActivity(GalleryBrowseActivity.class).setup()) {
            Dream.settle(gallery.get(), 0);
            // unpaid, the mosaic waits behind the purchase screen
            final Intent buy = play(gallery, 3);
            assertEquals(BuyPurchasesActivity.class.getName(), buy.getComponent().getClassName());
            // The purchase screen carries the slideshow intent as pending_intent, so the same
            // slideshow can start once buying succeeds.
            final Intent pending = buy.getParcelableExtra("pending_intent");
            assertEquals(PhotoScreensaverActivity.class.getName(), pending.getComponent().getClassName());

            // After the unlock, the same click must skip the purchase screen and start the
            // slideshow directly, carrying the chosen style as the transition extra.
            Paid.paid(PhotoScreensaverApplication.getPurchases(gallery.get()), Item.UNLOCK_SCREENSAVER);
            final Intent mosaic = play(gallery, 3);
            assertEquals(SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, mosaic.getSerializableExtra("transition"));
            try (ActivityController<PhotoScreensaverActivity> slideshow = Robolectric.buildActivity(PhotoScreensaverActivity.class, mosaic).setup()) {
                Dream.settle(slideshow.get(), 0);
                // Negative entries are dropped before counting, so the count is how many different
                // photos of the eight the two-row mosaic shows at once.
                assertEquals(6, Dream.shownAll(Dream.screen(slideshow.get()), colours).stream().filter(i -> i >= 0).distinct().count());
                Dream.key(slideshow.get(), KeyEvent.KEYCODE_BACK);
                assertTrue(slideshow.get().isFinishing());
                // BACK finishes with RESULT_OK and a result naming the last photo shown and its
                // album, which the caller can use to move its selection there.
                assertEquals(Activity.RESULT_OK, shadowOf(slideshow.get()).getResultCode());
                final Intent result = shadowOf(slideshow.get()).getResultIntent();
                final Photo last = Dream.db().photos().findById(result.getStringExtra("result_photo_id")).get();
                assertEquals(last.getAlbumId(), result.getStringExtra("result_album_id"));
                // The album takes its title from the storage folder's name, "Garden".
                assertEquals("Garden", Dream.db().albums().findById(last.getAlbumId()).get().getTitle());
            }
        }
    }

    @Test
    public void aPhotoOpenedFromItsAlbumStartsTheAlbumsSlideshowThereAndReturnsTheLastPhoto() throws Exception {
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Garden");
        final int[] colours = Dream.colours(3);
        for (int i = 0; i < colours.length; i++) {
            Dream.photo(album, "photo" + i + ".png", colours[i]);
        }
        Dream.sync(storage, album);
        // Only one album is synced here, so the first album the query returns is Garden.
        final String albumId = Dream.db().albums().getAlbums(new AlbumQueryParameters()).iterator().next().getId();
        final Intent open = new Intent(RuntimeEnvironment.getApplication(), ContentInAlbumGridViewActivity.class).putExtra("album_id", albumId);

        try (ActivityController<ContentInAlbumGridViewActivity> grid = Robolectric.buildActivity(ContentInAlbumGridViewActivity.class, open).setup()) {
            // The gallery unlock is granted before the grid settles, so opening a photo starts the
            // slideshow and not the purchase screen.
            Paid.paid(PhotoScreensaverApplication.getPurchases(grid.get()), Item.UNLOCK_GALLERY);
            Dream.settle(grid.get(), 0);
            // the second photo of the album gets the focus
            final VerticalGridView photos = grid.get().findViewById(androidx.leanback.R.id.browse_grid);
            // Position 1 is the second of the three photos, and the title below must report "2 of
            // 3".
            photos.setSelectedPosition(1);
            photos.requestFocus();
            Dream.settle(grid.get(), 0);
            Dream.key(grid.get(), KeyEvent.KEYCODE_DPAD_CENTER);
            // The grid starts the slideshow for a result, and the photo_id extra names the focused
            // photo.
            final Intent slideshow = shadowOf(grid.get()).getNextStartedActivityForResult().intent;
            final Photo chosen = Dream.db().photos().findById(slideshow.getStringExtra("photo_id")).get();
            try (ActivityController<PhotoScreensaverActivity> screen = Robolectric.buildActivity(PhotoScreensaverActivity.class, slideshow).setup()) {
                Dream.settle(screen.get(), 0);
                // shown maps the screen's colour back to a photo index, so first must match the
                // filename of the photo chosen in the grid.
                final int first = Dream.shown(Dream.screen(screen.get()), 5, 3, colours);
                assertEquals("photo" + first + ".png", chosen.getFilename());
                final TextSwitcher title = screen.get().findViewById(R.id.title);
                assertEquals("Garden \u2022 2 of 3", ((TextView) title.getCurrentView()).getText().toString());
                // DPAD_RIGHT moves to another photo of the same album, and that photo becomes the
                // one BACK reports.
                Dream.key(screen.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
                final int next = Dream.shown(Dream.screen(screen.get()), 5, 3, colours);
                assertNotEquals(first, next);
                Dream.key(screen.get(), KeyEvent.KEYCODE_BACK);
                final Intent result = shadowOf(screen.get()).getResultIntent();
                assertEquals("photo" + next + ".png", Dream.db().photos().findById(result.getStringExtra("result_photo_id")).get().getFilename());
                assertEquals(albumId, result.getStringExtra("result_album_id"));
            }
        }
    }
}

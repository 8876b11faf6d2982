/*
 * Robolectric tests that start the gallery's launcher activity on a TV-shaped screen and inspect
 * what its browse fragment shows. One test reads the row headers straight from the fragment's
 * adapter. The other drives the home screen through an empty state, a sync of seven dated albums,
 * a play key press and a long press. After each step it reads the cards back from the view tree
 * through the shared GalleryAlbums helpers. The helpers only find cards that are laid out, so that
 * test widens the screen, and it calls TvHost.settle between each change and the reads that depend
 * on it.
 */
package com.zalvilor.android.photoscreensaver.gallery;

import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.album;
import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.AddSourcesActivity;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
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
import org.robolectric.shadows.ShadowLooper;

/** The launcher activity opens the gallery home screen with its four rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class GalleryBrowseActivityTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards; the second test uses it as the
     * storage the sync scans.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void homeScreenShowsItsFourRows() {
        // setup() runs the activity through create, start and resume and makes it visible;
        // try-with-resources tears it down even when an assertion fails.
        try (ActivityController<GalleryBrowseActivity> controller = Robolectric.buildActivity(GalleryBrowseActivity.class).setup()) {
            // Runs the tasks posted during setup, so the fragment's adapter holds its rows before
            // it is read.
            ShadowLooper.idleMainLooper();
            final Context context = controller.get();
            final BrowseSupportFragment fragment = (BrowseSupportFragment) controller.get().getSupportFragmentManager()
                    .findFragmentById(R.id.gallery_browse_fragment);
            // The adapter's order is the on-screen row order, so the header list checks the order
            // as well as the contents.
            final ObjectAdapter rows = fragment.getAdapter();
            final List<String> headers = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                headers.add(((Row) rows.get(i)).getHeaderItem().getName());
            }
            // Expected order is recent albums, browse, play, then settings; comparing against
            // string resources keeps the check independent of the translated text.
            assertEquals(Arrays.asList(context.getString(R.string.gallery_row_title_recent_albums),
                    context.getString(R.string.gallery_row_title_browse), context.getString(R.string.pref_play_title),
                    context.getString(R.string.pref_title)), headers);
        }
    }

    /** The recent albums row's cards: title and counts. */
    private static List<String> recent(final Activity activity) {
        // Only cards tagged with an album id are kept, so the Settings row's cards drop out; each
        // entry reads "title: content", for example "Album 7: 1 photo".
        return cards(activity.getWindow().getDecorView()).stream().filter(card -> card.getTag(R.id.album_id) != null)
                .map(card -> card.getTitleText() + ": " + card.getContentText()).collect(Collectors.toList());
    }

    /**
     * Returns the first laid-out card whose title matches exactly, or null when none does, which
     * the test uses to assert that a card is gone.
     */
    private static ImageCardView card(final Activity activity, final String title) {
        return cards(activity.getWindow().getDecorView()).stream().filter(card -> title.contentEquals(card.getTitleText()))
                .findFirst().orElse(null);
    }

    @Test
    // a wide screen, so that the whole recent albums row is laid out
    @Config(qualifiers = "w2160dp-h2160dp-television-mdpi")
    public void recentAlbumsFollowTheSyncAndHideOnLongPress() throws Exception {
        // With no touchscreen feature the app runs as on a TV, which the focus and key handling
        // below depend on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        try (ActivityController<GalleryBrowseActivity> controller = Robolectric.buildActivity(GalleryBrowseActivity.class).setup()) {
            final Activity activity = controller.get();
            // the window has the focus, out of touch mode, as on a TV
            activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(false);
            activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
            // Lets the focus change and the first load reach the views before any card is looked
            // up.
            TvHost.settle();
            // with no albums the Settings row offers to add photos
            card(activity, "Add photos").performClick();
            // getNextStartedActivity pops the recorded intent, so each check consumes it and later
            // calls only see newer starts.
            assertEquals(AddSourcesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // seven albums, a month apart: the sync's broadcasts bring the six latest into the row, with their covers
            final File storage = temp.newFolder("storage");
            // Months 1 to 7 give the dates "2022-01-01" to "2022-07-01"; the single "0" prefix
            // only works while the month stays below 10.
            for (int month = 1; month <= 7; month++) {
                album(storage, "Album " + month, "2022-0" + month + "-01", "photo.jpg");
            }
            // The returned database is kept so the hidden album's flags can be read back at the
            // end.
            final Database db = GalleryAlbums.sync(storage, storage);
            // Six of the seven albums, newest first: Album 1, the oldest, is left out, so the row
            // holds at most six.
            assertEquals(Arrays.asList("Album 7: 1 photo", "Album 6: 1 photo", "Album 5: 1 photo", "Album 4: 1 photo",
                    "Album 3: 1 photo", "Album 2: 1 photo"), recent(activity));
            assertNotNull(card(activity, "Album 7").getMainImage());
            // Once albums exist, the Add photos card is no longer laid out.
            assertEquals(null, card(activity, "Add photos"));
            // the focused album blurs into the background
            assertNotNull(BackgroundManager.getInstance(activity).getDrawable());

            // play on an album: its slideshow waits behind the gallery's gate
            final ImageCardView latest = card(activity, "Album 7");
            // Checks that the card can take focus before the play key is sent to it.
            assertTrue(latest.requestFocus());
            latest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
            // Play does not start the slideshow directly: the purchase screen starts, carrying the
            // slideshow's intent in its "pending_intent" extra.
            final Intent buy = shadowOf(activity).getNextStartedActivity();
            assertEquals(BuyPurchasesActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(PhotoScreensaverActivity.class.getName(),
                    ((Intent) buy.getParcelableExtra("pending_intent")).getComponent().getClassName());

            // a long press hides the album from the gallery and the screensaver, and it leaves the row
            final String id = (String) latest.getTag(R.id.album_id);
            // performLongClick returns true only when a listener consumed the press.
            assertTrue(latest.performLongClick());
            TvHost.settle();
            // get() throws if the album no longer exists, so this also shows that the long press
            // hid the album and did not delete it.
            final Album hidden = db.albums().findById(id).get();
            assertFalse(hidden.isVisibleInGallery());
            assertFalse(hidden.isVisibleInScreensaver());
            // With Album 7 hidden the row shifts: Album 6 moves to index 0, and Album 1, formerly
            // seventh, fills index 5.
            assertEquals("Album 6: 1 photo", recent(activity).get(0));
            assertEquals("Album 1: 1 photo", recent(activity).get(5));
        }
    }
}

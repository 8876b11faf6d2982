/*
 * Syncs a folder with two albums, then opens the two hide-albums activities and presses their grid
 * cells as the remote would, checking the database after each press. Screensaver photos are
 * counted with the screensaver's complex photo query, and gallery albums are the titles of albums
 * flagged visible in the gallery. press walks the first VerticalGridView in the window, selecting
 * each position and idling the looper so its view holder is bound before the predicate sees the
 * cell's item. The gallery presses depend on their order: the CustomSetting cell is pressed twice,
 * first leaving no album visible and then every album, before Beach alone is hidden.
 */
package com.zalvilor.android.photoscreensaver.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.settings.steps.HideGalleryAlbumsActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.HideScreensaverAlbumsActivity;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Hide albums: a hidden album leaves the gallery's grids or the screensaver's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HideAlbumsTest {

    /**
     * Holds the Beach and Snow folders that the test syncs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void hiddenAlbumsLeaveTheGalleryGridAndTheScreensaversPhotos() throws Exception {
        // A bare activity is enough as the context for the database and the sync; no settings
        // screen is needed yet.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final Database db = PhotoScreensaverApplication.getDatabase(host);
        SettingsSteps.photos(temp.getRoot(), "Beach", "Snow");
        final String accountId = SettingsSteps.syncFolder(host, temp.getRoot()).getId();
        // Two albums of two photos each: four photos reach the screensaver before anything is
        // hidden.
        assertEquals(4, screensaverPhotos(db));

        // The screensaver's hide screen gets the account id, so it lists that source's albums.
        try (ActivityController<HideScreensaverAlbumsActivity> hide = open(HideScreensaverAlbumsActivity.class, accountId)) {
            press(hide.get(), item -> item instanceof Album && "Snow".equals(((Album) item).getTitle()));
            // Hiding Snow removes its two photos: 4 - 2 = 2.
            assertEquals(2, screensaverPhotos(db));
        }
        // A null id means the gallery's hide screen is not narrowed to one source.
        try (ActivityController<HideGalleryAlbumsActivity> hide = open(HideGalleryAlbumsActivity.class, null)) {
            // The first CustomSetting cell acts on every album at once; after this press the
            // gallery query returns no albums.
            press(hide.get(), item -> item instanceof CustomSetting);
            assertEquals("[]", galleryAlbums(db).toString());
            // A second press of the same cell brings every album back, so the visible count equals
            // the count of all albums.
            press(hide.get(), item -> item instanceof CustomSetting);
            assertEquals(galleryAlbums(db).size(), db.albums().count(new AlbumQueryParameters()));
            press(hide.get(), item -> item instanceof Album && "Beach".equals(((Album) item).getTitle()));
            // Beach leaves the gallery while Snow, hidden earlier from the screensaver only, is
            // still visible here, so the two hide flags are independent.
            assertFalse(galleryAlbums(db).contains("Beach"));
            assertTrue(galleryAlbums(db).contains("Snow"));
        }
    }

    /** All albums, or one source's (as its manage step opens them). */
    private static <T extends Activity> ActivityController<T> open(final Class<T> type, final String accountId) throws Exception {
        // The id goes in under the "accountId" extra; with a null id the extra holds null.
        final ActivityController<T> controller = Robolectric.buildActivity(type, new Intent().putExtra("accountId", accountId)).setup();
        // The host is settled after setup, as press does after each click, before the grid is
        // read.
        TvHost.settle();
        return controller;
    }

    /** The gallery's album grids ask for the albums visible in it. */
    private static List<String> galleryAlbums(final Database db) {
        // Titles come back in query order; the test's checks use contains and size only, so the
        // order does not matter.
        return db.albums().getAlbums(new AlbumQueryParameters().withVisibleInGallery(true)).stream().map(Album::getTitle).collect(Collectors.toList());
    }

    private static int screensaverPhotos(final Database db) {
        // Only the cursor's row count is used, and try-with-resources closes it before returning.
        try (Cursor cursor = db.photos().getPhotosCursorFromComplexQuery(new ComplexPhotoQueryParametersForScreensaver())) {
            return cursor.getCount();
        }
    }

    /** Presses the center key on the grid's first cell that holds such an item. */
    private static void press(final Activity activity, final Predicate<Object> which) throws Exception {
        final VerticalGridView grid = grid(activity.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Selecting the position and then idling lets the grid scroll and bind that cell;
            // without this the view holder of a cell off screen can be null.
            grid.setSelectedPosition(i);
            ShadowLooper.idleMainLooper();
            final ItemBridgeAdapter.ViewHolder cell = (ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(i);
            // The predicate sees the bound item, such as an Album or a CustomSetting.
            if (which.test(cell.getItem())) {
                cell.itemView.performClick();
                TvHost.settle();
                return;
            }
        }
        // Reached only when no cell's item matched after every position was tried.
        throw new AssertionError("No such cell");
    }

    /**
     * Depth-first search in child order, returning the first VerticalGridView found, or null when
     * the tree has none.
     */
    private static VerticalGridView grid(final View view) {
        if (view instanceof VerticalGridView) {
            return (VerticalGridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final VerticalGridView grid = grid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}

/*
 * Types queries into PhotoSearchActivity's search fragment and checks the result rows, the cards
 * in them and where a tapped card leads. The test syncs two top-level folders, Winter and Kites,
 * with a nested album, Snow Trip, inside Winter. It then reads the screen through two recursive
 * view walkers: headers collects the visible row titles, and find locates the "no results" text. A
 * matching query must produce one row per kind and source with three cards in total. A query that
 * matches nothing must leave no cards and show the empty-result text.
 */
package com.zalvilor.android.photoscreensaver.search;

import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.album;
import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.cards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.RowHeaderView;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.ContentInAlbumGridViewActivity;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Typed words find the albums and photos of each source, a row of each; no match shows the empty result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h2160dp-television-mdpi")
public class PhotoSearchTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Walks the view tree depth-first and returns the text of every visible RowHeaderView in tree
     * order. A hidden header is skipped and not searched further.
     */
    private static List<String> headers(final View view) {
        final List<String> headers = new ArrayList<>();
        if (view instanceof RowHeaderView && view.getVisibility() == View.VISIBLE) {
            headers.add(((RowHeaderView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                headers.addAll(headers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return headers;
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the given string, or null if none
     * matches. The loop condition stops at once for a view that is not a ViewGroup.
     */
    private static View find(final View view, final String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void typedWordsFindAlbumsAndPhotosOfEachSource() throws Exception {
        final File storage = temp.newFolder("storage");
        // Snow Trip is created inside Winter, so its album and its photo are reported under the
        // Winter source rather than as a source of their own.
        final File winter = album(storage, "Winter", "2021-01-01", "fire.jpg");
        album(winter, "Snow Trip", "2021-01-21", "slope.jpg");
        final File kites = album(storage, "Kites", "2022-03-20", "snowkite.jpg");
        GalleryAlbums.sync(storage, winter, kites);

        final PhotoSearchActivity activity = Robolectric.buildActivity(PhotoSearchActivity.class).setup().get();
        final SearchSupportFragment search = (SearchSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        final View root = activity.getWindow().getDecorView();
        // The empty-result view is looked up before any query, so the same view can be checked
        // while hidden and later while shown.
        final View noResults = find(root, activity.getString(R.string.search_no_results));
        search.setSearchQuery("snow", true);
        // Search results arrive asynchronously, so the rows are read only after the host settles.
        TvHost.settle();
        // Compared as sets, so the order of the rows does not matter, only that each of the three
        // kind-and-source rows appears.
        assertEquals(new HashSet<>(Arrays.asList("Albums in Winter", "Photos in Winter", "Photos in Kites")),
                new HashSet<>(headers(root)));
        assertFalse(noResults.isShown());
        final List<ImageCardView> found = cards(root);
        // One album card (Snow Trip) and two photo cards, one in each source.
        assertEquals(3, found.size());

        // an album opens its content, a photo its album with the photo selected
        final ImageCardView album = found.stream().filter(c -> "Snow Trip".contentEquals(c.getTitleText())).findFirst().get();
        album.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentInAlbumGridViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(album.getTag(R.id.album_id), next.getStringExtra("album_id"));
        // Only photo cards carry a photo_id tag, which is what tells them apart from the album
        // card.
        final ImageCardView photo = found.stream().filter(c -> c.getTag(R.id.photo_id) != null).findFirst().get();
        photo.performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo.getTag(R.id.album_id), next.getStringExtra("album_id"));
        // A photo opens its album with result_photo_id, the same extra the slideshow returns, so
        // the album grid selects that photo.
        assertEquals(photo.getTag(R.id.photo_id), next.getStringExtra("result_photo_id"));

        search.setSearchQuery("zebra", true);
        TvHost.settle();
        // The second query must replace the earlier rows instead of adding to them.
        assertEquals(0, cards(root).size());
        assertTrue(noResults.isShown());
    }
}

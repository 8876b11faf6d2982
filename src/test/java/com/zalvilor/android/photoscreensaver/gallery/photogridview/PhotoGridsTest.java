/*
 * Robolectric tests for Browse's grid activities: albums, sources, words, letters, months, years
 * and the content of one album, with its sidebar. Before each test a folder tree of dated albums
 * is built, one of them holding a video, next to a separate Kites album. The tree is synced and
 * the database is kept for direct checks. Each test opens a grid with an intent, waits with
 * TvHost.settle, and reads the card texts from the view tree. click follows a card to the activity
 * it starts and opens that too, so a test can walk from a grouping into its albums, while sideBar
 * finds the sidebar's buttons and toggles by their text.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.album;
import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.cards;
import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.leanback.widget.ImageCardView;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.sources.ProviderSettingsActivity;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Browse's grids after a sync: their cards' titles, counts and covers, what each opens, and the sidebar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a tall screen, so that every card of a grid is laid out
@Config(qualifiers = "w960dp-h2160dp-television-mdpi")
public class PhotoGridsTest {

    /**
     * Fresh per test and deleted afterwards; it holds the synced folder tree.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Database db;

    @Before
    public void syncAlbums() throws Exception {
        // a TV: no touch screen, so the sidebar slides in and out
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
        final File storage = temp.newFolder("storage");
        final File pictures = new File(storage, "Pictures");
        // Summer Beach holds two photos and Snow Trip a photo and a video; the rest hold one photo
        // each.
        album(pictures, "Summer Beach", "2019-07-15", "beach1.jpg", "beach2.jpg");
        album(pictures, "Summer Garden", "2021-06-03", "garden.jpg");
        album(pictures, "Snow Trip", "2021-01-21", "snow.jpg", "clip.mp4");
        album(pictures, "Birthday Cake", "2022-03-05", "cake.jpg");
        album(pictures, "Walk in the Garden", "2022-06-10", "walk.jpg");
        // the folder's own photo dates its album
        album(storage, "Pictures", "2019-07-20", "cover.jpg");
        // Kites lives beside Pictures, not inside it, and it shows up below as a second source of
        // its own.
        db = GalleryAlbums.sync(storage, pictures, album(storage, "Kites", "2022-03-20", "kite.jpg"));
    }

    private static <T extends Activity> T open(final Class<T> type, final Intent intent) throws Exception {
        // Runs the activity up to resumed with the given intent, so its extras reach it, then
        // settles so the loaded cards are in the views before the caller reads them.
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        TvHost.settle();
        return activity;
    }

    private static View root(final Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static ImageCardView card(final Activity activity, final String title) {
        // a source's card is known by its account's name
        return cards(root(activity)).stream().filter(c -> title.contentEquals(c.getTitleText()) || title.contentEquals(c.getContentText()))
                .findFirst()
                .orElseThrow(() -> new AssertionError(title + " not in " + texts(root(activity))));
    }

    /** Clicks a card as the remote's center key does and opens what it starts. */
    private static Activity click(final Activity activity, final String title) throws Exception {
        // The started intent is popped, its class loaded by name, and the activity opened with
        // that same intent, so the extras the card set are passed along.
        card(activity, title).performClick();
        final Intent next = shadowOf(activity).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private Album synced(final String title) {
        // Matches the exact title among the albums the default query returns and fails the test if
        // none matches.
        return db.albums().getAlbums(new AlbumQueryParameters()).stream()
                .filter(a -> a.getTitle().equals(title)).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    public void albumsAndSourcesShowTitlesCountsAndCovers() throws Exception {
        final Activity albums = open(AlbumsGridViewActivity.class, new Intent().putExtra("shared_albums_filter", false));
        // Two top-level entries: Kites, and Pictures, which counts its five sub-albums plus its
        // own cover photo.
        assertEquals(Arrays.asList("Kites: 1 photo", "Pictures: 5 albums, 1 photo"), texts(root(albums)));
        for (final ImageCardView card : cards(root(albums))) {
            assertNotNull(card.getTitleText() + " has a cover", card.getMainImage());
        }
        // a sort goes down to the album it opens
        sideBar(albums, "Title Z to A").performClick();
        TvHost.settle();
        // Title Z to A reverses the two cards.
        assertEquals(Arrays.asList("Pictures: 5 albums, 1 photo", "Kites: 1 photo"), texts(root(albums)));
        card(albums, "Pictures").performClick();
        final Intent open = shadowOf(albums).getNextStartedActivity();
        // The chosen sort travels as a parcelable extra to the album that is opened.
        assertEquals(Album.AlbumSortMode.TITLE_DESC, open.getParcelableExtra("sidebar_album_sort"));
        // Inside Pictures the sub-albums follow the Z to A sort; Snow Trip's photo and video count
        // together as "2 photos", and the folder's own entry comes last with empty content.
        assertEquals(Arrays.asList("Walk in the Garden: 1 photo", "Summer Garden: 1 photo", "Summer Beach: 2 photos",
                "Snow Trip: 2 photos", "Birthday Cake: 1 photo", "Pictures: "), texts(root(open(ContentInAlbumGridViewActivity.class, open))));

        final Activity sources = open(AccountsGridViewActivity.class, new Intent());
        // One card per source: the title is the source type and the content is the folder's name,
        // which is how card() finds them.
        assertEquals(Arrays.asList("Local folders: Pictures", "Local folders: Kites"), texts(root(sources)));
        // a source with one album opens its content; a long press, the source's settings
        assertEquals(Arrays.asList("Kites: "), texts(root(click(sources, "Kites"))));
        card(sources, "Kites").performLongClick();
        // The long press starts the provider settings screen instead of the content.
        assertEquals(ProviderSettingsActivity.class.getName(), shadowOf(sources).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wordsLessStopWordsAndFirstLettersGroupAlbums() throws Exception {
        final Activity words = open(WordsGridViewActivity.class, new Intent());
        // Compared as sets, so the grid's order does not matter; each listed word is in exactly
        // one album.
        assertEquals(new HashSet<>(Arrays.asList("Beach: 1 album", "Snow: 1 album", "Trip: 1 album", "Birthday: 1 album",
                "Cake: 1 album", "Walk: 1 album", "Pictures: 1 album", "Kites: 1 album")), new HashSet<>(texts(root(words))));
        // The word's card opens the albums whose title holds it.
        assertEquals(Arrays.asList("Snow Trip: 2 photos"), texts(root(click(words, "Snow"))));

        final Activity letters = open(LettersGridViewActivity.class, new Intent());
        // Grouped by first letter in alphabetical order: S holds Snow Trip, Summer Beach and
        // Summer Garden, so it shows 3 albums.
        assertEquals(Arrays.asList("B: 1 album", "K: 1 album", "P: 1 album", "S: 3 albums", "W: 1 album"), texts(root(letters)));
        // Inside a letter the albums are in title order.
        assertEquals(Arrays.asList("Snow Trip: 2 photos", "Summer Beach: 2 photos", "Summer Garden: 1 photo"), texts(root(click(letters, "S"))));
    }

    @Test
    public void monthsAndYearsGroupAlbums() throws Exception {
        final Activity months = open(MonthsGridViewActivity.class, new Intent());
        // Grouped by calendar month, across years: March holds Birthday Cake and Kites, June
        // Summer Garden and Walk in the Garden, July Summer Beach and the Pictures folder.
        assertEquals(Arrays.asList("January: 1 album", "March: 2 albums", "June: 2 albums", "July: 2 albums"), texts(root(months)));
        // Newest first inside the month: Walk in the Garden is from 2022 and Summer Garden from
        // 2021.
        assertEquals(Arrays.asList("Walk in the Garden: 1 photo", "Summer Garden: 1 photo"), texts(root(click(months, "June"))));

        final Activity years = open(YearsGridViewActivity.class, new Intent().putExtra("display_photos", false));
        // Newest year first: 2022 holds Birthday Cake, Walk in the Garden and Kites, 2021 Summer
        // Garden and Snow Trip, and 2019 Summer Beach and Pictures.
        assertEquals(Arrays.asList("2022: 3 albums", "2021: 2 albums", "2019: 2 albums"), texts(root(years)));
        // Newest first inside the year: June 2021 comes before January 2021.
        assertEquals(Arrays.asList("Summer Garden: 1 photo", "Snow Trip: 2 photos"), texts(root(click(years, "2021"))));
    }

    private static View sideBar(final Activity activity, final String text) {
        // Matches only touchable TextViews in the sidebar whose text equals the label exactly;
        // get() throws when there is no such control.
        return root(activity).findViewById(R.id.side_bar_content_space).getTouchables().stream()
                .filter(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).findFirst().get();
    }

    @Test
    public void sidebarSortsFiltersAndPassesItsChoicesOn() throws Exception {
        final Album snow = synced("Snow Trip");
        final Activity content = open(ContentInAlbumGridViewActivity.class, new Intent().putExtra("album_id", snow.getId()));
        // the photo an hour before the video
        final List<Object> oldestFirst = cards(root(content)).stream().map(c -> c.getTag(R.id.photo_id)).collect(Collectors.toList());
        // Snow Trip shows two cards: its photo and its video.
        assertEquals(2, oldestFirst.size());
        sideBar(content, "Newest first").performClick();
        TvHost.settle();
        final List<Object> newestFirst = cards(root(content)).stream().map(c -> c.getTag(R.id.photo_id)).collect(Collectors.toList());
        Collections.reverse(newestFirst);
        // Reversing the newest-first list gives back the oldest-first list, so the sort flip
        // reorders the same two cards.
        assertEquals(oldestFirst, newestFirst);
        // The oldest card is the photo, not the video.
        assertTrue(db.photos().findById((String) oldestFirst.get(0)).get().getFilename().endsWith(".jpg"));
        ((CompoundButton) sideBar(content, "Videos")).performClick();
        TvHost.settle();
        // Clicking Videos turns videos off, which leaves only the photo.
        assertEquals(1, cards(root(content)).size());
        ((CompoundButton) sideBar(content, "Show in screensaver")).performClick();
        // The screensaver toggle writes straight to the stored album.
        assertFalse(db.albums().findById(snow.getId()).get().isVisibleInScreensaver());

        // a photo opens full screen behind the gallery's gate
        cards(root(content)).get(0).performClick();
        // Opening a photo goes through the purchase screen, with the full-screen intent in
        // "pending_intent" and the photo's id in its "photo_id" extra.
        final Intent buy = shadowOf(content).getNextStartedActivity();
        assertEquals(BuyPurchasesActivity.class.getName(), buy.getComponent().getClassName());
        final Intent pending = buy.getParcelableExtra("pending_intent");
        assertEquals(PhotoScreensaverActivity.class.getName(), pending.getComponent().getClassName());
        assertNotNull(pending.getStringExtra("photo_id"));

        // the screensaver button passes the screensaver's gate, with the filter
        sideBar(content, "Screensaver").performClick();
        final Intent screensaver = shadowOf(content).getNextStartedActivity().getParcelableExtra("pending_intent");
        // The screensaver's query carries the video filter as an explicit FALSE override.
        assertEquals(Boolean.FALSE, ((ComplexPhotoQueryParameters) screensaver.getParcelableExtra("photo_complex_query_params")).getIncludeVideosOverride());

        // the choices come back in the result
        content.finish();
        // finish() sets the result, and the shadow returns the intent the activity set.
        final Intent result = shadowOf(content).getResultIntent();
        assertEquals(snow.getId(), result.getStringExtra("result_album_id"));
        assertEquals(Photo.PhotoSortMode.TIMESTAMP_DESC, result.getParcelableExtra("sidebar_photo_sort"));
        // The default here is true, so false shows that the video filter was written into the
        // result.
        assertFalse(result.getBooleanExtra("sidebar_filter_videos", true));
    }
}

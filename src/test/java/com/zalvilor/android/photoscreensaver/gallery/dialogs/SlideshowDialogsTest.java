/*
 * Robolectric tests for the three slideshow dialogs of the Play row. Before each test, four dated
 * albums are created under a temporary folder and synced, and a bare activity is started to host
 * the dialogs. Each test shows a dialog and finds its list or text field with a recursive view
 * search. It then picks an entry and reads the query parameters from the intent that the choice
 * starts. The recent dates are computed from today's UTC date, so the period and year expectations
 * hold on any run day.
 */
package com.zalvilor.android.photoscreensaver.gallery.dialogs;

import static com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums.album;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.gallery.GalleryAlbums;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import java.io.File;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Play row's dialogs: each offers what the photos hold, builds its query and passes the screensaver's gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SlideshowDialogsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Computed once per test instance; the albums three and sixty days back land in different
     * recent periods below.
     */
    private final LocalDate today = LocalDate.now(ZoneOffset.UTC);
    private Activity activity;

    @Before
    public void syncAlbums() throws Exception {
        final File storage = temp.newFolder("storage");
        final File photos = new File(storage, "photos");
        // Three albums near today or long ago: 3 days old, 60 days old, and one in 2019.
        album(photos, "This week", today.minusDays(3).toString(), "week.jpg");
        album(photos, "Autumn", today.minusDays(60).toString(), "autumn.jpg");
        album(photos, "Summer Beach", "2019-07-15", "beach.jpg");
        // the folder's own photo dates its album
        album(storage, "photos", "2019-07-20", "cover.jpg");
        GalleryAlbums.sync(storage, photos);
        // A plain activity, taken through setup, gives the dialogs a resumed window, and its
        // shadow records every activity they start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The first view of the given type beneath view. */
    private static <V extends View> V find(final View view, final Class<V> type) {
        // The view itself is checked before its children, and the children are searched left to
        // right, so the result is the first match in depth-first order, or null when nothing
        // matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> items(final AbsListView list) {
        final List<String> items = new ArrayList<>();
        // Each item is turned into text with String.valueOf, so the assertions compare the labels
        // the adapter's items render, such as "Last week (1 photo)".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Picks an item as the remote's center key does; the query waits behind the gate. */
    private ComplexPhotoQueryParameters pick(final AbsListView list, final int position) {
        // The click uses a freshly built row view for the position and passes the position as the
        // id; idling the looper runs the posted handling.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        final Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyPurchasesActivity.class.getName(), buy.getComponent().getClassName());
        // The query sits two levels down: purchase intent, then its "pending_intent", then that
        // intent's "photo_complex_query_params".
        return ((Intent) buy.getParcelableExtra("pending_intent")).getParcelableExtra("photo_complex_query_params");
    }

    @Test
    public void recentPhotosOffersThePeriodsThatHoldPhotos() {
        new RecentPhotosSlideshowDialog(activity).show();
        final AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        // Last week and last month each hold only the 3-day-old photo; last 3 months and last year
        // also take the 60-day-old one, giving 2; the 2019 photos fall outside every period.
        assertEquals(Arrays.asList("Last week (1 photo)", "Last month (1 photo)", "Last 3 months (2 photos)", "Last year (2 photos)"), items(list));
        // Position 2 is "Last 3 months".
        final long earliest = pick(list, 2).getEarliestAllowedTime();
        // The earliest allowed time must be about now minus 90 days; a one-minute tolerance covers
        // the time between the pick and this check.
        assertTrue(Math.abs(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(90) - earliest) < 60_000);
        // A pick also closes the dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aYearOffersTheYearsThatHoldPhotos() {
        new ChooseYearSlideshowDialog(activity).show();
        final AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        final List<String> years = new ArrayList<>();
        // In the first weeks of a year the 60-day-old album falls in the previous year; each year
        // is added once, newest first, and 2019 comes last.
        for (final LocalDate day : new LocalDate[] {today.minusDays(3), today.minusDays(60)}) {
            if (!years.contains(String.valueOf(day.getYear()))) {
                years.add(String.valueOf(day.getYear()));
            }
        }
        years.add("2019");
        assertEquals(years, items(list));
        // The last position is 2019, and the query it starts filters on that year.
        assertEquals(Integer.valueOf(2019), pick(list, years.size() - 1).getYearFilter());
    }

    @Test
    public void aRemotesEnterOnATypedTermStartsOneSlideshow() {
        new SearchTermSlideshowDialog(activity, PhotoScreensaverApplication.getSettings(activity)).show();
        // Runs posted work so the dialog's content is in place before the field is searched.
        ShadowLooper.idleMainLooper();
        final EditText edit = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        edit.setText("Beach");
        // the key goes down and comes up: one press
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        // This intent carries the query itself, so it is read without unwrapping a
        // "pending_intent".
        final Intent screensaver = shadowOf(activity).getNextStartedActivity();
        assertEquals("Beach", ((ComplexPhotoQueryParameters) screensaver.getParcelableExtra("photo_complex_query_params")).getPartialSearchTerm());
        // After that intent is popped nothing else was started, so the down and up of one Enter
        // press started exactly one slideshow.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

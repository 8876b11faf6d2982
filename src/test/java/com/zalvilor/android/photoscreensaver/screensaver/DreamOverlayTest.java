/*
 * Checks the text lines of the dream's info overlay for one synced photo whose EXIF tags the test
 * writes, then the keys that toggle parts of the overlay. The wall clock is pinned so the time
 * line is known. The clock is then moved a minute and ACTION_TIME_TICK is sent to see the line
 * update. text reads a view by id and looks through a TextSwitcher to its current child, so
 * switcher lines and plain TextViews are read alike. DateUtil is listed in instrumentedPackages so
 * Robolectric's class loader instruments it.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.service.dreams.DreamActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.start.TvHost;
import com.zalvilor.android.photoscreensaver.start.TvViewAnimator;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The info overlay: clock, album, date, description, the EXIF line (PROG_GREEN) and the whole overlay (PROG_YELLOW). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvViewAnimator.class,
        instrumentedPackages = "com.zalvilor.android.photoscreensaver.util.DateUtil")
public class DreamOverlayTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static String text(final View root, final int id) {
        final View view = root.findViewById(id);
        // A TextSwitcher holds two TextViews and shows one of them; the current one holds the
        // latest text set.
        final TextView text = view instanceof TextSwitcher ? (TextView) ((TextSwitcher) view).getCurrentView() : (TextView) view;
        return text.getText().toString();
    }

    @Test
    public void overlayShowsThePhotosLinesAndTheKeysToggleThem() throws Exception {
        final Calendar clock = Calendar.getInstance();
        clock.set(2026, Calendar.JUNE, 1, 9, 41, 30);
        // Pins the wall clock so the overlay's time line is known, 9:41 AM in the expected format.
        SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Rome");
        final File photo = Dream.photo(album, "colosseum.jpg", Color.RED);
        final ExifInterface exif = new ExifInterface(photo.getPath());
        // EXIF dates use colons between fields. The overlay is expected to render this one as May
        // 4, 2019 in the location-and-date line.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:11:12");
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "The Colosseum at noon");
        exif.setAttribute(ExifInterface.TAG_MODEL, "TV Camera");
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "50/1");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "200");
        // Under the EXIF standard, orientation 6 means rotate 90 degrees clockwise, so the 64x48
        // bitmap should display as 48 wide and 64 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Dream.sync(storage, album);

        final ActivityController<DreamActivity> dream = TvHost.dream();
        Dream.settle(dream.get(), 0);
        final View root = dream.get().getWindow().getDecorView();
        assertEquals("9:41 AM", text(root, R.id.time));
        assertEquals("Rome", text(root, R.id.title));
        assertEquals("May 4, 2019", text(root, R.id.location_and_date));
        assertEquals("The Colosseum at noon", text(root, R.id.description));
        // the EXIF orientation turns the photo upright: a tall photo in the middle of the screen, its blur beside it
        assertEquals(0, Dream.shown(Dream.screen(dream.get()), 5, 3, Color.RED));
        // Sampling 15 percent in from the left must match no red, because the upright photo,
        // centred, does not reach that far.
        assertEquals(-1, Dream.shown(Dream.screen(dream.get()), 1.5f, 3, Color.RED));

        // the TV's clock moves on a minute, and the system's tick comes
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        // Moves the looper's clock a minute, then sends the tick broadcast; the settle that
        // follows lets the overlay redraw its time line.
        dream.get().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Dream.settle(dream.get(), 0);
        assertEquals("9:42 AM", text(root, R.id.time));

        // The EXIF line starts hidden. PROG_GREEN shows it, built from the model, the focal length
        // from the rational 50/1, and the ISO, joined by two spaces.
        assertEquals(View.GONE, root.findViewById(R.id.exif).getVisibility());
        Dream.key(dream.get(), KeyEvent.KEYCODE_PROG_GREEN);
        assertEquals(View.VISIBLE, root.findViewById(R.id.exif).getVisibility());
        assertEquals("TV Camera  50mm  ISO200", text(root, R.id.exif));
        Dream.key(dream.get(), KeyEvent.KEYCODE_PROG_YELLOW);
        // The first PROG_YELLOW hides the overlay text and the second brings it back. isShown also
        // requires every ancestor to be visible, so it is stricter than the view's own visibility.
        assertNotEquals(View.VISIBLE, root.findViewById(R.id.all_photo_overlay_text).getVisibility());
        Dream.key(dream.get(), KeyEvent.KEYCODE_PROG_YELLOW);
        assertTrue(root.findViewById(R.id.all_photo_overlay_text).isShown());
    }
}

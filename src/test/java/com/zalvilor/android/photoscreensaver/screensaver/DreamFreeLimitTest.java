/*
 * Checks the screensaver's free limit. Fifty-one grey photos with modification times a minute
 * apart are synced from a local folder. A BatchPhotoLoaderWithBackStack, built with the
 * screensaver's options and query, is asked for up to 60 upcoming photos. Unpaid, it must yield 50
 * and leave out the newest, photo50.png; once Paid marks the unlock item purchased, the same query
 * yields all 51.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.Paid;
import com.zalvilor.android.photoscreensaver.screensaver.loader.BatchPhotoLoaderWithBackStack;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import java.io.File;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unpaid, the dream's photos are the oldest 50; paid, all of them. */
@RunWith(RobolectricTestRunner.class)
public class DreamFreeLimitTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds a new loader on every call, so the second count is taken after the purchase. Asking
     * for 60, more than the 51 synced photos, means the count shows the cap and not the size of
     * the request.
     */
    private static List<Photo> dreamPhotos(final Activity activity) {
        final SettingsHelper settings = Dream.settings();
        return new BatchPhotoLoaderWithBackStack(activity, settings, SlideshowOptions.forScreensaver(settings, settings.get(Setting.SLIDESHOW_STYLE)),
                Dream.db(), new ComplexPhotoQueryParametersForScreensaver()).peekAtNextPhotos(60);
    }

    @Test
    public void unpaidTheDreamShowsOnlyTheOldestFifty() throws Exception {
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Garden");
        for (int i = 0; i <= 50; i++) {
            // i runs from 0 to 50, so there are 51 files. Photo i is modified i minutes after a
            // fixed base, which makes photo50.png the newest and the one the limit must drop.
            Dream.photo(album, "photo" + i + ".png", Color.GRAY).setLastModified(1_500_000_000_000L + i * 60_000L);
        }
        Dream.sync(storage, album);
        final Activity activity = Robolectric.buildActivity(Activity.class).get();

        final List<Photo> unpaid = dreamPhotos(activity);
        assertEquals(50, unpaid.size());
        assertFalse(unpaid.stream().anyMatch(photo -> "photo50.png".equals(photo.getFilename())));

        // Marks the item paid on the same helper the application hands out, so the next loader
        // built from it sees the purchase.
        Paid.paid(PhotoScreensaverApplication.getPurchases(activity), Item.UNLOCK_SCREENSAVER);
        assertEquals(51, dreamPhotos(activity).size());
    }
}

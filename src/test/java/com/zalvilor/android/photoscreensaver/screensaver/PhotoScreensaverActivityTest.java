package com.zalvilor.android.photoscreensaver.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The gallery's Play row starts the in-app slideshow; its styles wait behind the purchase gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", shadows = TvViewAnimator.class)
public class PhotoScreensaverActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Clicks a button of the home screen's Play row. */
    private static Intent play(final ActivityController<GalleryBrowseActivity> gallery, final int button) {
        final BrowseSupportFragment fragment = (BrowseSupportFragment) gallery.get().getSupportFragmentManager()
                .findFragmentById(R.id.gallery_browse_fragment);
        final ListRow row = (ListRow) fragment.getAdapter().get(2);
        ((CustomSetting) row.getAdapter().get(button)).getPrimaryAction().run();
        return shadowOf(gallery.get().getApplication()).getNextStartedActivity();
    }

    @Test
    public void styleButtonsPassTheGateThenTheSlideshowRunsInItsStyleAndReturnsTheLastPhoto() throws Exception {
        final File storage = temp.newFolder("storage");
        final File album = new File(storage, "Garden");
        final int[] colours = Dream.colours(8);
        for (int i = 0; i < colours.length; i++) {
            Dream.photo(album, "photo" + i + ".png", colours[i]);
        }
        Dream.sync(storage, album);
        Dream.settings().set(Setting.SLIDESHOW_TRANSITION_MOSAIC_ROWS, MosaicRows.TWO);

        try (ActivityController<GalleryBrowseActivity> gallery = Robolectric.buildActivity(GalleryBrowseActivity.class).setup()) {
            Dream.settle(gallery.get(), 0);
            // unpaid, the mosaic waits behind the purchase screen
            final Intent buy = play(gallery, 3);
            assertEquals(BuyPurchasesActivity.class.getName(), buy.getComponent().getClassName());
            final Intent pending = buy.getParcelableExtra("pending_intent");
            assertEquals(PhotoScreensaverActivity.class.getName(), pending.getComponent().getClassName());

            Paid.paid(PhotoScreensaverApplication.getPurchases(gallery.get()), Item.UNLOCK_SCREENSAVER);
            final Intent mosaic = play(gallery, 3);
            assertEquals(SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, mosaic.getSerializableExtra("transition"));
            try (ActivityController<PhotoScreensaverActivity> slideshow = Robolectric.buildActivity(PhotoScreensaverActivity.class, mosaic).setup()) {
                Dream.settle(slideshow.get(), 0);
                assertEquals(6, Dream.shownAll(Dream.screen(slideshow.get()), colours).stream().filter(i -> i >= 0).distinct().count());
                Dream.key(slideshow.get(), android.view.KeyEvent.KEYCODE_BACK);
                assertTrue(slideshow.get().isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(slideshow.get()).getResultCode());
                final Intent result = shadowOf(slideshow.get()).getResultIntent();
                final Photo last = Dream.db().photos().findById(result.getStringExtra("result_photo_id")).get();
                assertEquals(last.getAlbumId(), result.getStringExtra("result_album_id"));
                assertEquals("Garden", Dream.db().albums().findById(last.getAlbumId()).get().getTitle());
            }
        }
    }
}

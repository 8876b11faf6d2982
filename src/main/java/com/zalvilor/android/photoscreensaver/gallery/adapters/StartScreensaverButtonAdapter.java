/*
 * Builds the row of buttons that start the screensaver in different ways: default, single photo
 * without and with videos, mosaic, collage, recent photos and by year. The default button starts
 * right away. The next four build a PhotoScreensaverActivity intent and start it only after
 * purchaseIfNecessary for the screensaver unlock returns true, logging the click just before
 * starting. The last two open dialogs instead of starting anything here.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.app.Activity;
import android.content.Intent;

import androidx.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaver;
import com.zalvilor.android.photoscreensaver.gallery.dialogs.ChooseYearSlideshowDialog;
import com.zalvilor.android.photoscreensaver.gallery.dialogs.RecentPhotosSlideshowDialog;
import com.zalvilor.android.photoscreensaver.logging.ClickEvent;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.ui.CustomSettingAdapter;

class StartScreensaverButtonAdapter extends CustomSettingAdapter {

    /**
     * This is smaller than the 0.9 scale used by the browse and settings rows.
     */
    private static final float BUTTON_ICON_SCALE = 0.5f;

    /**
     * Held as an Activity; every button action either starts an activity from it or builds a
     * dialog with it.
     */
    private final Activity context;

    StartScreensaverButtonAdapter(Activity context, Presenter presenter) {
        super(context, presenter, BUTTON_ICON_SCALE);
        this.context = context;

        final PurchaseHelper purchases = PhotoScreensaverApplication.getPurchases(context);
        final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(context);

        // The default play logs its click first, needs no purchase check and passes no slideshow
        // style.
        addButton(R.string.gallery_custom_button_play_default, R.string.gallery_custom_button_play_default_description, R.drawable.ic_av_play_arrow, () -> {
            monitoring.logClick(ClickEvent.START_DEFAULT);
            final ComplexPhotoQueryParametersForScreensaver params = new ComplexPhotoQueryParametersForScreensaver();
            context.startActivity(PhotoScreensaverActivity.createIntent(context, params, null, null, true));
        }, null);

        addButton(R.string.gallery_custom_button_play_single_photo, R.string.gallery_custom_button_play_single_photo_no_videos, R.drawable.ic_photo, () -> {
            final ComplexPhotoQueryParametersForScreensaver params = new ComplexPhotoQueryParametersForScreensaver();
            final Intent intent = PhotoScreensaverActivity.createIntent(context, params, SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, null, true);
            // The intent is built before the check and handed to it too; when the check returns
            // false, nothing is logged or started here.
            if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
                monitoring.logClick(ClickEvent.START_FULLSCREEN_NO_VIDEO);
                context.startActivity(intent);
            }
        }, null);

        // This button has the same title as the one above; the summary, the icon and the videos
        // override on the query tell them apart.
        addButton(R.string.gallery_custom_button_play_single_photo, R.string.gallery_custom_button_play_single_photo_with_videos, R.drawable.ic_video, () -> {
            final ComplexPhotoQueryParameters params = new ComplexPhotoQueryParametersForScreensaver().withIncludeVideosOverride(true);
            final Intent intent = PhotoScreensaverActivity.createIntent(context, params, SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, null, true);
            if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
                monitoring.logClick(ClickEvent.START_FULLSCREEN);
                context.startActivity(intent);
            }
        }, null);

        // Mosaic and collage follow the same purchase-gated pattern as the single photo buttons
        // and differ only in slideshow style and logged event.
        addButton(R.string.gallery_custom_button_play_mosaic, -1, R.drawable.ic_grid, () -> {
            final ComplexPhotoQueryParametersForScreensaver params = new ComplexPhotoQueryParametersForScreensaver();
            final Intent intent = PhotoScreensaverActivity.createIntent(context, params, SlideshowStyle.MULTIPLE_PHOTO_MOSAIC, null, true);
            if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
                monitoring.logClick(ClickEvent.START_MOSAIC);
                context.startActivity(intent);
            }
        }, null);

        addButton(R.string.gallery_custom_button_play_collage, -1, R.drawable.ic_collage, () -> {
            final ComplexPhotoQueryParametersForScreensaver params = new ComplexPhotoQueryParametersForScreensaver();
            final Intent intent = PhotoScreensaverActivity.createIntent(context, params, SlideshowStyle.MULTIPLE_PHOTO_COLLAGE, null, true);
            if (purchases.purchaseIfNecessary(Item.UNLOCK_SCREENSAVER, intent)) {
                monitoring.logClick(ClickEvent.START_COLLAGE);
                context.startActivity(intent);
            }
        }, null);

        // Recent photos and year slideshows open a dialog rather than building an intent here, and
        // this class logs no click for them.
        addButton(R.string.gallery_custom_button_play_recent, -1, R.drawable.ic_clock, () -> new RecentPhotosSlideshowDialog(context).show(), null);
        addButton(R.string.gallery_custom_button_play_year, -1, R.drawable.ic_event, () -> new ChooseYearSlideshowDialog(context).show(), null);

    }

}

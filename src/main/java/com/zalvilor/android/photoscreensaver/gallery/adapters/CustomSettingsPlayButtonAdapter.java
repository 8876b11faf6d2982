/*
 * Builds the row of play buttons that start the screensaver in different slideshow styles. The
 * default play button always starts at once. Every other button checks the purchase flag when it
 * is pressed and opens the purchase screen if the screensaver is not paid for. The recent-photos
 * and year buttons are added only when their dialogs report something to choose at build time, so
 * the row's contents depend on the data present when the adapter is built. All buttons share one
 * addButton helper, which uses a 0.5 icon scale.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v4.content.ContextCompat;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.gallery.dialogs.ChooseYearSlideshowDialog;
import com.zalvilor.android.photoscreensaver.gallery.dialogs.RecentPhotosSlideshowDialog;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.SlideshowStyle;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;

public class CustomSettingsPlayButtonAdapter extends ArrayObjectAdapter {

    /**
     * Smaller than the 0.9 scale used by the settings-button row.
     */
    private static final float BUTTON_ICON_SCALE = 0.5f;

    private final Context context;

    public CustomSettingsPlayButtonAdapter(final Activity context, final Presenter presenter) {
        super(presenter);
        this.context = context;

        // Loaded once here and captured by every button action; isPaidForScreensaver is only
        // called when an action runs, not while the row is built.
        final SettingsHelper settings = SettingsHelper.load(this.context);

        // The only button that starts without checking the purchase flag.
        addButton(R.string.gallery_custom_button_play_default, R.string.gallery_custom_button_play_default_description, R.drawable.ic_av_play_arrow, new Runnable() {
            @Override
            public void run() {
                PhotoScreensaverActivity.startWithRandomPhoto(CustomSettingsPlayButtonAdapter.this.context, true);
            }
        });

        // Shares its title with the next button; only the summary and icon tell the photos-only
        // mode apart from the mode that includes videos.
        addButton(R.string.gallery_custom_button_play_single_photo, R.string.gallery_custom_button_play_single_photo_no_videos, R.drawable.ic_photo, new Runnable() {
            @Override
            public void run() {
                if (settings.isPaidForScreensaver()) {
                    // The final false overrides video playback off for this run.
                    PhotoScreensaverActivity.startWithRandomPhotoWithTransitionWithVideoOverride(CustomSettingsPlayButtonAdapter.this.context, true, SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, false);
                } else {
                    BuyPurchasesActivity.startForScreensaver(CustomSettingsPlayButtonAdapter.this.context);
                }
            }
        });

        // The same as the previous button except for summary, icon and a video override of true.
        addButton(R.string.gallery_custom_button_play_single_photo, R.string.gallery_custom_button_play_single_photo_with_videos, R.drawable.ic_video, new Runnable() {
            @Override
            public void run() {
                if (settings.isPaidForScreensaver()) {
                    PhotoScreensaverActivity.startWithRandomPhotoWithTransitionWithVideoOverride(CustomSettingsPlayButtonAdapter.this.context, true, SlideshowStyle.SINGLE_PHOTO_FULLSCREEN, true);
                } else {
                    BuyPurchasesActivity.startForScreensaver(CustomSettingsPlayButtonAdapter.this.context);
                }
            }
        });

        // A summary of -1 means none, since addButton only loads ids above zero.
        addButton(R.string.gallery_custom_button_play_mosaic, -1, R.drawable.ic_grid, new Runnable() {
            @Override
            public void run() {
                if (settings.isPaidForScreensaver()) {
                    // Unlike the single-photo buttons, mosaic and collage pass no video override.
                    PhotoScreensaverActivity.startWithRandomPhotoWithTransition(CustomSettingsPlayButtonAdapter.this.context, true, SlideshowStyle.MULTIPLE_PHOTO_MOSAIC);
                } else {
                    BuyPurchasesActivity.startForScreensaver(CustomSettingsPlayButtonAdapter.this.context);
                }
            }
        });

        addButton(R.string.gallery_custom_button_play_collage, -1, R.drawable.ic_collage, new Runnable() {
            @Override
            public void run() {
                if (settings.isPaidForScreensaver()) {
                    PhotoScreensaverActivity.startWithRandomPhotoWithTransition(CustomSettingsPlayButtonAdapter.this.context, true, SlideshowStyle.MULTIPLE_PHOTO_COLLAGE);
                } else {
                    BuyPurchasesActivity.startForScreensaver(CustomSettingsPlayButtonAdapter.this.context);
                }
            }
        });

        // Add dialog to select recent dates, if there are any options.
        final RecentPhotosSlideshowDialog recentPhotos = new RecentPhotosSlideshowDialog(context);
        // Checked only once, at construction; if options show up later, the button stays absent
        // until a new adapter is built.
        if (recentPhotos.hasOptions()) {
            addButton(R.string.gallery_custom_button_play_recent, -1, R.drawable.ic_clock, new Runnable() {
                @Override
                public void run() {
                    if (settings.isPaidForScreensaver()) {
                        // The same dialog instance built above is shown on every press.
                        recentPhotos.show();
                    } else {
                        BuyPurchasesActivity.startForScreensaver(CustomSettingsPlayButtonAdapter.this.context);
                    }
                }
            });
        }

        // Add dialog to select a year, if any years are available.
        final ChooseYearSlideshowDialog years = new ChooseYearSlideshowDialog(context);
        // Like the recent-photos button, this is decided once from the years available at
        // construction time.
        if (years.hasAvailableYears()) {
            addButton(R.string.gallery_custom_button_play_year, -1, R.drawable.ic_event, new Runnable() {
                @Override
                public void run() {
                    if (settings.isPaidForScreensaver()) {
                        years.show();
                    } else {
                        BuyPurchasesActivity.startForScreensaver(CustomSettingsPlayButtonAdapter.this.context);
                    }
                }
            });
        }
    }

    /**
     * Same logic as the settings-row helper: ids of zero or below become null text or image, and
     * the button is appended to the end of the row.
     */
    private CustomSetting addButton(final int title, final int summary, final @DrawableRes int icon, final Runnable action) {
        final CustomSetting customSetting = new CustomSetting(
                title > 0 ? context.getString(title) : null,
                summary > 0 ? context.getString(summary) : null,
                icon > 0 ? ContextCompat.getDrawable(context, icon) : null,
                null,
                action,
                BUTTON_ICON_SCALE,
                2
        );
        add(customSetting);
        return customSetting;
    }

}

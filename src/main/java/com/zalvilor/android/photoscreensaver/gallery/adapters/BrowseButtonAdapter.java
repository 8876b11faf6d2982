/*
 * Builds the gallery's browse row of buttons, each of which logs a click event and opens a grid
 * screen for albums, shared albums, sources, common words, letters, months or years. The
 * constructor adds the buttons in display order and then calls updateButtons. updateButtons counts
 * albums, photos, shared albums and visible accounts on a new thread, then posts the results back
 * through a Handler. The posted code writes count summaries onto buttons and inserts or removes
 * the shared-albums and by-source buttons, so the row's contents follow the latest database
 * counts.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForGallery;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.AccountsGridViewActivity;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.AlbumsGridViewActivity;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.LettersGridViewActivity;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.MonthsGridViewActivity;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.WordsGridViewActivity;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.YearsGridViewActivity;
import com.zalvilor.android.photoscreensaver.logging.ClickEvent;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.CustomSettingAdapter;

class BrowseButtonAdapter extends CustomSettingAdapter {

    private static final float BUTTON_ICON_SCALE = 0.9f;

    /**
     * Handler() binds to the Looper of the thread that constructs the adapter, so construction
     * must happen on a thread with a Looper; updateButtons relies on it to run its button changes
     * back on that thread.
     */
    private final Handler handler;
    private final Context context;
    private final Database db;
    /**
     * The optional and counted buttons are kept as fields so updateButtons can find them again by
     * identity to set summaries, reinsert them or remove them.
     */
    private final CustomSetting allAlbumsButton;
    private final CustomSetting allPhotosButton;
    private final CustomSetting sharedAlbumsButton;
    private final CustomSetting bySource;
    private final CustomSetting byWord;

    BrowseButtonAdapter(Activity context, Presenter presenter) {
        super(context, presenter, BUTTON_ICON_SCALE);
        this.context = context;
        this.db = PhotoScreensaverApplication.getDatabase(context);

        handler = new Handler();

        final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(context);
        // Because this stays null, every later use of allPhotosButton has to check for null, as
        // updateButtons does.
        allPhotosButton = null; // Hidden
        allAlbumsButton = addButton(R.string.gallery_title_all_albums, 0, R.drawable.ic_albums, () -> {
            monitoring.logClick(ClickEvent.BROWSE_ALBUMS);
            AlbumsGridViewActivity.start(context, false);
        }, null);
        sharedAlbumsButton = addButton(R.string.gallery_title_all_shared, 0, R.drawable.ic_two_people, () -> {
            monitoring.logClick(ClickEvent.BROWSE_SHARED);
            AlbumsGridViewActivity.start(context, true);
        }, null);
        bySource = addButton(R.string.gallery_title_find_by_source, 0, R.drawable.ic_cloud, () -> {
            monitoring.logClick(ClickEvent.BROWSE_SOURCES);
            AccountsGridViewActivity.start(context);
        }, null);
        byWord = addButton(R.string.gallery_title_find_by_common_words, 0, R.drawable.ic_search, () -> {
            monitoring.logClick(ClickEvent.BROWSE_COMMON_WORDS);
            WordsGridViewActivity.start(context);
        }, null);
        addButton(R.string.gallery_title_find_by_letter, 0, R.drawable.ic_az, () -> {
            monitoring.logClick(ClickEvent.BROWSE_LETTERS);
            LettersGridViewActivity.start(context);
        }, null);
        addButton(R.string.gallery_title_find_by_month, 0, R.drawable.ic_event, () -> {
            monitoring.logClick(ClickEvent.BROWSE_MONTHS);
            MonthsGridViewActivity.start(context);
        }, null);
        addButton(R.string.gallery_title_find_by_year, 0, R.drawable.ic_event_empty, () -> {
            monitoring.logClick(ClickEvent.BROWSE_YEARS);
            YearsGridViewActivity.start(context, false);
        }, null);

        updateButtons();
    }

    private static void logBrowsePhotos(Monitoring monitoring) {
        monitoring.logClick(ClickEvent.BROWSE_PHOTOS);
    }

    /**
     * Each call starts its own thread, so runs can overlap; the indexOf checks in the posted code
     * stop a button from being inserted twice.
     */
    void updateButtons() {
        new Thread(() -> {
            // Count albums, photos, shared albums and visible accounts off the UI thread
            final int numAlbums = db.albums().count(new AlbumQueryParameters()
                    .withVisibleInGallery(true)
                    .withHideEmptyAlbums()
                    .withSharedAlbumsFilter(false));
            final int numPhotos = db.photos().count(new ComplexPhotoQueryParametersForGallery()
                    .withSharedAlbumsFilter(false));
            final int numShared = db.albums().count(new AlbumQueryParameters()
                    .withVisibleInGallery(true)
                    .withHideEmptyAlbums()
                    .withSharedAlbumsFilter(true));
            // The by-source button is shown only when this is at least 2; with zero or one visible
            // account it is removed.
            final int numAccounts = db.accounts().countVisibleInGallery();

            // Update the buttons on the UI thread
            handler.post(() -> {
                // getQuantityString uses the count both to pick the plural form and as the format
                // argument, which is why it is passed twice.
                allAlbumsButton.setSummary(context.getResources().getQuantityString(R.plurals.gallery_albums, numAlbums, numAlbums));
                if (allPhotosButton != null) {
                    allPhotosButton.setSummary(context.getResources().getQuantityString(R.plurals.gallery_photos, numPhotos, numPhotos));
                }
                // With zero shared albums the button is removed, and a later run with a positive
                // count puts it back.
                if (numShared > 0) {
                    if (indexOf(sharedAlbumsButton) < 0) {
                        // The button goes directly after the all-albums button, e.g. all albums at
                        // index 0 puts shared albums at index 1, matching the constructor's order.
                        add(indexOf(allAlbumsButton) + 1, sharedAlbumsButton);
                    }
                    sharedAlbumsButton.setSummary(context.getResources().getQuantityString(R.plurals.gallery_albums, numShared, numShared));
                } else {
                    remove(sharedAlbumsButton);
                }
                if (numAccounts > 1) {
                    if (indexOf(bySource) < 0) {
                        // byWord is never removed in this class, so inserting at its index shifts
                        // it right and places bySource just before it, as in the constructor.
                        add(indexOf(byWord), bySource);
                    }
                } else {
                    remove(bySource);
                }
                // Called once, after all summary and membership changes, so the row redraws with
                // the complete new state.
                notifyChanged();
            });
        }).start();
    }

}

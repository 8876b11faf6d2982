/*
 * Shows the Leanback gallery home screen as rows of recent album cards, browse buttons and
 * settings cards. `onCreate` wires the card listeners, registers receivers for sync start and
 * finish, starts a download for the EXTERNAL provider's account and installs a
 * `GalleryRowsAdapter`. `refreshRows` refills that adapter from the database on every resume,
 * after each sync finishes and on album-change broadcasts. The sync receivers live from `onCreate`
 * to `onDestroy`, while the album receiver lives from `onStart` to `onStop`. A Play key press on
 * an album card starts a slideshow, gated behind a purchase check.
 */
package com.zalvilor.android.photoscreensaver.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zalvilor.android.photoscreensaver.PhotoScreensaverApplication;
import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForGallery;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.gallery.adapters.GalleryRowsAdapter;
import com.zalvilor.android.photoscreensaver.gallery.photogridview.ContentInAlbumGridViewActivity;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadService;
import com.zalvilor.android.photoscreensaver.photos.downloader.PhotoDownloadTask;
import com.zalvilor.android.photoscreensaver.purchases.Item;
import com.zalvilor.android.photoscreensaver.purchases.PurchaseHelper;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;
import com.zalvilor.android.photoscreensaver.search.PhotoSearchActivity;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.ui.BackgroundPhotoHandler;
import com.zalvilor.android.photoscreensaver.ui.CustomSetting;
import com.zalvilor.android.photoscreensaver.ui.presenters.CardPresenter;
import com.zalvilor.android.photoscreensaver.util.SearchUtil;
import com.zalvilor.android.photoscreensaver.util.android.DeviceUtil;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a grid of cards with albums/settings to browse through.
 */
public class GalleryBrowseFragment extends BrowseSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(GalleryBrowseFragment.class);

    /**
     * Limits the album query in `refreshRows`; the same capped list feeds both the recent-albums
     * row and the settings buttons.
     */
    private static final int MAX_ALBUMS_TO_SHOW_ON_ALL_ALBUMS_ROW = 6;

    /**
     * Captured in `onCreate` and used by every later callback, the receivers included.
     */
    private Activity activity;
    private BroadcastReceiver albumsUpdatedReceiver;
    private BackgroundPhotoHandler backgroundPhoto;
    private ProgressBar progressBar;

    private Database db;
    private SourceCacher cacher;
    private PurchaseHelper purchases;

    private GalleryRowsAdapter galleryRowsAdapter;

    private final BroadcastReceiver downloadingStartedHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // `progressBar` is only assigned in `onActivityCreated`, after `onCreate` has
            // registered this receiver, so a broadcast can arrive while it is still null.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }
    };

    private final BroadcastReceiver downloadingEndedHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);

            // Reloads the rows so albums fetched by the finished sync appear.
            refreshRows();
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `checkNotNull` turns a missing root view into an immediate exception; the progress bar
        // is then looked up inside that root view only.
        progressBar = (ProgressBar) ((View) Preconditions.checkNotNull(activity.findViewById(R.id.gallery_root_view))).findViewById(R.id.gallery_progress_bar);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Taken before `super.onCreate` so the field is set before any of the setup that follows.
        activity = requireActivity();
        super.onCreate(savedInstanceState);
        db = PhotoScreensaverApplication.getDatabase(activity);
        cacher = SourceCacher.cacher(activity, db);

        final SettingsHelper settings = PhotoScreensaverApplication.getSettings(activity);
        final Monitoring monitoring = PhotoScreensaverApplication.getMonitoring(activity);
        backgroundPhoto = new BackgroundPhotoHandler(activity, db, settings, monitoring);
        purchases = PhotoScreensaverApplication.getPurchases(activity);

        final View.OnKeyListener keyListener = (v, keyCode, event) -> {
            // Only ACTION_DOWN is acted on, so one press triggers one action rather than one on
            // down and another on up.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
                return false;

            return onKeyPressed(v, keyCode);
        };
        // Album cards open their photo grid, `CustomSetting` cards run their own action, and any
        // other item is ignored.
        final OnItemViewClickedListener itemClickListener = (viewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Album) {
                final Album album = (Album) item;
                // Open the album
                ContentInAlbumGridViewActivity.start(activity, album.getId());
            } else if (item instanceof CustomSetting) {
                ((CustomSetting) item).performAction();
            }
        };
        // Cards tagged with an album id are hidden from both the gallery and the screensaver. The
        // ALBUMS_CHANGED broadcast then reaches `albumsUpdatedReceiver`, which refreshes the rows
        // while the fragment is started. The click is consumed even when no album with that id is
        // found. Untagged cards fall back to a `Runnable` stored under `secondary_action`.
        final View.OnLongClickListener longClickListener = view -> {
            final String albumId = (String) view.getTag(R.id.album_id);
            if (albumId != null) {
                // Hide card
                db.albums().findById(albumId).ifPresent(album -> {
                    album.setVisibleInGallery(false);
                    album.setVisibleInScreensaver(false);
                    db.albums().updateVisibility(album);
                    Toast.makeText(activity, activity.getString(R.string.gallery_toast_album_hidden, album.getTitle()), Toast.LENGTH_LONG).show();
                    activity.sendBroadcast(new Intent(PhotoDownloadTask.ACTION_ALBUMS_CHANGED));
                });
                return true;
            }
            final Runnable secondaryAction = (Runnable) view.getTag(R.id.secondary_action);
            if (secondaryAction != null) {
                secondaryAction.run();
                return true;
            }
            return false;
        };
        // Selecting an album card swaps the screen background to a photo from that album.
        final OnItemViewSelectedListener selectListener = (viewHolder, item, rowViewHolder, row) -> {
            if (item instanceof Album) {
                backgroundPhoto.setPhotoFromAlbum((Album) item);
            }
        };

        setHeadersState(HEADERS_DISABLED);

        // Main-fragment scaling is enabled only on devices that are not touch-driven.
        enableMainFragmentScaling(!DeviceUtil.isTouch(activity));

        // Row background tasks
        activity.registerReceiver(downloadingStartedHandler, new IntentFilter(PhotoDownloadService.ACTION_SYNC_STARTED));
        activity.registerReceiver(downloadingEndedHandler, new IntentFilter(PhotoDownloadService.ACTION_SYNC_FINISHED));
        // Created here but registered only in `onStart`, so album broadcasts are ignored while the
        // fragment is stopped.
        albumsUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                LOG.info("Received broadcast of albums added/changed/deleted.");
                refreshRows();
            }
        };

        // Search
        if (SearchUtil.isSupportSearch(activity)) {
            setOnSearchClickedListener(view -> PhotoSearchActivity.start(activity));
        }

        // Card interactions
        setOnItemViewSelectedListener(selectListener);
        setOnItemViewClickedListener(itemClickListener);

        // Starts a download run for the account of the EXTERNAL provider each time the fragment is
        // created.
        PhotoDownloadService.start(activity, false, db.accounts().get(PhotoProviderType.EXTERNAL), false);

        // The album and settings presenters differ only in card size and share the same key and
        // long-click handlers.
        final CardPresenter presenter = CardPresenter.builder(CardPresenter.RECENT_ALBUMS_CARD_SIZE)
                .keyListener(keyListener)
                .longClickListener(longClickListener)
                .build(activity, db, settings, monitoring);

        final CardPresenter settingsPresenter = CardPresenter.builder(CardPresenter.SETTINGS_CARD_SIZE)
                .keyListener(keyListener)
                .longClickListener(longClickListener)
                .build(activity, db, settings, monitoring);

        galleryRowsAdapter = new GalleryRowsAdapter(activity, presenter, settingsPresenter);

        setAdapter(galleryRowsAdapter);
    }

    @Override
    public void onDestroy() {
        // Unregisters exactly the two receivers registered in `onCreate`; unregistering a receiver
        // that is not registered would throw.
        activity.unregisterReceiver(downloadingStartedHandler);
        activity.unregisterReceiver(downloadingEndedHandler);
        super.onDestroy();
        backgroundPhoto.release();
    }

    @Override
    public void onResume() {
        // Reloads the rows on every resume so changes made on other screens show up, then
        // refreshes the purchase state.
        refreshRows();
        purchases.refresh();
        super.onResume();
    }

    @Override
    public void onStart() {
        // One receiver is registered under three filters, and the single `unregisterReceiver` in
        // `onStop` removes all three.
        activity.registerReceiver(albumsUpdatedReceiver, new IntentFilter(PhotoDownloadTask.ACTION_ALBUMS_ADDED));
        activity.registerReceiver(albumsUpdatedReceiver, new IntentFilter(PhotoDownloadTask.ACTION_ALBUMS_CHANGED));
        activity.registerReceiver(albumsUpdatedReceiver, new IntentFilter(PhotoDownloadTask.ACTION_ALBUMS_DELETED));
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(albumsUpdatedReceiver);
    }

    /**
     * Returns true only for a Play key on a view tagged with a non-empty album id. Anything else
     * returns false so default key handling continues.
     */
    private boolean onKeyPressed(final View view, final int keyCode) {
        if (KeyCodeUtil.isPlay(keyCode)) {
            final String albumId = (String) view.getTag(R.id.album_id);
            if (!Strings.isNullOrEmpty(albumId)) {
                playAlbumSlideshow(albumId);
                return true;
            }
        }
        return false;
    }

    private void playAlbumSlideshow(final String albumId) {
        // Builds a gallery photo query for the one album, including photos from its child albums.
        final ComplexPhotoQueryParameters params = new ComplexPhotoQueryParametersForGallery()
                .withAlbumIds(albumId)
                .withIncludeChildAlbumPhotos(true);

        final Intent screensaver = PhotoScreensaverActivity.createIntent(activity, params, null, null, true);

        // Don't show the gallery / screensaver unless purchased
        if (purchases.purchaseIfNecessary(Item.UNLOCK_GALLERY, screensaver)) {
            startActivity(screensaver);
        }
    }

    /**
     * Fetches at most six albums, newest published first, skipping empty, photoless and
     * gallery-hidden ones, and passes them through the cacher before updating the rows. The
     * settings row then gets the single most important report across all accounts. For example,
     * one account with an ERROR and another with a SUCCESS yields the ERROR; with no reports it
     * gets null.
     */
    private void refreshRows() {
        LOG.debug("Refreshing all gallery rows");

        final List<Album> allAlbums = cacher.cache(db.albums().getAlbums(new AlbumQueryParameters()
                .withSort(Album.AlbumSortMode.PUBLISHED_DESC)
                .withHideEmptyAlbums()
                .withHidePhotolessAlbums()
                .withVisibleInGallery(true)
                .withLimit(MAX_ALBUMS_TO_SHOW_ON_ALL_ALBUMS_ROW)));
        galleryRowsAdapter.updateRecentAlbums(allAlbums);
        galleryRowsAdapter.updateBrowseButtons();

        final Report mostImportantReport = Report.getMostImportant(db.reports().all()).orElse(null);
        galleryRowsAdapter.updateSettingsButtons(allAlbums, mostImportantReport);
    }
}

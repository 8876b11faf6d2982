/*
 * Shows the child albums and the photos of one album, which is chosen by the "album" extra.
 * onCreate resolves the album and its account from db before the base class runs, because the base
 * class's adapter update calls getAlbums and getPhotos, which read both fields. When both resolve,
 * the album is removed from recommendations and the result is preset to RESULT_OK with the album
 * id. The parent grid then reselects this album on return. Otherwise a toast is shown and the
 * screen closes back to the gallery.
 */
package com.zalvilor.android.photoscreensaver.ui.models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.gallery.GalleryBrowseFragment;
import com.zalvilor.android.photoscreensaver.recommendations.RecommendationManager;
import com.google.common.base.Strings;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a grid with the photos and albums from an album.
 */
public class PhotoGridViewWithParentAlbumActivity extends PhotoGridViewActivity {
    private static final Logger LOG = LoggerFactory.getLogger(PhotoGridViewWithParentAlbumActivity.class);

    private Album album;
    private Account<?> account;

    /**
     * Context overloads cast to Activity and pass -1, so they start without a result; they need an
     * Activity context.
     */
    public static void start(final Context context, final String albumId) {
        start((Activity) context, albumId, -1);
    }

    public static void start(final Activity activity, final String albumId, final int requestId) {
        start(activity, albumId, null, requestId);
    }

    public static void start(final Context context, final String albumId, final String photoId) {
        start((Activity) context, albumId, photoId, -1);
    }

    public static void start(final Activity activity, final String albumId, final String photoId, final int requestId) {
        final Intent intent = new Intent(activity, PhotoGridViewWithParentAlbumActivity.class);
        intent.putExtra("album", albumId);
        intent.putExtra("photo", photoId);

        // Only a positive request id uses startActivityForResult, so -1 or 0 gives a plain start.
        if (requestId > 0) {
            activity.startActivityForResult(intent, requestId);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        final Bundle extras = getIntent().getExtras();
        final String albumId = extras == null ? null : extras.getString("album");

        this.album = Strings.isNullOrEmpty(albumId) ? null : db.albums().findById(albumId).orNull();
        // The account is looked up only when the album exists; its provider decides below whether
        // sub-albums are listed.
        this.account = (this.album != null) ? db.accounts().get(album.getAccountId()).orNull() : null;

        if ((album != null) && (account != null)) {
            final RecommendationManager recommendationManager = RecommendationManager.create(this);
            recommendationManager.remove(album);
            recommendationManager.stop();

            // Set before showing the grid so that any normal exit returns this album id to a
            // caller that started the screen for a result.
            final Intent intent = new Intent();
            intent.putExtra("album", albumId);
            setResult(RESULT_OK, intent);

            super.onCreate(savedInstanceState);

            return;
        } else {
            Toast.makeText(getApplicationContext(), R.string.gallery_failed_finding_album, Toast.LENGTH_LONG).show();
        }

        LOG.warn("Failed to find album {}, directing back to the gallery.", albumId);
        super.onCreate(savedInstanceState);
        close();
    }

    @Override
    protected void onPlaySlideshowButtonPressed() {
        // The album button always shuffles the whole album from its start, then goes through the
        // paid check in playAlbumSlideshow.
        playAlbumSlideshow(album.getId(), null, true, REQUEST_CODE_VIEW_PHOTO);
    }

    @Override
    protected Cursor getAlbums() {
        // Providers without album hierarchy get an empty cursor, so the grid shows only photos.
        if (account.getProvider().isSupportsAlbumHierarchy()) {
            return db.albums().browseInAlbum(album.getId(), Album.SortMode.PUBLISHED_DESC);
        }
        return DatabaseUtil.emptyCursor();
    }

    @Override
    protected Cursor getPhotos() {
        return db.photos().browseInAlbum(album.getId(), album.getSortMode(), GalleryBrowseFragment.SUPPORTED_TYPES);
    }

    @Override
    protected boolean shouldShowSlideshowButton(final Cursor albums, final Cursor photos) {
        // The button appears only when the album has two or more photos.
        return photos.getCount() > 1;
    }

    @Override
    protected Drawable getThumbnailForSlideshowButton() throws IOException {
        // The presenter fills in the album's own thumbnail; if there is none, the result is null
        // and the card has no image.
        return getPresenter().loadThumbnail(album.getThumbnail()).orNull();
    }

    @Override
    public void setTitle() {
        setTitle(album.getTitle());
    }

    @Override
    protected boolean shouldUseSmallCardSize() {
        // Small cards, so the slideshow card takes span 1.
        return true;
    }

}

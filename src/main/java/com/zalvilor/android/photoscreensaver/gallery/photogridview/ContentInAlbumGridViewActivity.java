/*
 * Shows the contents of one album: its visible, non-empty child albums and its own photos, loaded
 * by the album id from the launching intent. onCreate finds the album in the database before
 * handing off to the base class, and every query builder and setting below reads that album field.
 * A sort is offered only when exactly one kind of content is present, so the sort getters and
 * onSortChanged all branch on the current photo and album counts. The screensaver toggle writes
 * the album's flag straight back to the database.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForGallery;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentInAlbumGridViewActivity extends AbstractPhotoGridViewActivity {

    private static final Logger LOG = LoggerFactory.getLogger(ContentInAlbumGridViewActivity.class);

    private Album album;

    /**
     * True only for an album with no direct photos. For example, 0 photos and 3 child albums gives
     * true, while 2 photos and 3 albums makes both this and isOnlyPhotosShowing false.
     */
    private boolean isOnlyAlbumsShowing() {
        return photos.getCount() == 0 && albums.getCount() > 0;
    }

    private boolean isOnlyPhotosShowing() {
        return photos.getCount() > 0 && albums.getCount() == 0;
    }

    /** Starts the activity with an album ID. **/
    public static void start(final Context context, final String albumId) {
        start(context, albumId, null);
    }

    /** Starts the activity with an album ID and a result photo. **/
    public static void start(final Context context, final String albumId, final String resultPhotoId) {
        final Intent intent = new Intent(context, ContentInAlbumGridViewActivity.class);
        intent.putExtra("album_id", albumId);
        // The result photo id is null when the two-argument overload is used; onCreate here reads
        // only album_id.
        intent.putExtra("result_photo_id",resultPhotoId);
        context.startActivity(intent);
    }

    @Override
    protected QueryParameters getAlbums() {
        return new AlbumQueryParameters(Album.AlbumSortMode.PUBLISHED_DESC)
                .withParentAlbumId(album.getId())
                .withHideEmptyAlbums()
                .withVisibleInGallery(true);
    }

    @Override
    public boolean getIsShownInScreensaver() {
        return album.isVisibleInScreensaver();
    }

    @Override
    protected Photo.PhotoSortMode[] getPhotoSortModes() {
        // If this album doesn't use a custom sort field, then don't allow the user to select it.
        final boolean canSortCustom = album.getProvider().getDefaultPhotoSortMode()
                .isUsesCustomSortField();
        // If the provider's default mode has no custom sort field, every mode that needs one is
        // dropped and the rest keep their base-class order; otherwise all modes pass.
        return Arrays.stream(super.getPhotoSortModes())
                .filter(m -> !m.isUsesCustomSortField() || canSortCustom)
                .toArray(Photo.PhotoSortMode[]::new);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        // Holds only photos stored directly in this album, in the album's own sort order; child
        // albums appear as album cards instead.
        return new ComplexPhotoQueryParametersForGallery(album.getSortMode())
                .withAlbumIds(album.getId())
                .withIncludeChildAlbumPhotos(false);
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // Unlike getPhotos, the screensaver also plays photos from child albums.
        return (ComplexPhotoQueryParametersForScreensaverInGallery)
                new ComplexPhotoQueryParametersForScreensaverInGallery()
                        .withAlbumIds(album.getId())
                        .withIncludeChildAlbumPhotos(true);
    }

    @Override
    public SortMode getSortMode() {
        if (isOnlyPhotosShowing()) return photoQueryParams.getSort();
        if (isOnlyAlbumsShowing()) return albumQueryParams.getSort();
        // Mixed or empty content has no single sort to report.
        return null;
    }

    @Override
    public SortMode[] getSortModes() {
        if (isOnlyPhotosShowing()) return getPhotoSortModes();
        if (isOnlyAlbumsShowing()) return getAlbumSortModes();
        return new SortMode[0];
    }

    @Override
    public boolean isShowIncludeInScreensaverButton() {
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        // Throws NullPointerException if the intent carries no extras; a missing album_id becomes
        // an empty string before the lookup.
        final Bundle extras = Preconditions.checkNotNull(getIntent().getExtras());
        final String albumId = Strings.nullToEmpty(extras.getString("album_id"));
        album = db.albums().findById(albumId).orElse(null);
        // When the album is not found, the method returns without calling super.onCreate. album
        // must be set before any override here runs, since each one dereferences it.
        if (album == null) {
            handleMissingTarget(R.string.gallery_failed_finding_album, albumId);
            return;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetResult() {
        setResult(null, album, null, null, null);
    }

    @Override
    public void onSortChanged(final SortMode sort) {
        // When both kinds of content are shown, or neither, the change is ignored and nothing is
        // saved.
        if (isOnlyPhotosShowing()) {
            photoQueryParams.withSort(sort);
            savedSorts.put("sidebar_photo_sort", sort);
            updateData();
        } else if (isOnlyAlbumsShowing()) {
            albumQueryParams.withSort(sort);
            savedSorts.put("sidebar_album_sort", sort);
            updateData();
        }
    }

    @Override
    public void setIsShownInScreensaver(final boolean isShownInScreensaver) {
        // The change is saved to the database at once, not deferred to onSetResult.
        album.setVisibleInScreensaver(isShownInScreensaver);
        db.albums().save(album);
    }

    @Override
    public void setTitle() {
        setTitle(album.getTitle());
    }

}

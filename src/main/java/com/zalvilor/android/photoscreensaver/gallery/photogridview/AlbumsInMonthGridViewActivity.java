/*
 * Lists non-shared, non-empty, gallery-visible albums that were published in the month given to
 * start, newest first by default. The month integer is read in onCreate and used for the title,
 * the album query and the screensaver query, so the screensaver plays the same month. It is also
 * returned as part of the result. A sidebar sort change updates the base class's album query, is
 * saved under "sidebar_album_sort", and triggers a reload.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.group.MonthGroup;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class AlbumsInMonthGridViewActivity extends AbstractPhotoGridViewActivity {

    /**
     * Started for a result with request code 123, so the month this screen reports comes back to
     * the caller.
     */
    public static void start(final Activity fromActivity, final int month) {
        final Intent intent = new Intent(fromActivity, AlbumsInMonthGridViewActivity.class);
        intent.putExtra("month", month);
        fromActivity.startActivityForResult(intent, 123);
    }

    private int month;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        maybeInit();
        // checkNotNull throws when there are no extras; if only the key is absent, getInt returns
        // 0.
        month = Preconditions.checkNotNull(getIntent().getExtras()).getInt("month");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
        // MonthGroup.formatMonth turns the stored month integer into the title text.
        setTitle(MonthGroup.formatMonth(month));
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    protected QueryParameters getAlbums() {
        return new AlbumQueryParameters(Album.AlbumSortMode.PUBLISHED_DESC)
                .withPublishedMonth(month)
                .withHideEmptyAlbums()
                .withSharedAlbumsFilter(false)
                .withVisibleInGallery(true);
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // The month filter and the shared filter are the same as in getAlbums, so the screensaver
        // plays only this month's non-shared albums.
        return (ComplexPhotoQueryParametersForScreensaverInGallery) new ComplexPhotoQueryParametersForScreensaverInGallery()
                .withSharedAlbumsFilter(false)
                .withMonthFilter(month);
    }

    @Override
    public SortMode[] getSortModes() {
        return getAlbumSortModes();
    }

    @Override
    public SortMode getSortMode() {
        return albumQueryParams.getSort();
    }

    @Override
    public void onSortChanged(final SortMode sortMode) {
        albumQueryParams.withSort(sortMode);
        savedSorts.put("sidebar_album_sort", sortMode);
        updateData();
    }

    @Override
    protected void onSetResult() {
        // The month goes in the fifth result position; the other four values are null.
        setResult(null, null, null, null, month);
    }
}

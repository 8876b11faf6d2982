/*
 * Lists month groups built from albums, without shared albums, oldest first by default, and lets
 * the user re-sort them. The month groups are the only content; the album and photo queries are
 * null. Sort reads and changes go to the extra-content query. Each change is saved under the
 * extra-content key and followed by a data refresh.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.PeriodGroupSortMode;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;

public class MonthsGridViewActivity extends AbstractPhotoGridViewActivity {

    public static void start(final Activity context) {
        final Intent intent = new Intent(context, MonthsGridViewActivity.class);
        context.startActivityForResult(intent, 123);
    }

    @Override
    protected QueryParameters getAlbums() {
        return null;
    }

    @Override
    protected QueryParameters getExtraContent() {
        // Unlike the year and month-in-year screens, which start newest first, this list starts
        // with DATE_ASC.
        return AlbumReadDao.getMonthGroupQueryParameters()
                .withSharedAlbumsFilter(false)
                .withSort(PeriodGroupSortMode.DATE_ASC);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // Only shared albums are excluded; no date filter applies to playback.
        return (ComplexPhotoQueryParametersForScreensaverInGallery)
                new ComplexPhotoQueryParametersForScreensaverInGallery()
                        .withSharedAlbumsFilter(false);
    }

    @Override
    public SortMode getSortMode() {
        return extraContentQueryParams.getSort();
    }

    @Override
    public SortMode[] getSortModes() {
        return getExtraContentSortModes();
    }

    @Override
    protected void onSetResult() {
        setResult(null, null, null, null, null);
    }

    @Override
    public void onSortChanged(final SortMode sort) {
        extraContentQueryParams.withSort(sort);
        // This is the same key the year and month-in-year screens use, so a sort picked on one is
        // stored where the others store theirs.
        savedSorts.put("sidebar_extra_sort", sort);
        updateData();
    }

    @Override
    public void setTitle() {
        setTitle(R.string.gallery_title_find_by_month);
    }
}

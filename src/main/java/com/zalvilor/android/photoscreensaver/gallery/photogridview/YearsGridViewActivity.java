/*
 * Lists year groups built from photos or from albums, chosen by the display_photos extra, newest
 * year first by default and without shared albums. onCreate reads the flag before super.onCreate
 * because getExtraContent depends on it. The year groups are the only content, so sort reads and
 * changes go to the extra-content query. Each change is saved under the extra-content key and
 * followed by a refresh. Playing the screensaver ignores the flag and applies only the
 * shared-albums filter.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.PeriodGroupSortMode;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class YearsGridViewActivity extends AbstractPhotoGridViewActivity {

    private boolean displayPhotos;

    public static void start(final Activity activity, final boolean displayPhotos) {
        final Intent intent = new Intent(activity, YearsGridViewActivity.class);
        intent.putExtra("display_photos", displayPhotos);
        activity.startActivityForResult(intent, 123);
    }

    @Override
    protected QueryParameters getAlbums() {
        return null;
    }

    @Override
    protected QueryParameters getExtraContent() {
        // Both branches share the sort and shared-albums filter; only the DAO that builds the
        // groups differs.
        return displayPhotos
                ? PhotoReadDao.getYearGroupQueryParameters().withSort(PeriodGroupSortMode.DATE_DESC).withSharedAlbumsFilter(false)
                : AlbumReadDao.getYearGroupQueryParameters().withSort(PeriodGroupSortMode.DATE_DESC).withSharedAlbumsFilter(false);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // There is no year filter, since no year is selected on this screen.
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
    protected void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        // Get Activity Extras
        final Bundle extras = Preconditions.checkNotNull(getIntent().getExtras());
        // An absent flag means album groups.
        displayPhotos = extras.getBoolean("display_photos", false);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onSetResult() {
        // No album, year or month is selected here, so every result slot is null.
        setResult(null, null, null, null, null);
    }

    @Override
    public void onSortChanged(final SortMode sort) {
        extraContentQueryParams.withSort(sort);
        // Uses the same extra-content key as the month screens.
        savedSorts.put("sidebar_extra_sort", sort);
        updateData();
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.gallery_title_find_by_year));
    }

}

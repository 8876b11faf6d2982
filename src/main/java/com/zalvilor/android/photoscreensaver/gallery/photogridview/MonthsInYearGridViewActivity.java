/*
 * Lists the month groups within one year, built from photos or from albums according to the
 * display_photos extra. onCreate reads the flag and the year before super.onCreate, because
 * getExtraContent, the screensaver query and the title all use them. The groups are the only
 * content, newest month first by default, and sorting acts on that one query. onSetResult reports
 * the year and leaves the month empty.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.group.PeriodGroupSortMode;
import com.zalvilor.android.photoscreensaver.db.dao.photo.PhotoReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class MonthsInYearGridViewActivity extends AbstractPhotoGridViewActivity {

    // Activity Extras
    private int year;
    private boolean displayPhotos;

    public static void start(final Activity activity, final boolean displayPhotos, final int year) {
        final Intent intent = new Intent(activity, MonthsInYearGridViewActivity.class);
        intent.putExtra("display_photos", displayPhotos);
        intent.putExtra("year", year);
        activity.startActivityForResult(intent, 123);
    }

    @Override
    protected QueryParameters getAlbums() {
        return null;
    }

    @Override
    protected QueryParameters getExtraContent() {
        // Photo and album groups share the same sort and shared-albums filter; only the DAO that
        // builds them differs.
        return displayPhotos
                ? PhotoReadDao.getMonthGroupQueryParameters(year).withSort(PeriodGroupSortMode.DATE_DESC).withSharedAlbumsFilter(false)
                : AlbumReadDao.getMonthGroupQueryParameters(year).withSort(PeriodGroupSortMode.DATE_DESC).withSharedAlbumsFilter(false);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // Playback is limited to the year and, unlike the grid, does not depend on display_photos.
        return (ComplexPhotoQueryParametersForScreensaverInGallery)
                new ComplexPhotoQueryParametersForScreensaverInGallery()
                        .withSharedAlbumsFilter(false)
                .withYearFilter(year);
    }

    @Override
    public SortMode getSortMode() { return extraContentQueryParams.getSort(); }

    @Override
    public SortMode[] getSortModes() {
        return getExtraContentSortModes();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        // Get Activity Extras
        final Bundle extras = Preconditions.checkNotNull(getIntent().getExtras());
        displayPhotos = extras.getBoolean("display_photos", false);
        // A missing year reads as 0.
        year = extras.getInt("year");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetResult() {
        // Only the year slot is set; the month slot is null.
        setResult(null, null, null, year, null);
    }

    @Override
    public void onSortChanged(final SortMode sort) {
        extraContentQueryParams.withSort(sort);
        // Stored under the same extra-content key as the other period screens.
        savedSorts.put("sidebar_extra_sort", sort);
        updateData();
    }

    @Override
    public void setTitle() {
        // The title is just the year number.
        setTitle(String.valueOf(year));
    }
}

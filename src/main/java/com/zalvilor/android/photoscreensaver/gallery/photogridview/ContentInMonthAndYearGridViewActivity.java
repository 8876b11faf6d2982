/*
 * Lists what was published in one month of one year, as either photos or albums, chosen by the
 * display_photos extra that onCreate reads. Exactly one of getAlbums and getPhotos returns a
 * query, and the sort getters and onSortChanged follow the same flag, so they act on the query in
 * use. The month, year and flag are read before super.onCreate, since the query builders depend on
 * them. Playing the screensaver covers the month no matter which mode is shown.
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
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForGallery;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class ContentInMonthAndYearGridViewActivity extends AbstractPhotoGridViewActivity {

    // Activity Extras
    private int month, year;
    private boolean displayPhotos;

    /** Starts the activity **/
    public static void start(final Activity context, final int month, final int year, final boolean displayPhotos) {
        final Intent intent = new Intent(context, ContentInMonthAndYearGridViewActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("year", year);
        intent.putExtra("display_photos", displayPhotos);
        context.startActivityForResult(intent, 123);
    }

    @Override
    protected QueryParameters getAlbums() {
        // Null when showing photos. Otherwise it selects non-empty, gallery-visible, non-shared
        // albums published in the month, newest first by default.
        return displayPhotos ? null : new AlbumQueryParameters(Album.AlbumSortMode.PUBLISHED_DESC)
                .withPublishedMonth(month)
                .withPublishedYear(year)
                .withSharedAlbumsFilter(false)
                .withHideEmptyAlbums()
                .withVisibleInGallery(true);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        // Photos for the month, newest first, with duplicates filtered out; null in album mode.
        return displayPhotos ? new ComplexPhotoQueryParametersForGallery(Photo.PhotoSortMode.TIMESTAMP_DESC)
                .withMonthFilter(month)
                .withYearFilter(year)
                .withSharedAlbumsFilter(false)
                .withEarliestAllowedTime(1L)
                .withFilterDuplicates(true) : null;
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // There is no display_photos check here: the screensaver filters only by month, year and
        // shared albums.
        return (ComplexPhotoQueryParametersForScreensaverInGallery)
                new ComplexPhotoQueryParametersForScreensaverInGallery().withMonthFilter(month)
                .withYearFilter(year)
                .withSharedAlbumsFilter(false);
    }

    @Override
    public SortMode getSortMode() {
        return displayPhotos ? photoQueryParams.getSort() : albumQueryParams.getSort();
    }

    @Override
    public SortMode[] getSortModes() {
        return displayPhotos ? getPhotoSortModes() : getAlbumSortModes();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        // Get Activity Extras
        final Bundle extras = Preconditions.checkNotNull(getIntent().getExtras());
        // Album mode is used when the flag is absent, and month and year read as 0 when missing.
        displayPhotos = extras.getBoolean("display_photos", false);
        month = extras.getInt("month");
        year = extras.getInt("year");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSetResult() {
        // Year and month fill the last two result slots in that order, the reverse of the start
        // arguments.
        setResult(null, null, null, year, month);
    }

    @Override
    public void onSortChanged(final SortMode sort) {
        if (displayPhotos) {
            photoQueryParams.withSort(sort);
            // Photo and album sorts are saved under separate keys, so a change in one mode does
            // not overwrite the other.
            savedSorts.put("sidebar_photo_sort", sort);
        } else {
            albumQueryParams.withSort(sort);
            savedSorts.put("sidebar_album_sort", sort);
        }
        updateData();
    }

    @Override
    public void setTitle() {
        // The title shows only the month, not the year.
        setTitle(MonthGroup.formatMonth(month));
    }
}

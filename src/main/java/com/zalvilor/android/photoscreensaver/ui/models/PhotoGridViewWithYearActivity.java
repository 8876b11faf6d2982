/*
 * Shows the albums published in one year, given by the "year" extra, with a button that plays a
 * slideshow of that year. The year is read from the extras before super.onCreate, because the base
 * class's adapter update calls getAlbums, which queries by year. The photo cursor is always empty,
 * so the grid lists only albums. The slideshow path makes its own paid check with the year-based
 * screensaver and purchase entry points.
 */
package com.zalvilor.android.photoscreensaver.ui.models;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.purchases.ui.BuyPurchasesActivity;
import com.zalvilor.android.photoscreensaver.screensaver.PhotoScreensaverActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a grid with the albums from a year.
 */
public class PhotoGridViewWithYearActivity extends PhotoGridViewActivity {
    private static final Logger LOG = LoggerFactory.getLogger(PhotoGridViewWithYearActivity.class);

    private int year;

    public static void start(final Context context, final int year) {
        final Intent intent = new Intent(context, PhotoGridViewWithYearActivity.class);
        intent.putExtra("year", year);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        // containsKey is checked because getInt returns 0 for a missing key, which would otherwise
        // show year 0.
        if ((extras != null) && extras.containsKey("year")) {
            this.year = extras.getInt("year");
            super.onCreate(savedInstanceState);
            return;
        }

        LOG.warn("Year not provided, directing back to the gallery.");
        super.onCreate(savedInstanceState);
        close();
    }

    @Override
    protected void onPlaySlideshowButtonPressed() {
        // Makes the same paid check as playAlbumSlideshow, but starts a shuffled slideshow by year
        // rather than by album.
        if (settings.isPaidForGallery()) {
            PhotoScreensaverActivity.startWithYear(this, year, true, REQUEST_CODE_VIEW_PHOTO);
        } else {
            BuyPurchasesActivity.startForGallerySlideshowYear(this, year);
        }
    }

    @Override
    protected Cursor getAlbums() {
        return db.albums().browseByYear(year, Album.SortMode.PUBLISHED_DESC);
    }

    @Override
    protected Cursor getPhotos() {
        return DatabaseUtil.emptyCursor();
    }

    @Override
    protected boolean shouldShowSlideshowButton(final Cursor albums, final Cursor photos) {
        // Since getPhotos is empty, the button shows only when the year has two or more albums.
        return (albums.getCount() > 1) || (photos.getCount() > 1);
    }

    @Override
    public void setTitle() {
        setTitle(String.valueOf(year));
    }

    @Override
    protected Drawable getThumbnailForSlideshowButton() {
        // A fixed drawable, so no I/O and the base class's failure path is never taken.
        return getDrawable(R.drawable.ic_event_small);
    }

    @Override
    protected boolean shouldUseSmallCardSize() {
        // Large cards, so the slideshow card takes span 2.
        return false;
    }

}

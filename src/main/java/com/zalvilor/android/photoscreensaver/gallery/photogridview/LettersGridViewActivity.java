/*
 * Shows the letter groups built by AlbumReadDao, without shared albums, and has no album or photo
 * grid of its own. Only getExtraContent supplies content. Sorting is turned off: both sort getters
 * return null and onSortChanged does nothing.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumReadDao;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;

public class LettersGridViewActivity extends AbstractPhotoGridViewActivity {

    public static void start(final Activity context) {
        final Intent intent = new Intent(context, LettersGridViewActivity.class);
        context.startActivityForResult(intent, 123);
    }

    @Override
    protected QueryParameters getAlbums() {
        return null;
    }

    @Override
    protected QueryParameters getExtraContent() {
        return AlbumReadDao.getLetterGroupQueryParameters().withSharedAlbumsFilter(false);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // The only filter on playback is the shared-albums one.
        return (ComplexPhotoQueryParametersForScreensaverInGallery)
                new ComplexPhotoQueryParametersForScreensaverInGallery()
                        .withSharedAlbumsFilter(false);
    }

    @Override
    public SortMode getSortMode() { return null; }

    /**
     * Returns null rather than an empty array, like getSortMode, so no sort choices are offered.
     */
    @Override
    public SortMode[] getSortModes() { return null; }

    @Override
    protected void onSetResult() {
        // Every result slot is null because no album, year or month is selected on this screen.
        setResult(null, null, null, null, null);
    }

    @Override
    public void onSortChanged(final SortMode sort) {}

    @Override
    public void setTitle() {
        setTitle(getString(R.string.gallery_title_find_by_letter));
    }

}

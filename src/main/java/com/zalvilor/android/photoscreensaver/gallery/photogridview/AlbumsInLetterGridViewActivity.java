/*
 * Lists non-shared, non-empty, gallery-visible albums whose titles start with the letter passed in
 * the intent, sorted by title in ascending order by default. The letter is read in onCreate and
 * then feeds the title, the album query and the screensaver query, so playing the screensaver
 * covers the same albums. A sidebar sort change updates the base class's album query, is saved
 * under "sidebar_album_sort", and triggers a reload.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class AlbumsInLetterGridViewActivity extends AbstractPhotoGridViewActivity {

    private String letter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        maybeInit();
        // checkNotNull throws if the intent has no extras. The letter is read before
        // super.onCreate so that the overrides have it available.
        letter = Preconditions.checkNotNull(getIntent().getExtras()).getString("letter");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
        setTitle(String.valueOf(letter));
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    protected QueryParameters getAlbums() {
        // Child albums are not hidden here, so every album with a matching title is listed,
        // whatever its place in the hierarchy.
        return new AlbumQueryParameters(Album.AlbumSortMode.TITLE_ASC)
                .withAlbumTitleStartingWith(letter)
                .withHideEmptyAlbums()
                .withSharedAlbumsFilter(false)
                .withVisibleInGallery(true);
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        return (ComplexPhotoQueryParametersForScreensaverInGallery) new ComplexPhotoQueryParametersForScreensaverInGallery()
                .withSharedAlbumsFilter(false)
                .withAlbumTitleStartingWith(letter);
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
        // There is nothing to report back, so all five result values are null.
        setResult(null, null, null, null, null);
    }
}

/*
 * Shows a fixed set of albums, identified by the album ids passed in the intent, under a title
 * that is the word passed along with them. start places both values under the two key constants,
 * and onCreate reads them back before the base class starts. The same id list then restricts both
 * the album query and the screensaver query. A sidebar sort change updates the base class's album
 * query, is saved under "sidebar_album_sort", and triggers a reload.
 */
package com.zalvilor.android.photoscreensaver.gallery.photogridview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvilor.android.photoscreensaver.db.dao.QueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.SortMode;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class AlbumsInWordGridViewActivity extends AbstractPhotoGridViewActivity {

    /**
     * start and onCreate share these keys. They are protected, so subclasses and classes in the
     * same package can build or read the same intent.
     */
    protected static final String ACTIVITY_EXTRA_ALBUM_IDS = "album_ids";
    protected static final String ACTIVITY_EXTRA_WORD = "word";

    public static void start(final Activity fromActivity, final String word, final String[] albumIds) {
        final Intent intent = new Intent(fromActivity, AlbumsInWordGridViewActivity.class);
        intent.putExtra(ACTIVITY_EXTRA_WORD, word);
        intent.putExtra(ACTIVITY_EXTRA_ALBUM_IDS, albumIds);
        // Started for a result with request code 123, so this screen's result goes back to the
        // caller.
        fromActivity.startActivityForResult(intent, 123);
    }

    private String word;
    private String[] albumIds;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        maybeInit();

        // checkNotNull throws if the intent carries no extras; if only a key is absent, getString
        // and getStringArray return null.
        final Bundle extras = Preconditions.checkNotNull(getIntent().getExtras());
        word = extras.getString(ACTIVITY_EXTRA_WORD);
        albumIds = extras.getStringArray(ACTIVITY_EXTRA_ALBUM_IDS);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
        setTitle(word);
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        return null;
    }

    @Override
    protected QueryParameters getAlbums() {
        // Only the id list and the non-shared filter apply: empty or gallery-hidden albums are not
        // filtered out, so every listed non-shared id can appear.
        return new AlbumQueryParameters(Album.AlbumSortMode.TITLE_ASC)
                .withSharedAlbumsFilter(false)
                .withAlbumIds(albumIds);
    }

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // The screensaver uses the same ids, so it plays exactly the albums this screen lists.
        return (ComplexPhotoQueryParametersForScreensaverInGallery) new ComplexPhotoQueryParametersForScreensaverInGallery()
                .withSharedAlbumsFilter(false)
                .withAlbumIds(albumIds);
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

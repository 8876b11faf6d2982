/*
 * Lists albums from all accounts, either only shared albums or only non-shared ones depending on
 * the flag passed to start. onCreate reads that flag from the intent, and the flag then drives the
 * title, the album query and the screensaver query, so all three cover the same albums. A sort
 * picked in the sidebar is written into the base class's album query, remembered under
 * "sidebar_album_sort", and then the data is reloaded.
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
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParametersForScreensaverInGallery;
import com.google.common.base.Preconditions;

public class AlbumsGridViewActivity extends AbstractPhotoGridViewActivity {

    public static void start(final Context fromContext, final boolean sharedAlbumsFilter) {
        final Intent intent = new Intent(fromContext, AlbumsGridViewActivity.class);
        intent.putExtra("shared_albums_filter", sharedAlbumsFilter);
        fromContext.startActivity(intent);
    }

    private boolean sharedAlbumsFilter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The flag is read before super.onCreate so that it is set for any override the base class
        // calls from its own onCreate.
        maybeInit();

        // checkNotNull throws if the intent has no extras at all; if only the key is absent,
        // getBoolean gives false, which selects the non-shared list.
        sharedAlbumsFilter = Preconditions.checkNotNull(getIntent().getExtras()).getBoolean("shared_albums_filter");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitle() {
        setTitle(getString(sharedAlbumsFilter ? R.string.gallery_title_all_shared : R.string.gallery_title_all_albums));
    }

    @Override
    protected ComplexPhotoQueryParameters getPhotos() {
        // This screen supplies only an album query and no photo query parameters.
        return null;
    }

    @Override
    protected QueryParameters getAlbums() {
        final AlbumQueryParameters params = new AlbumQueryParameters(Album.AlbumSortMode.PUBLISHED_DESC)
                .withSharedAlbumsFilter(sharedAlbumsFilter)
                .withHideEmptyAlbums()
                .withVisibleInGallery(true);

        // The non-shared list hides child albums so that only top-level albums appear; the shared
        // list keeps child albums.
        if (!sharedAlbumsFilter) {
            params.withHideChildren();
        }

        return params;
    }
    

    @Override
    public ComplexPhotoQueryParametersForScreensaverInGallery getPlayScreensaverQuery() {
        // The screensaver query uses the same shared-album flag, so playing from here covers the
        // albums this screen is listing.
        return (ComplexPhotoQueryParametersForScreensaverInGallery) new ComplexPhotoQueryParametersForScreensaverInGallery()
                .withSharedAlbumsFilter(sharedAlbumsFilter);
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
        // The sort is set on the existing query object before updateData, so the reload already
        // uses the new order.
        albumQueryParams.withSort(sortMode);
        savedSorts.put("sidebar_album_sort", sortMode);
        updateData();
    }

    @Override
    protected void onSetResult() {
        // This screen has no account, year or month to report back, so all five result values are
        // null.
        setResult(null, null, null, null, null);
    }

}

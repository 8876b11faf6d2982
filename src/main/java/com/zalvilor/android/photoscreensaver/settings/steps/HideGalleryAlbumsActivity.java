/*
 * Album-hiding screen for the gallery: it tests cards with isVisibleInGallery and writes the
 * choice with setVisibleInGallery, while HideAlbumsActivity handles the grid, the bulk buttons and
 * saving.
 */
package com.zalvilor.android.photoscreensaver.settings.steps;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;

public class HideGalleryAlbumsActivity extends HideAlbumsActivity {

    public HideGalleryAlbumsActivity() {
        super(R.string.pref_select_gallery_albums_view_page_title, Album::isVisibleInGallery);
    }

    /**
     * Starts this screen, limited to the given account, or to all accounts when account is null.
     */
    public static void start(final Context context, final Account<?> account) {
        HideAlbumsActivity.start(context, HideGalleryAlbumsActivity.class, account);
    }

    @Override
    protected void setAlbumVisible(final Album album, final boolean visible) {
        album.setVisibleInGallery(visible);
    }

}

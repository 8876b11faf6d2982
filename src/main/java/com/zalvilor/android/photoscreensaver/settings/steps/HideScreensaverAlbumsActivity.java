/*
 * Album-hiding screen for the screensaver: it tests cards with isVisibleInScreensaver and writes
 * the choice with setVisibleInScreensaver, while HideAlbumsActivity handles the grid, the bulk
 * buttons and saving.
 */
package com.zalvilor.android.photoscreensaver.settings.steps;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;

public class HideScreensaverAlbumsActivity extends HideAlbumsActivity {

    public HideScreensaverAlbumsActivity() {
        super(R.string.pref_select_screensaver_albums_view_page_title, Album::isVisibleInScreensaver);
    }

    /**
     * Starts this screen for one account's albums, or for every account's albums when account is
     * null.
     */
    public static void start(final Context context, final Account<?> account) {
        HideAlbumsActivity.start(context, HideScreensaverAlbumsActivity.class, account);
    }

    @Override
    protected void setAlbumVisible(final Album album, final boolean visible) {
        album.setVisibleInScreensaver(visible);
    }

}

/*
 * Row adapter that maps cursor rows into albums with AlbumDao.toAlbum(), shows them through the
 * given presenter, and also holds the given starting items.
 */
package com.zalvilor.android.photoscreensaver.gallery.adapters;

import android.support.v17.leanback.widget.Presenter;

import com.zalvilor.android.photoscreensaver.db.dao.AlbumDao;
import com.zalvilor.android.photoscreensaver.ui.MergeCursorObjectAdapter;

import java.util.List;

public class AlbumCardAdapter extends MergeCursorObjectAdapter {

    public AlbumCardAdapter(final Presenter presenter, final List<?> startingItems) {
        super(presenter, AlbumDao.toAlbum(), startingItems);
    }
}

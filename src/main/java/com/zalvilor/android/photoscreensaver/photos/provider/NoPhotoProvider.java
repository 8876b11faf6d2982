package com.zalvilor.android.photoscreensaver.photos.provider;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;

import java.util.Collections;

/**
 * Stands in for an account that yields no providers (source hidden or nothing configured): it
 * finds nothing, so the account's stored albums all count as stale and are removed.
 */
public class NoPhotoProvider<T extends Account.Data> extends PhotoProvider<T> {

    public NoPhotoProvider(final Account<T> account, final Database db) {
        super(account.getProvider(), null, db, account);
    }

    @Override
    public Iterable<Album> loadAlbums() {
        return Collections.emptyList();
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album existingAlbum, final boolean force) {
        return Collections.emptyList();
    }
}

package com.zalvilor.android.photoscreensaver.photos.provider;

import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Base of every source's sync side: one instance reads the albums and photos of one account (or
 * one part of it, e.g. one user or one storage volume) for PhotoDownloadTask, which stores them.
 *
 * @param <T> the account data type of the source
 */
public abstract class PhotoProvider<T extends Account.Data> {

    /**
     * Size album thumbnails are picked and requested at.
     */
    public static final Size THUMBNAIL_SIZE = new Size(400, 300);

    protected final PhotoProviderType type;
    /**
     * The source type of the provider type; names the handler that fetches the stored sources.
     */
    protected final SourceType source;
    /**
     * Text stored in the context column of the albums and photos (e.g. user or folder name); may
     * be null.
     */
    protected final String context;
    protected final Database db;
    protected final Account<T> account;

    protected PhotoProvider(final PhotoProviderType type, final String context, final Database db, final Account<T> account) {
        this.type = type;
        this.source = type.getSource();
        this.context = context;
        this.db = db;
        this.account = account;
    }

    /**
     * Albums as the source has them now. Counts, thumbnail and updated date may be missing; the
     * stored album fills them in.
     */
    public abstract Iterable<Album> loadAlbums() throws Exception;

    /**
     * The photos of one album as the source has them now.
     *
     * @param existingAlbum the stored album, or null when the album is new
     * @param force         a full reload was asked for
     */
    public abstract Iterable<Photo> loadAlbumPhotos(Album album, Album existingAlbum, boolean force) throws Exception;

    /**
     * Stored photos of the album that the last load did not return. Providers that load only a
     * part of an album override this.
     */
    public Iterable<Photo> getRemovedAlbumPhotos(final Album album, final Album existingAlbum, final Set<Photo> loadedPhotos, final boolean force) {
        final Set<Photo> stored = db.photos().getPhotos(new PhotoQueryParameters().withAlbum(album.getId()));
        return Sets.difference(stored, loadedPhotos);
    }

    /**
     * Releases clients and connections once the sync is over. The default does nothing.
     */
    public void dispose() {
        // Noop
    }

    public Account<T> getAccount() {
        return account;
    }

    public boolean isIncludeNewAlbums() {
        return account.isIncludeNewAlbums();
    }

    public boolean isRecommendChangedAlbums() {
        return account.isRecommendChangedAlbums();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("account", account.getId())
                .add("context", context)
                .toString();
    }
}

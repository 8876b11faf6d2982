/*
 * Photo source of the AMAZON_DRIVE type bound to one account, holding the cloud drive client it
 * was built with. Album loading and photo loading both return empty immutable lists, so this
 * source yields no albums or photos to callers. The display name shown for the source comes from
 * the constructor.
 */
package com.zalvilor.android.photoscreensaver.sources.amazondrive;

import com.amazon.clouddrive.AmazonCloudDriveClient;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.amazondrive.data.AmazonDriveAccountData;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmazonDrivePhotoProvider extends PhotoProvider<AmazonDriveAccountData> {

    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final Logger LOG = LoggerFactory.getLogger(AmazonDrivePhotoProvider.class);

    /**
     * Client handed in by the factory; it comes from a cache shared by every account data
     * instance, not built per provider.
     */
    private final AmazonCloudDriveClient client;

    public AmazonDrivePhotoProvider(Database database, Account<AmazonDriveAccountData> account, String displayName, AmazonCloudDriveClient client) {
        // The base class receives the source type, label, database and account before the client
        // is stored.
        super(PhotoProviderType.AMAZON_DRIVE, displayName, database, account);
        this.client = client;
        LOG.info("Created Amazon Photos provider");
    }


    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album topLevelAlbum, final boolean isPhotosIndex) {
        // Returns the same immutable empty list whatever album or flags are passed.
        return Collections.emptyList();
    }

    @Override
    public Iterable<Album> loadAlbums() {
        return Collections.emptyList();
    }
}

/*
 * Builds the album tree and photo lists for one Dropbox account, starting from a folder path fixed
 * at construction. loadAlbums resolves the start folder and walks it depth-first, creating one
 * Album per folder together with counts of its direct subfolders and media files. loadAlbumPhotos
 * lists a single album's files lazily. Each file that has media dimensions becomes a Photo with
 * three thumbnail sources and one original source, all addressed by DropboxPhotoHandler URIs.
 * Dropbox list errors surface as unchecked exceptions during iteration, through
 * DropboxUtil.listFolderResult.
 */
package com.zalvilor.android.photoscreensaver.sources.dropbox;

import android.util.Pair;
import android.util.Size;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.VideoMetadata;
import com.dropbox.core.v2.files.Dimensions;
import com.dropbox.core.v2.files.GpsCoordinates;
import com.dropbox.core.v2.files.MediaInfo;
import com.dropbox.core.v2.files.MediaMetadata;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.dropbox.data.DropboxAccountData;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.FluentIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropboxPhotoProvider extends PhotoProvider<DropboxAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(DropboxPhotoProvider.class);

    private static final String ROOT_NAME = "Dropbox";
    private static final String ROOT_ID = "root";

    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    /**
     * Every photo gets one PHOTO-typed source per entry here, pairing the Dropbox thumbnail size
     * with its pixel size.
     */
    private static final Collection<Pair<ThumbnailSize, Size>> THUMBNAIL_SIZES = ImmutableList.of(
            Pair.create(ThumbnailSize.W128H128, new Size(128, 128)),
            Pair.create(ThumbnailSize.W640H480, new Size(640, 480)),
            Pair.create(ThumbnailSize.W1024H768, new Size(1024, 768))
    );

    private final DbxClientV2 client;
    private final String path;

    public DropboxPhotoProvider(Database database, Account<DropboxAccountData> account, String context, DbxClientV2 client, final String path) {
        super(PhotoProviderType.DROPBOX, context, database, account);
        this.client = client;
        this.path = path;
        LOG.info("Created Dropbox provider, path: {}", path);
    }

    /**
     * For a root path ("", "/" or null) no request is sent. A folder named "Dropbox" with id
     * "root" is built locally, and its lowercased path is the configured path. Any other path is
     * fetched from Dropbox. The result is null when that path names a file rather than a folder.
     */
    private FolderMetadata getRoot() throws DbxException {
        if (DropboxUtil.isRoot(path)) {
            return FolderMetadata.newBuilder(ROOT_NAME, ROOT_ID).withPathLower(path).build();
        } else {
            final Metadata metadata = client.files().getMetadataBuilder(path).withIncludeMediaInfo(true).start();
            return metadata instanceof FolderMetadata ? (FolderMetadata) metadata : null;
        }
    }

    /**
     * A file without media info, media metadata or dimensions gives absent, and loadAlbumPhotos
     * then drops it.
     */
    private Optional<Photo> loadPhoto(final Album album, final FileMetadata file) {
        final MediaInfo mediaInfo = file.getMediaInfo();
        if (mediaInfo == null) {
            LOG.trace("Skipping {}, no media info", file);
            return Optional.absent();
        }

        final MediaMetadata metadata = mediaInfo.getMetadataValue();
        if (metadata == null) {
            LOG.trace("Skipping {}, no metadata", file);
            return Optional.absent();
        }

        final Dimensions dimensions = metadata.getDimensions();
        if (dimensions == null) {
            LOG.trace("Skipping {}, no dimensions", file);
            return Optional.absent();
        }

        // Dropbox reports dimensions as longs, and they are narrowed to int here.
        final Size size = new Size((int) dimensions.getWidth(), (int) dimensions.getHeight());

        final Optional<GpsCoordinates> location = Optional.fromNullable(metadata.getLocation());
        final Optional<Date> taken = Optional.fromNullable(metadata.getTimeTaken());

        // Files whose media metadata is the VideoMetadata subtype are typed VIDEO; all others are typed
        // PHOTO.
        final Photo.Type type = metadata instanceof VideoMetadata ? Photo.Type.VIDEO : Photo.Type.PHOTO;

        // The photo id combines the album id with the type-specific file id, so one file gets a
        // separate id in each album. The capture time falls back to the file's client-modified
        // time. Latitude and longitude stay null when there is no GPS location.
        final Photo photo = new Photo(
                DatabaseUtil.composeId(album.getId(), this.type.makeId(file.getId())),
                this.type, source, file.getId(), account.getId(), context, album.getId(),
                taken.or(file.getClientModified()), file.getName(), null, null, null,
                Photo.isPortrait(size), location.isPresent() ? location.get().getLatitude() : null, location.isPresent() ? location.get().getLongitude() : null, null,
                type, size,0,
                Collections.<Integer, String>emptyMap()
        );
        // Thumbnail sources are always typed PHOTO, even for videos, because Dropbox renders them
        // as still images.
        for (final Pair<ThumbnailSize, Size> entry : THUMBNAIL_SIZES) {
            photo.addSource(new Source(entry.second, Photo.Type.PHOTO,
                    DropboxPhotoHandler.makeUri(account, file, entry.first)));
        }
        // The original source goes in last. It carries the real dimensions and the VIDEO or PHOTO
        // type.
        photo.addSource(new Source(size, type, DropboxPhotoHandler.makeUri(account, file)));
        return Optional.of(photo);
    }

    /**
     * The album id comes from the account id and the lowercased folder path, not Dropbox's folder
     * id. The path is also stored as the source id that loadAlbumPhotos lists. This method always
     * returns a present album.
     */
    private Optional<Album> makeAlbum(final FolderMetadata folder, final Album parent) {
        LOG.trace("Loading album from: {}", folder);
        final Album album = new Album(
                DatabaseUtil.composeId(account.getId(), type.makeId(folder.getPathLower())),
                parent == null ? null : parent.getId(),
                type, source, folder.getPathLower(), account.getId(), context,
                com.google.common.base.Preconditions.checkNotNull(folder.getName()), 0, 0,
                null, null, null,
                type.getDefaultPhotoSortMode(), 0,
                VISIBLE_IN_SCREENSAVER, VISIBLE_IN_GALLERY, 311, true
        );
        return Optional.of(album);
    }

    /**
     * Each folder's album is added before those of its subfolders, giving a depth-first list. For
     * example, a folder holding two subfolders, three images with media info and one text file
     * gets numAlbums 2 and numPhotos 3. Photos are counted by media info alone, so a file later
     * skipped by loadPhoto for missing dimensions is still counted here.
     */
    private Collection<Album> makeAlbums(final FolderMetadata folder, final Album parent) {
        final List<Album> albums = Lists.newLinkedList();

        final Optional<Album> album = makeAlbum(folder, parent);
        if (album.isPresent()) {
            albums.add(album.get());
        }

        int albumCount = 0, photoCount = 0;
        // Media info is requested with the listing so that the getMediaInfo check below can tell
        // media files from other files.
        final Iterable<Metadata> entries = DropboxUtil.listFolderResult(client, folder.getPathLower(), Metadata.class, true);
        for (final Metadata metadata : entries) {
            if (metadata instanceof FolderMetadata) {
                // Each subfolder is handled recursively with this album as parent, and its whole
                // subtree is added to the result.
                albums.addAll(makeAlbums((FolderMetadata) metadata, album.orNull()));
                albumCount++;
            } else if (metadata instanceof FileMetadata && ((FileMetadata) metadata).getMediaInfo() != null) {
                photoCount++;
            }
        }

        // Counts are set only after the loop, once every entry in this folder's listing has been
        // seen.
        if (album.isPresent()) {
            album.get().setNumAlbums(albumCount);
            album.get().setNumPhotos(photoCount);
        }

        return albums;
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album parent, final boolean download) {
        // Only file entries of the album's own folder are listed. Pages are fetched as the result
        // is iterated, and photos that loadPhoto rejects become null and are filtered out.
        return FluentIterable.from(DropboxUtil.listFolderResult(client, album.getSourceId(), FileMetadata.class, true))
                .transform(new Function<FileMetadata, Photo>() {
                    @Override
                    public Photo apply(FileMetadata metadata) {
                        return loadPhoto(album, metadata).orNull();
                    }
                })
                .filter(Predicates.notNull());
    }

    @Override
    public Iterable<Album> loadAlbums() throws DbxException {
        // getRoot can throw DbxException here. Listing failures inside makeAlbums come out as
        // unchecked exceptions.
        return makeAlbums(getRoot(), null);
    }
}

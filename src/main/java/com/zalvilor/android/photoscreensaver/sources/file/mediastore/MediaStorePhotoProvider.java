/*
 * Photo provider that reads the images and videos of one storage volume from Android's MediaStore.
 * The constructor queries both collections once and keeps a MediaAlbums tree built from each
 * item's folder path. loadAlbums turns every node of that tree into an Album. loadAlbumPhotos
 * finds an album's node by source id and builds Photo objects whose size, location, date and
 * optional description come from file metadata; videos also get a thumbnail in the app's
 * thumbnails folder.
 */
package com.zalvilor.android.photoscreensaver.sources.file.mediastore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.TypedCursorMapper;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.android.ContentUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.zalvilor.android.photoscreensaver.util.io.VideoUtil;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import com.zalvilor.android.photoscreensaver.util.metadata.MetadataReader;
import com.zalvilor.android.photoscreensaver.util.metadata.VideoMetadataReader;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.common.io.Closer;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaStorePhotoProvider<T extends Account.Data> extends PhotoProvider<T> {

    /**
     * Before Android Q the DATA column holds a full file path; from Q on, "relative_path" holds
     * only the folder relative to the volume. bind brings both to a folder.
     */
    private static final String COLUMN_PATH = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? MediaStore.Images.Media.DATA : "relative_path";

    private static final Logger LOG = LoggerFactory.getLogger(MediaStorePhotoProvider.class);

    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    /**
     * The Android Context is used to open video metadata; super.context, passed into Album and
     * Photo, is a separate inherited field.
     */
    private final Context context;
    private final boolean useExifDescription;

    private final ContentResolver contentResolver;
    private final MediaAlbums albums;
    private final File thumbnailDir;

    public MediaStorePhotoProvider(final String name,
                                   final Context context,
                                   final Database db,
                                   final String volumeId,
                                   final boolean useExifDescription,
                                   final Account<T> account) {
        super(PhotoProviderType.MEDIA_STORE, name, db, account);
        this.context = context;
        this.useExifDescription = useExifDescription;

        this.contentResolver = context.getContentResolver();
        thumbnailDir = new File(context.getFilesDir(), "thumbnails");
        // Construction fails with IllegalStateException unless the folder already exists or mkdir
        // creates it.
        Preconditions.checkState(thumbnailDir.isDirectory() || thumbnailDir.mkdir(), "Failed to create thumbnail directory.");

        LOG.info("Creating media store provider for volume: {} ({})", name, volumeId);

        // The whole volume is queried here, so building the provider does blocking I/O and the
        // tree reflects the MediaStore only as of this moment.
        albums = queryMedia(volumeId, name);

        LOG.info("Found {} albums with {} photos for volume: {} ({})", albums.getAlbumCount(), albums.getPhotoCount(), name, volumeId);
    }

    /**
     * Both the album id and its source id are the node id, which lets loadAlbumPhotos find the
     * node again through getSourceId. The photo and child counts cover direct contents only, not
     * the whole subtree.
     */
    private Optional<Album> makeAlbum(final MediaAlbums albums) {
        return Optional.of(new Album(
                albums.getId(),
                albums.getParentId(),
                type,
                source,
                albums.getId(),
                account.getId(),
                super.context,
                albums.getName(),
                albums.getPhotos().size(),
                albums.getChildren().size(),
                null,
                null,
                null,
                type.getDefaultPhotoSortMode(),
                0,
                VISIBLE_IN_GALLERY,
                VISIBLE_IN_SCREENSAVER,
                27633349,
                true));
    }

    private Optional<Photo> makePhoto(final Album album, final MediaItem item) {
        try (final Closer closer = Closer.create()) {
            // Photos are read through a byte source over the content URI. Videos take the URI
            // directly, and their reader is registered with the Closer so it is closed when the
            // try block ends, whether it succeeds or fails.
            final ByteSource source = ContentUtil.asByteSource(contentResolver, item.getUri());
            final MetadataReader reader = item.getType() == Photo.Type.PHOTO ? new ImageMetadataReader(source) : closer.register(new VideoMetadataReader(context, item.getUri()));

            final Optional<Size> sizeOptional = reader.getSize();
            // Items without a readable size are dropped, and nothing is logged.
            if (!sizeOptional.isPresent()) {
                return Optional.empty();
            }
            final Optional<Location> locationOptional = reader.getLocation();
            final Optional<Date> dateOptional = reader.getDateTime();

            // The id combines the album id with type.makeId of the row id; the date falls back to
            // the row's modified time (in seconds) when metadata has none.
            final Photo photo = new Photo(
                    DatabaseUtil.composeId(album.getId(), type.makeId(item.getId())),
                    type,
                    this.source,
                    item.getPath() + File.separator + item.getFilename(),
                    account.getId(),
                    super.context,
                    album.getId(),
                    dateOptional.orElseGet(() -> DateUtil.toDate(TimeUnit.SECONDS.toMillis(item.getDateModified()))),
                    item.getFilename(),
                    null,
                    useExifDescription ? reader.getDescription() : null,
                    null,
                    reader.isPortrait(),
                    locationOptional.isPresent() ? locationOptional.get().getLatitude() : null,
                    locationOptional.isPresent() ? locationOptional.get().getLongitude() : null,
                    null,
                    item.getType(),
                    sizeOptional.get(),
                    0f,
                    Collections.emptyMap());
            // The first source is always the original content URI, with the item's own type.
            photo.addSource(new Source(sizeOptional.get(), photo.getType(), item.getUri()));

            // A video's thumbnail is added as a second, PHOTO-typed source pointing at a local
            // file; when makeThumbnail yields nothing, the video keeps only its content source.
            if (reader instanceof VideoMetadataReader) {
                VideoUtil.makeThumbnail(thumbnailDir, (VideoMetadataReader) reader).ifPresent(file -> {
                    LOG.debug("Created thumbnail {} for: {}", file, photo);
                    photo.addSource(new Source(sizeOptional.get(), Photo.Type.PHOTO, Uri.fromFile(file)));
                });
            }

            return Optional.of(photo);
        } catch (Exception e) {
            LOG.warn("Failed to load photo, skipping", e);
        }

        return Optional.empty();
    }

    private MediaAlbums queryMedia(final String volumeId, final String name) {
        // The root takes the volume id as its id and the provider name as its label, so every
        // album id starts with the volume id.
        final MediaAlbums albums = new MediaAlbums(volumeId, null, name);
        // Photos are added first and then videos into the same tree, so a folder that holds both
        // becomes a single album.
        Stream.of(queryMedia(Photo.Type.PHOTO, MediaStore.Images.Media.getContentUri(volumeId)),
                queryMedia(Photo.Type.VIDEO, MediaStore.Video.Media.getContentUri(volumeId))
        )
                .flatMap(Collection::stream)
                .forEach(albums::add);
        return albums;
    }

    private List<MediaItem> queryMedia(final Photo.Type type, final Uri uri) {
        final String[] columns = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                COLUMN_PATH,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
        };
        // With no selection, every row of the collection is read; try-with-resources closes the
        // cursor even if mapping throws.
        try (final Cursor c = contentResolver.query(uri, columns, null, new String[]{}, null)) {
            return DatabaseUtil.readList(c, toMediaItem(type));
        }
    }

    /**
     * bindColumns resolves the column indices once per cursor, and bind reuses them for every row.
     */
    static TypedCursorMapper<MediaItem> toMediaItem(final Photo.Type type) {
        return new TypedCursorMapper<MediaItem>() {

            private int id, dateAdded, dateModified, path, filename;

            @Override
            protected MediaItem bind(final Cursor cursor) {
                return new MediaItem(
                        cursor.getLong(id),
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? new File(cursor.getString(path)).getParent() : cursor.getString(path),
                        cursor.getString(filename),
                        cursor.getLong(dateAdded),
                        cursor.getLong(dateModified),
                        type);

            }

            @Override
            protected void bindColumns(final Cursor cursor) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a projected column is
                // absent, so a missing column fails the whole query.
                id = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                dateAdded = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
                dateModified = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                path = cursor.getColumnIndexOrThrow(COLUMN_PATH);
                filename = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            }
        };
    }

    protected String getName(final String id) {
        return FileUtil.getName(id);
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album source, final boolean cached) {
        // An unknown source id yields an empty list. Photos are built anew on each call, so file
        // metadata is read again for every item each time.
        return Stream.of(albums.get(album.getSourceId()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(MediaAlbums::getPhotos)
                .flatMap(Collection::stream)
                .map(item -> makePhoto(album, item))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    @Override
    public Iterable<Album> loadAlbums() {
        // Every node, the root included, becomes an album, in the tree's pre-order.
        return albums.stream()
                .map(this::makeAlbum)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }
}

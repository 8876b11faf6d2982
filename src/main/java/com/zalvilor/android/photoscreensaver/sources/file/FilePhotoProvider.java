/*
 * Base provider that turns a directory tree into albums and its media files into photos.
 * loadAlbums walks the tree from dir depth-first, making one album per approved folder keyed by
 * its canonical path. loadAlbumPhotos reopens that path from the album's source ID and builds a
 * photo for each direct photo or video file from its metadata. Videos also get a thumbnail written
 * under the app's private thumbnails folder.
 */
package com.zalvilor.android.photoscreensaver.sources.file;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.util.Pair;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.file.local.LocalPhotoProvider;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.android.StorageUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.zalvilor.android.photoscreensaver.util.io.VideoUtil;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import com.zalvilor.android.photoscreensaver.util.metadata.MetadataReader;
import com.zalvilor.android.photoscreensaver.util.metadata.VideoMetadataReader;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.ByteSource;
import com.google.common.io.Closer;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FilePhotoProvider<T extends Account.Data> extends PhotoProvider<T> {

    private static final Logger LOG = LoggerFactory.getLogger(LocalPhotoProvider.class);

    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    protected final File dir;
    /**
     * When true, each photo's description comes from its metadata reader; otherwise it stays null.
     */
    private final boolean useExifDescription;
    /**
     * Same path for every instance: files/thumbnails in the app's internal files directory,
     * holding generated video thumbnails.
     */
    private final File thumbnailDir;

    protected FilePhotoProvider(final PhotoProviderType type, final String description, final Context context, final Database db, final File dir, final boolean useExifDescription, final Account<T> account) {
        super(type, description, db, account);
        this.dir = dir;
        this.useExifDescription = useExifDescription;
        this.thumbnailDir = new File(context.getFilesDir(), "thumbnails");
        // A failed mkdir raises IllegalStateException. The folder is created before the permission
        // check, so it can exist even when construction then throws
        // FileMissingPermissionsException.
        Preconditions.checkState(thumbnailDir.isDirectory() || thumbnailDir.mkdir(), "Failed to create thumbnail directory.");

        if (!StorageUtil.hasReadStoragePermission(context)) {
            throw new FileMissingPermissionsException();
        }

        LOG.warn("Creating local provider for path: {}", dir);
    }

    /**
     * Counts direct children only: first is photo and video files, second is subfolders, skipping
     * unreadable and hidden entries. Subfolders are counted without shouldIncludeFolder's dot-name
     * and .nomedia checks, so the album count can exceed the child albums makeAlbums creates. A
     * null or empty listing gives (0, 0).
     */
    private static Pair<Integer, Integer> countPhotosAndAlbums(final File dir) {
        final File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return Pair.create(0, 0);
        }

        int photos = 0;
        int albums = 0;

        for (final File file : files) {
            if (!file.canRead() || file.isHidden()) {
                continue;
            }
            if (FileUtil.isPhoto(file) || FileUtil.isVideo(file)) {
                photos++;
            }
            if (file.isDirectory()) {
                albums++;
            }
        }

        return Pair.create(photos, albums);
    }

    /**
     * Always throws; the declared return type lets callers write throw handleException(e).
     */
    private static RuntimeException handleException(final Exception e) {
        throw new RuntimeException(e);
    }

    /**
     * Returns the direct subfolders that pass shouldIncludeFolder, or an empty list when parent
     * cannot be listed or has no entries.
     */
    public static List<File> listApprovedChildrenFolders(final File parent) {
        final File[] dirs = parent.listFiles();
        if (dirs == null || dirs.length == 0) {
            return Collections.emptyList();
        }

        return Arrays.stream(dirs).filter(file -> shouldIncludeFolder(file)).collect(Collectors.toList());
    }

    private static boolean shouldIncludeFolder(final File child) {
        if (child == null || !child.isDirectory() || !child.canRead() || child.isHidden() || child.getName().startsWith(".")) {
            return false;
        }

        // skip folders that contain a .nomedia file
        final File nomedia = new File(child, ".nomedia");
        return !nomedia.exists();
    }

    protected String getName(final File file) {
        return FileUtil.getName(file);
    }

    /**
     * Uses the folder's canonical path as source ID and, through type.makeId, as album ID; the
     * parent ID is made the same way, or is null for the root. The folder's lastModified fills
     * both date fields. An IOException from resolving a path is logged and yields an empty
     * Optional.
     */
    private Optional<Album> makeAlbum(final File folder, final File parent) {
        try {
            final Pair<Integer, Integer> counts = countPhotosAndAlbums(folder);
            final Album album = new Album(
                    type.makeId(folder.getCanonicalPath()),
                    parent == null ? null : type.makeId(parent.getCanonicalPath()),
                    type,
                    source,
                    folder.getCanonicalPath(),
                    account.getId(),
                    context,
                    getName(folder),
                    counts.first,
                    counts.second,
                    DateUtil.toDate(folder.lastModified()),
                    DateUtil.toDate(folder.lastModified()),
                    null,
                    type.getDefaultPhotoSortMode(),
                    0,
                    VISIBLE_IN_GALLERY, VISIBLE_IN_SCREENSAVER, 27633349, true
            );
            return Optional.of(album);
        } catch (IOException e) {
            LOG.info("Failed to create album from {}: {}", folder, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Returns the folder's album followed by the albums of each approved subfolder, recursing
     * depth-first. If the folder's own album cannot be made, its whole subtree is left out, since
     * recursion happens only inside ifPresent.
     */
    private Collection<Album> makeAlbums(final File folder, final File parent) {
        final List<Album> children = Lists.newArrayList();
        makeAlbum(folder, parent).ifPresent(album -> {
            children.add(album);
            for (final File child : listApprovedChildrenFolders(folder)) {
                children.addAll(makeAlbums(child, folder));
            }
        });
        return children;
    }

    /**
     * Returns empty for files that are neither photo nor video, or whose size the reader cannot
     * find. Only a video reader is registered with the Closer, so it is closed when the try block
     * ends, after its thumbnail is made.
     */
    private Optional<Photo> makePhoto(final Album album, final File file) {
        try (final Closer closer = Closer.create()) {
            final boolean isPhoto = FileUtil.isPhoto(file);
            final boolean isVideo = FileUtil.isVideo(file);
            if (!isPhoto && !isVideo) {
                return Optional.empty();
            }
            final Uri uri = Uri.fromFile(file);

            final ByteSource source = Files.asByteSource(file);

            final MetadataReader reader;
            if (isPhoto) {
                reader = new ImageMetadataReader(source);
            } else {
                reader = closer.register(new VideoMetadataReader(file));
            }

            final Optional<Size> size = reader.getSize();
            if (!size.isPresent()) {
                return Optional.empty();
            }

            // The photo ID combines the album ID with a hash of the file's canonical path.
            final String id = HashUtil.hash(file.getCanonicalPath());
            final Optional<Location> location = reader.getLocation();
            final Optional<Date> dateTime = reader.getDateTime();
            // The date falls back to the file's modification time when metadata has none; latitude
            // and longitude are null unless a location was read.
            final Photo photo = new Photo(
                    DatabaseUtil.composeId(album.getId(), type.makeId(id)),
                    type,
                    this.source,
                    file.getCanonicalPath(),
                    account.getId(),
                    context,
                    album.getId(),
                    dateTime.orElseGet(() -> DateUtil.toDate(file.lastModified())),
                    file.getName(),
                    null,
                    useExifDescription ? reader.getDescription() : null,
                    null,
                    reader.isPortrait(),
                    location.isPresent() ? location.get().getLatitude() : null,
                    location.isPresent() ? location.get().getLongitude() : null,
                    null,
                    isPhoto ? Photo.Type.PHOTO : Photo.Type.VIDEO,
                    size.get(), 0,
                    Collections.emptyMap()
            );

            // A video gets its generated thumbnail as a PHOTO source before the source for the
            // original file.
            if (reader instanceof VideoMetadataReader) {
                final Optional<File> thumbnail = VideoUtil.makeThumbnail(thumbnailDir, (VideoMetadataReader) reader);
                thumbnail.ifPresent(f -> photo.addSource(new Source(size.get(), Photo.Type.PHOTO, Uri.fromFile(f))));
            }

            photo.addSource(new Source(size.get(), photo.getType(), uri));
            return Optional.of(photo);
        } catch (final Exception e) {
            throw handleException(e);
        }
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album filter, final boolean forApi) {
        // The source ID is the canonical folder path set by makeAlbum. Only that folder's direct
        // files are read.
        final File folder = new File(album.getSourceId());
        final File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return Collections.emptyList();
        }

        // Files that makePhoto rejects come back as empty Optionals and are dropped here.
        return Arrays.stream(files)
                .filter(file -> file.isFile() && file.canRead() && !file.isHidden())
                .map(file -> makePhoto(album, file)).filter(Optional::isPresent).map(Optional::get)
                .collect(Collectors.toList());
    }

    @Override
    public Iterable<Album> loadAlbums() {
        return makeAlbums(dir, null);
    }
}

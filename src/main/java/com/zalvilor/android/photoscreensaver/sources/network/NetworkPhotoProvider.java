/*
 * Turns a folder tree on an SMB share into albums and photos. loadAlbums walks the tree depth
 * first from the account's root URI and makes one album per usable folder, holding its photo and
 * sub folder counts. loadAlbumPhotos later lists the files of one album's folder and turns each
 * readable image into a Photo whose single source points back at the file on the share. Checked
 * SMB errors raised inside stream lambdas are rethrown wrapped in RuntimeException.
 */
package com.zalvilor.android.photoscreensaver.sources.network;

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
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.sources.network.data.NetworkAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.HashUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.zalvilor.android.photoscreensaver.util.io.SambaUtil;
import com.zalvilor.android.photoscreensaver.util.metadata.ImageMetadataReader;
import com.zalvilor.android.photoscreensaver.util.metadata.MetadataReader;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkPhotoProvider extends PhotoProvider<NetworkAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(NetworkPhotoProvider.class);

    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;
    /**
     * Sub folders whose jcifs type is neither a file system directory nor a share, such as
     * servers, workgroups, printers or named pipes, are left out of the album tree.
     */
    private static final Set<Integer> ALLOWED_TYPES = ImmutableSet.of(
        SmbFile.TYPE_FILESYSTEM,
        SmbFile.TYPE_SHARE
    );

    static {
        // Samba settings are applied when the class loads, before the constructor or the static
        // helpers build any SmbFile.
        SambaUtil.configure(false);
    }

    private final Uri dir;
    private final boolean useExifDescription;

    NetworkPhotoProvider(
        final Database database,
        final Account<NetworkAccountData> account
    ) {
        super(PhotoProviderType.NETWORK, account.getData().toContext(), database, account);
        // The root folder and the EXIF description flag are copied from the account data when the
        // provider is constructed.
        this.dir = account.getData().toUri();
        this.useExifDescription = account.getData().isUseExifDescription();

        LOG.info("Creating network provider for path: {}", dir);
    }

    /**
     * Counts the direct children of a folder that are readable and not hidden, in two separate
     * tallies: names that pass FileUtil.isPhoto, and directories. For example, two visible image
     * files and one visible sub folder give (2, 1).
     */
    private static Pair<Integer, Integer> countPhotosAndAlbums(final SmbFile dir) throws SmbException {
        final String[] children = dir.list();
        // A null listing is treated as an empty folder, giving (0, 0).
        if (children == null) {
            return Pair.create(0, 0);
        }

        int count = 0;
        int numSubFolders = 0;
        for (final String child : children) {
            try {
                final SmbFile file = new SmbFile(dir, child);
                if (file.canRead() && !file.isHidden()) {
                    if (FileUtil.isPhoto(file.getName())) {
                        count++;
                    }
                    if (file.isDirectory()) {
                        numSubFolders++;
                    }
                }
            } catch (final SmbException e) {
                // SMB errors keep their checked type so that makeAlbum can catch them; any other
                // failure is wrapped as unchecked.
                throw e;
            } catch (final Exception e) {
                throw handleException(e);
            }
        }
        return Pair.create(count, numSubFolders);
    }

    /**
     * Returns the direct children of a folder that can become albums: readable, non-hidden
     * directories whose type is in ALLOWED_TYPES. A null or empty listing gives an empty list.
     */
    public static List<SmbFile> getApprovedSubFolders(final SmbFile dir) {
        try {
            final SmbFile[] shares = dir.listFiles();
            if (shares == null || shares.length == 0) {
                return Collections.emptyList();
            }

            return Arrays.stream(shares)
                .filter(
                    share -> {
                        try {
                            if (share == null || !share.isDirectory() || !share.canRead() || share.isHidden()) {
                                return false;
                            }
                            if (!ALLOWED_TYPES.contains(share.getType())) {
                                return false;
                            }
                            return true;
                        } catch (SmbException e) {
                            // The filter lambda cannot throw a checked exception, so SMB errors
                            // from these checks are wrapped and escape as RuntimeException, not
                            // reaching the auth handler below.
                            throw new RuntimeException(e);
                        }
                    }
                )
                .collect(Collectors.toList());
        } catch (SmbAuthException e) {
            // Folders that cannot be listed with the current credentials are treated as having no sub folders
            return Collections.emptyList();
        } catch (SmbException e) {
            // SmbAuthException is caught first because it is a subclass of SmbException; every
            // other listing error is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static RuntimeException handleException(final Exception e) {
        // Throws the wrapped exception itself; the declared return type lets callers write throw
        // handleException(e) so each lambda branch visibly ends.
        throw new RuntimeException(e);
    }

    /**
     * Builds the album for one folder, or returns empty when the folder holds a .nomedia marker or
     * reading it fails with an SMB error.
     */
    private Optional<Album> makeAlbum(
        final SmbFile dir,
        final SmbFile parent
    ) throws MalformedURLException, UnknownHostException, SmbException {
        // A .nomedia file excludes this folder and, through makeAlbums, every folder below it.
        if (new SmbFile(dir, ".nomedia").exists()) {
            return Optional.empty();
        }

        try {
            final Pair<Integer, Integer> counts = countPhotosAndAlbums(dir);

            // The album id comes from the folder's canonical path and the parent id from the
            // parent's path in the same way, so a child's parent id matches the id its parent
            // album got; the root album gets a null parent id.
            return Optional.of(
                new Album(
                    type.makeId(dir.getCanonicalPath()),
                    parent == null ? null : type.makeId(parent.getCanonicalPath()),
                    type,
                    source,
                    dir.getCanonicalPath(),
                    account.getId(),
                    context,
                    Preconditions.checkNotNull(FileUtil.getName(dir.getName())),
                    counts.first,
                    counts.second,
                    DateUtil.toDate(dir.createTime()),
                    DateUtil.toDate(dir.lastModified()),
                    null,
                    type.getDefaultPhotoSortMode(),
                    0f,
                    VISIBLE_IN_SCREENSAVER,
                    VISIBLE_IN_GALLERY,
                    27633349,
                    true
                )
            );
        } catch (final SmbException e) {
            // Only SMB errors are absorbed here; a RuntimeException from the counting, or a null
            // name rejected by checkNotNull, still propagates.
            LOG.error("Failed to create album from {}: {}", dir, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Collects albums depth first, each folder before its sub folders. When a folder yields no
     * album its whole subtree is skipped, and the recursion depth follows the folder depth on the
     * share.
     */
    private Collection<Album> makeAlbums(
        final SmbFile dir,
        final SmbFile parent
    ) throws SmbException, MalformedURLException, UnknownHostException {

        final List<Album> albums = Lists.newLinkedList();

        final Optional<Album> self = makeAlbum(dir, parent);
        if (self.isPresent()) {
            albums.add(self.get());

            // Sub folders are visited only below a folder that produced an album, with the current
            // folder passed as their parent.
            for(final SmbFile subFolder : getApprovedSubFolders(dir)) {
                albums.addAll(makeAlbums(subFolder, dir));
            }
        }
        return albums;
    }

    /**
     * Builds a Photo for one file, or returns empty when the name does not pass FileUtil.isPhoto
     * or the image metadata gives no size.
     */
    private Optional<Photo> makePhoto(final Album album, final SmbFile file) throws IOException {
        if (!FileUtil.isPhoto(file.getName())) {
            return Optional.empty();
        }

        final Uri uri = Uri.parse(file.getCanonicalPath());

        final ByteSource byteSource = SambaUtil.asByteSource(file);
        // Metadata is read from the remote file through the same kind of SMB byte source that
        // NetworkPhotoHandler uses for display.
        final MetadataReader metadata = new ImageMetadataReader(byteSource);
        final Optional<Size> size = metadata.getSize();
        if (!size.isPresent()) {
            return Optional.empty();
        }

        // The id is the album id composed with a type-scoped hash of the canonical path, tying the
        // photo id to the file's path within its album.
        final String hash = HashUtil.hash(file.getCanonicalPath());
        final Optional<Location> location = metadata.getLocation();
        final Optional<Date> dateTime = metadata.getDateTime();
        final String description = metadata.getDescription();

        final Photo.Type type = Photo.Type.PHOTO;
        // Without an EXIF date the file's last modified time is used; the description is kept only
        // when the account enables it, and latitude and longitude are null when no location is
        // found.
        final Photo photo = new Photo(
            DatabaseUtil.composeId(album.getId(), this.type.makeId(hash)),
            this.type,
            this.source,
            file.getCanonicalPath(),
            account.getId(),
            context,
            album.getId(),
            dateTime.isPresent() ? dateTime.get() : DateUtil.toDate(file.lastModified()),
            file.getName(),
            null,
            useExifDescription ? description : null,
            null,
            metadata.isPortrait(),
            location.isPresent() ? location.get().getLatitude() : null,
            location.isPresent() ? location.get().getLongitude() : null,
            null,
            type,
            size.get(),
            0f,
            metadata.toMap()
        );

        // The single source carries the full image size and the canonical SMB path, which
        // NetworkPhotoHandler later opens to stream or play the file.
        photo.addSource(new Source(size.get(), type, uri));

        return Optional.of(photo);
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(
        final Album album,
        final Album parent,
        final boolean quick
    ) throws MalformedURLException, SmbException {
        // Lists only the files directly in the album's folder, because sub folders are their own
        // albums. Unreadable, hidden or non-photo files and images without a size are dropped, and
        // any SMB error aborts the whole load as a RuntimeException.
        final SmbFile dir = new SmbFile(album.getSourceId());
        return Arrays.stream(dir.list())
            .map(
                file -> {
                    try {
                        return new SmbFile(dir, file);
                    } catch (Exception e) {
                        throw handleException(e);
                    }
                }
            )
            .filter(
                file -> {
                    try {
                        return file.isFile() && file.canRead() && !file.isHidden();
                    } catch (Exception e) {
                        throw handleException(e);
                    }
                }
            )
            .map(file -> {
                try {
                    // makePhoto returns empty for skipped files; these become null here and are
                    // removed by the next filter.
                    return makePhoto(album, file).orElse(null);
                } catch (Exception e) {
                    throw handleException(e);
                }
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    @Override
    public Iterable<Album> loadAlbums() throws MalformedURLException, SmbException, UnknownHostException {
        // Loading starts at the account's root folder, which has no parent album.
        return makeAlbums(new SmbFile(dir.toString()), null);
    }
}

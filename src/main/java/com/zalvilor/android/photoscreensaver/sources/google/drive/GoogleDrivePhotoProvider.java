/*
 * Turns one Drive folder of an account into albums and photos. loadAlbums walks the folder tree:
 * the root becomes an album only when it directly holds images or videos, and the subfolders below
 * it become albums linked to their parent. loadAlbumPhotos pages through an album's folder for
 * image and video files. It turns each file into a Photo with a date, size, location and a few
 * EXIF fields, and skips files that lack width or height metadata. Each converted file's thumbnail
 * link goes to the shared GoogleDrivePhotoHandler, and both listings fetch pages lazily by
 * following Drive's next-page tokens.
 */
package com.zalvilor.android.photoscreensaver.sources.google.drive;

import android.net.Uri;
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
import com.zalvilor.android.photoscreensaver.sources.google.drive.data.GoogleDriveAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.FluentIterable;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleDrivePhotoProvider extends PhotoProvider<GoogleDriveAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(GoogleDrivePhotoProvider.class);

    /**
     * The "#.#" pattern keeps at most one decimal digit, so 2.83 gives "2.8" and 4.0 gives "4".
     */
    private static final DecimalFormat FOCAL_LENGTH_FORMAT = new DecimalFormat("#.#");
    private static final DecimalFormat APERTURE_FORMAT = new DecimalFormat("#.#");

    /**
     * The Drive space that every list query here searches.
     */
    private static final String SPACES = "drive";
    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final boolean VISIBLE_IN_SCREENSAVER = true;

    /**
     * The cast expects the GOOGLE_DRIVE item handler to be a GoogleDrivePhotoHandler; if it is
     * not, construction fails with a ClassCastException.
     */
    private final GoogleDrivePhotoHandler photoHandler;

    private final Drive client;
    /**
     * Root of this provider's tree. The factory creates one provider for each configured folder
     * id.
     */
    private final String folderId;

    GoogleDrivePhotoProvider(final Database db, final Account<GoogleDriveAccountData> account, final String username, final Drive client, final String folderId) {
        super(PhotoProviderType.GOOGLE_DRIVE, username, db, account);
        this.photoHandler = (GoogleDrivePhotoHandler) SourceType.GOOGLE_DRIVE.getItemHandler();
        this.client = client;
        this.folderId = folderId;

        LOG.info("Created Google drive provider for user: {} with path: {}", username, this.folderId);
    }

    private static Date convertDateTime(final DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // The value is already UTC epoch millis; the time zone shift only tells how to show it.
        return DateUtil.toDate(dateTime.getValue());
    }

    /**
     * Unchecked exceptions pass through unchanged and checked ones are wrapped. Callers write
     * "throw handleException(e)" so the compiler sees that the branch ends there.
     */
    private static RuntimeException handleException(final Exception e) {
        return Throwables.propagate(e);
    }

    // Keys are numeric EXIF tag ids
    private static Map<Integer, String> getExif(final File.ImageMediaMetadata metadata) {
        // Videos pass null metadata here and get an empty map. Each field is added only when Drive
        // supplied it, and the camera strings only when they are non-empty.
        final Map<Integer, String> exif = Maps.newHashMap();
        if (metadata != null) {
            final Float aperture = metadata.getAperture();
            if (aperture != null) {
                exif.put(33437, APERTURE_FORMAT.format(aperture));
            }
            final Float exposureTime = metadata.getExposureTime();
            if (exposureTime != null) {
                exif.put(33434, exposureTime.toString());
            }
            final Float focalLength = metadata.getFocalLength();
            if (focalLength != null) {
                exif.put(37386, FOCAL_LENGTH_FORMAT.format(focalLength));
            }
            final Integer iso = metadata.getIsoSpeed();
            if (iso != null) {
                exif.put(34855, iso.toString());
            }
            final String cameraMake = metadata.getCameraMake();
            if (!Strings.isNullOrEmpty(cameraMake)) {
                exif.put(271, cameraMake);
            }
            final String cameraModel = metadata.getCameraModel();
            if (!Strings.isNullOrEmpty(cameraModel)) {
                exif.put(272, cameraModel);
            }
        }
        return Maps.filterValues(exif, Predicates.notNull());
    }

    /**
     * "in parents" matches only direct children, and "contains" accepts any image or video
     * subtype. Folders and other file types are left out.
     */
    private static String getMediaInDirectoryQuery(final String directoryId) {
        return String.format("'%s' in parents and trashed = false " +
                "and (mimeType contains 'image/' or mimeType contains 'video/') ", directoryId);
    }

    /**
     * Selects only direct child folders that are not in the trash.
     */
    private static String getFoldersInDirectoryQuery(final String directoryId) {
        return String.format("'%s' in parents and trashed = false and mimeType = 'application/vnd.google-apps.folder'", directoryId);
    }

    /**
     * Each loadNextPage call requests one page using the token saved from the previous page, and
     * the first call sends a null token. An absent or empty next token ends the iteration, so no
     * further request is made.
     */
    public static PageIterable<File> listSubFolders(final Drive client, final String remoteId) {
        return new PageIterable<File>() {

            private String pageToken = null;

            @Override
            protected Iterator<File> loadNextPage() {
                try {
                    final FileList albums = client.files().list()
                            .setQ(getFoldersInDirectoryQuery(remoteId))
                            .setSpaces("drive").setPageToken(pageToken).execute();

                    pageToken = albums.getNextPageToken();
                    if (Strings.isNullOrEmpty(pageToken)) {
                        markFinished();
                    }

                    return FluentIterable.from(albums.getFiles())
                            .filter(new Predicate<File>() {
                                @Override
                                public boolean apply(final File input) {
                                    // Folders with a null getName() or one starting with "." are
                                    // left out, along with everything beneath them.
                                    return input.getName() != null && !input.getName().startsWith(".");
                                }
                            })
                            .iterator();
                } catch (Exception e) {
                    // Iterators cannot throw checked exceptions, so Drive failures leave the loop
                    // unchecked.
                    throw handleException(e);
                }
            }
        };
    }

    /**
     * Returns absent for a file that cannot be shown at a known size, and a Photo with its image
     * and video sources otherwise.
     */
    private Optional<Photo> loadPhoto(final Album album, final File drivePhoto) {
        try {
            // Any MIME type without "image/" is handled as a video, which matches the listing
            // query that returns only image or video types.
            final boolean isPhoto = drivePhoto.getMimeType().contains("image/");

            File.ImageMediaMetadata imageMetadata = drivePhoto.getImageMediaMetadata();
            // An image that lacks metadata, width or height is skipped; the video check below does
            // the same for video metadata.
            if (isPhoto && (imageMetadata == null || imageMetadata.getWidth() == null || imageMetadata.getHeight() == null)) {
                LOG.trace("Skipping imageMetadata with no metadata");
                return Optional.absent();
            }

            File.VideoMediaMetadata videoMetadata = drivePhoto.getVideoMediaMetadata();
            if (!isPhoto && (videoMetadata == null || videoMetadata.getWidth() == null || videoMetadata.getHeight() == null)) {
                LOG.trace("Skipping videoMetadata with no metadata");
                return Optional.absent();
            }

            Date dateTaken = null;
            Size size = null;
            Double latitude = null;
            Double longitude = null;

            if (isPhoto) {
                // The metadata date string is preferred. Only when it is absent does the file's
                // getCreatedTime() timestamp serve as the date taken.
                dateTaken = imageMetadata.getTime() != null ? DateUtil.parse(imageMetadata.getTime()) : convertDateTime(drivePhoto.getCreatedTime());
                // Size takes width then height.
                size = new Size(imageMetadata.getWidth(), imageMetadata.getHeight());
                final File.ImageMediaMetadata.Location location = imageMetadata.getLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            } else {
                dateTaken = convertDateTime(drivePhoto.getCreatedTime());
                size = new Size(videoMetadata.getWidth(), videoMetadata.getHeight());
            }

            // The id combines the album id with the file id, and the extra fields not read from
            // Drive are left null or zero.
            final Photo photo = new Photo(
                    DatabaseUtil.composeId(album.getId(), type.makeId(drivePhoto.getId())),
                    type,
                    source,
                    drivePhoto.getId(),
                    account.getId(),
                    context,
                    album.getId(),
                    dateTaken,
                    drivePhoto.getOriginalFilename(),
                    null,
                    drivePhoto.getDescription(),
                    null,
                    Photo.isPortrait(size),
                    latitude,
                    longitude,
                    null,
                    isPhoto ? Photo.Type.PHOTO : Photo.Type.VIDEO,
                    size,
                    0.0f,
                    getExif(imageMetadata)
            );

            // Caching the thumbnail link here lets the handler serve this file without its own
            // files.get call.
            final Uri uri = GoogleDrivePhotoHandler.makeUri(account.getId(), drivePhoto.getId());
            photoHandler.setThumbnailUrl(uri, drivePhoto.getThumbnailLink());
            // Every item gets a PHOTO source, and videos also get a VIDEO source with the same
            // URI. The handler resolves the first with a size suffix and the second with "=dv".
            photo.addSource(new Source(size, Photo.Type.PHOTO, uri));
            if (videoMetadata != null) {
                photo.addSource(new Source(size, Photo.Type.VIDEO, uri));
            }

            LOG.debug("Found photo: {}", photo);
            return Optional.of(photo);
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    /**
     * Always returns a present Optional. The album id comes from the folder id, the parent id is
     * null for a top-level album, and the created and modified times come from Drive.
     */
    private Optional<Album> makeAlbum(final File drivePhoto, final Album parent) {
        LOG.debug("Found album: {}", drivePhoto.getName());

        final Album album = new Album(
                type.makeId(drivePhoto.getId()),
                parent == null ? null : parent.getId(),
                type,
                source,
                drivePhoto.getId(),
                account.getId(),
                context,
                drivePhoto.getName(),
                0,
                0,
                convertDateTime(drivePhoto.getCreatedTime()),
                convertDateTime(drivePhoto.getModifiedTime()),
                null,
                type.getDefaultPhotoSortMode(),
                0.0f,
                VISIBLE_IN_GALLERY,
                VISIBLE_IN_SCREENSAVER,
                311,
                true
        );

        return Optional.of(album);
    }

    /**
     * Walks depth-first, so each folder's album comes right before all of its descendants. n
     * counts only the direct subfolders and is stored on the parent. For example, a parent holding
     * A, which holds A1 and A2, and then B gives [A, A1, A2, B]; A's count is 2 and the parent's
     * is 2.
     */
    private Collection<Album> makeAlbums(final String folderId, final Album parent) {
        final List<Album> albums = Lists.newLinkedList();
        int n = 0;
        for (File drivePhoto : listSubFolders(client, folderId)) {
            final Optional<Album> album = makeAlbum(drivePhoto, parent);
            if (album.isPresent()) {
                albums.add(album.get());
                n++;
            }
            // Recurses into the subfolder with its own album as the parent, so nested folders link
            // to their nearest enclosing album.
            albums.addAll(makeAlbums(drivePhoto.getId(), album.isPresent() ? album.get() : parent));
        }
        if (parent != null) {
            parent.setNumAlbums(n);
        }
        return albums;
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album parent, final boolean forceUpdate) {
        final String fileFilter = getMediaInDirectoryQuery(album.getSourceId());
        return new PageIterable<Photo>() {

            private String pageToken = null;

            @Override
            protected Iterator<Photo> loadNextPage() {
                try {
                    final FileList files = client.files().list()
                            .setQ(fileFilter)
                            .setSpaces(SPACES)
                            .setFields("*")
                            .setPageToken(pageToken).execute();

                    pageToken = files.getNextPageToken();
                    if (Strings.isNullOrEmpty(pageToken)) {
                        markFinished();
                    }

                    return FluentIterable.from(files.getFiles())
                            .transform(new Function<File, Photo>() {
                                @Override
                                public Photo apply(final File input) {
                                    return loadPhoto(album, input).orNull();
                                }
                            })
                            .filter(Predicates.notNull())
                            .iterator();
                } catch (Exception e) {
                    throw handleException(e);
                }
            }
        };
    }

    @Override
    public Iterable<Album> loadAlbums() throws IOException {
        // Fetches the root folder itself, whose id is used for the queries and whose name and
        // times feed makeAlbum.
        final File directory = client.files().get(folderId).execute();
        final String directoryId = directory.getId();

        // Only the first page is requested, because the check below needs only to know whether any
        // direct media exist.
        final FileList files = client.files().list()
                .setQ(getMediaInDirectoryQuery(directoryId))
                .setSpaces(SPACES)
                .execute();

        // With media directly in the root, the root album comes first and its subfolders hang
        // under it. Otherwise the subfolders become top-level albums with no parent.
        if (!files.getFiles().isEmpty()) {
            final Optional<Album> album = makeAlbum(directory, null);
            if (!album.isPresent()) {
                throw new IOException();
            }
            return FluentIterable.of(album.get(), new Album[0])
                    .append(makeAlbums(directoryId, album.get()));
        }

        return makeAlbums(directoryId, null);
    }
}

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
import com.google.api.services.drive.model.a_2;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.q;
import com.google.common.base.t;
import com.google.common.base.v;
import com.google.common.collect.ak;
import com.google.common.collect.an;
import com.google.common.collect.s;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.b_2;

/**
 * Exposes one Drive folder tree as albums: each subfolder becomes an album, and the images and
 * videos directly inside a folder become its photos.
 */
public class GoogleDrivePhotoProvider extends PhotoProvider<GoogleDriveAccountData> {

    private static final Logger LOG = b_2.a(GoogleDrivePhotoProvider.class);

    private static final DecimalFormat FOCAL_LENGTH_FORMAT = new DecimalFormat("#.#");
    private static final DecimalFormat APERTURE_FORMAT = new DecimalFormat("#.#");

    private static final String SPACES = "drive";
    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final boolean VISIBLE_IN_SCREENSAVER = true;

    private final GoogleDrivePhotoHandler photoHandler;

    private final Drive client;
    private final String folderId;

    GoogleDrivePhotoProvider(final Database db, final Account<GoogleDriveAccountData> account, final String username, final Drive client, final String folderId) {
        super(PhotoProviderType.GOOGLE_DRIVE, username, db, account);
        // The handler registered for GOOGLE_DRIVE must be a GoogleDrivePhotoHandler, or this cast
        // throws.
        this.photoHandler = (GoogleDrivePhotoHandler) SourceType.GOOGLE_DRIVE.getItemHandler();
        this.client = client;
        this.folderId = folderId;

        LOG.c("Created Google drive provider for user: {} with path: {}", username, this.folderId);
    }

    private static Date convertDateTime(final DateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // The shift is in minutes. A shift of +120 subtracts 7,200,000 ms from the value.
        final int timeZoneOffsetMillis = dateTime.getTimeZoneShift() * 60 * 1000;
        return DateUtil.toDate(dateTime.getValue() - timeZoneOffsetMillis);
    }

    /**
     * Returns a RuntimeException for e, so the paging code can fail from methods that cannot throw
     * checked exceptions.
     */
    private static RuntimeException handleException(final Exception e) {
        return v.c(e);
    }

    // Keys are numeric EXIF tag ids
    private static Map<Integer, String> getExif(final File.ImageMediaMetadata metadata) {
        final Map<Integer, String> exif = an.c();
        if (metadata != null) {
            final Float aperture = metadata.a();
            if (aperture != null) {
                exif.put(33437, APERTURE_FORMAT.format(aperture));
            }
            final Float exposureTime = metadata.d();
            if (exposureTime != null) {
                exif.put(33434, exposureTime.toString());
            }
            final Float focalLength = metadata.e();
            if (focalLength != null) {
                exif.put(37386, FOCAL_LENGTH_FORMAT.format(focalLength));
            }
            final Integer iso = metadata.g();
            if (iso != null) {
                exif.put(34855, iso.toString());
            }
            final String cameraMake = metadata.b();
            if (!t.c(cameraMake)) {
                exif.put(271, cameraMake);
            }
            final String cameraModel = metadata.c();
            if (!t.c(cameraModel)) {
                exif.put(272, cameraModel);
            }
        }
        return an.a(exif, q.b());
    }

    /**
     * Matches only direct children of the folder that are not trashed and have an image or video
     * mime type. Files in subfolders are found through their own albums.
     */
    private static String getMediaInDirectoryQuery(final String directoryId) {
        return String.format("'%s' in parents and trashed = false " +
                "and (mimeType contains 'image/' or mimeType contains 'video/') ", directoryId);
    }

    private static String getFoldersInDirectoryQuery(final String directoryId) {
        return String.format("'%s' in parents and trashed = false and mimeType = 'application/vnd.google-apps.folder'", directoryId);
    }

    public static PageIterable<File> listSubFolders(final Drive client, final String remoteId) {
        return new PageIterable<File>() {

            // A null token requests the first page. A blank token in a response ends the paging
            // after that page.
            private String pageToken = null;

            @Override
            protected Iterator<File> loadNextPage() {
                try {
                    final a_2 albums = client.a().a()
                            .d(getFoldersInDirectoryQuery(remoteId))
                            .e("drive").c(pageToken).execute();

                    pageToken = albums.b();
                    if (t.c(pageToken)) {
                        markFinished();
                    }

                    return s.a(albums.a())
                            .a(new Predicate<File>() {
                                @Override
                                public boolean apply(final File input) {
                                    // Folders with a null g() or one starting with "." are left
                                    // out, along with everything beneath them.
                                    return input.g() != null && !input.g().startsWith(".");
                                }
                            })
                            .iterator();
                } catch (Exception e) {
                    throw handleException(e);
                }
            }
        };
    }

    private Optional<Photo> loadPhoto(final Album album, final File drivePhoto) {
        try {
            final boolean isPhoto = drivePhoto.e().contains("image/");

            File.ImageMediaMetadata imageMetadata = drivePhoto.d();
            // Images need both dimension fields for the Size below. Images without them are
            // skipped rather than failing the whole page.
            if (isPhoto && (imageMetadata == null || imageMetadata.j() == null || imageMetadata.f() == null)) {
                LOG.a("Skipping imageMetadata with no metadata");
                return Optional.f();
            }

            File.c videoMetadata = drivePhoto.j();
            // Videos likewise need both dimensions from the video metadata, or they are skipped.
            if (!isPhoto && (videoMetadata == null || videoMetadata.b() == null || videoMetadata.a() == null)) {
                LOG.a("Skipping videoMetadata with no metadata");
                return Optional.f();
            }

            Date dateTaken = null;
            Size size = null;
            Double latitude = null;
            Double longitude = null;

            if (isPhoto) {
                // The metadata date string is preferred. Only when it is absent does the file's
                // a() timestamp serve as the date taken.
                dateTaken = imageMetadata.i() != null ? DateUtil.parse(imageMetadata.i()) : convertDateTime(drivePhoto.a());
                // Size takes width then height, so j() is the width and f() the height.
                size = new Size(imageMetadata.j(), imageMetadata.f());
                final File.ImageMediaMetadata.a_2 location = imageMetadata.h();
                if (location != null) {
                    latitude = location.a();
                    longitude = location.b();
                }
            } else {
                dateTaken = convertDateTime(drivePhoto.a());
                size = new Size(videoMetadata.b(), videoMetadata.a());
            }

            // For videos imageMetadata may be null, and getExif then yields an empty map.
            final Photo photo = new Photo(
                    DatabaseUtil.composeId(album.getId(), type.makeId(drivePhoto.c())),
                    type,
                    source,
                    drivePhoto.c(),
                    account.getId(),
                    context,
                    album.getId(),
                    dateTaken,
                    drivePhoto.h(),
                    null,
                    drivePhoto.b(),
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

            final Uri uri = GoogleDrivePhotoHandler.makeUri(account.getId(), drivePhoto.c());
            // Hands the listing's thumbnail link to the handler now, so display needs no per-file
            // lookup.
            photoHandler.setThumbnailUrl(uri, drivePhoto.i());
            // A PHOTO source is always added. Videos also get a VIDEO source, and both use the
            // same uri.
            photo.addSource(new Source(size, Photo.Type.PHOTO, uri));
            if (videoMetadata != null) {
                photo.addSource(new Source(size, Photo.Type.VIDEO, uri));
            }

            LOG.b("Found photo: {}", photo);
            return Optional.b(photo);
        } catch (Exception e) {
            throw handleException(e);
        }
    }

    private Optional<Album> makeAlbum(final File drivePhoto, final Album parent) {
        LOG.b("Found album: {}", drivePhoto.g());

        final Album album = new Album(
                type.makeId(drivePhoto.c()),
                parent == null ? null : parent.getId(),
                type,
                source,
                drivePhoto.c(),
                account.getId(),
                context,
                drivePhoto.g(),
                0,
                0,
                convertDateTime(drivePhoto.a()),
                convertDateTime(drivePhoto.f()),
                null,
                type.getDefaultPhotoSortMode(),
                0.0f,
                VISIBLE_IN_GALLERY,
                VISIBLE_IN_SCREENSAVER,
                311,
                true
        );

        return Optional.b(album);
    }

    /**
     * Walks subfolders depth first. Each album is followed by all albums found beneath it.
     */
    private Collection<Album> makeAlbums(final String folderId, final Album parent) {
        final List<Album> albums = ak.b();
        // n counts only folders directly under folderId, and it is stored on parent when there is
        // one.
        int n = 0;
        for (File drivePhoto : listSubFolders(client, folderId)) {
            final Optional<Album> album = makeAlbum(drivePhoto, parent);
            if (album.b()) {
                albums.add(album.c());
                n++;
            }
            albums.addAll(makeAlbums(drivePhoto.c(), parent));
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
                    final a_2 files = client.a().a()
                            .d(fileFilter)
                            .e(SPACES)
                            .a("*")
                            .c(pageToken).execute();

                    pageToken = files.b();
                    if (t.c(pageToken)) {
                        markFinished();
                    }

                    return s.a(files.a())
                            .a(new Function<File, Photo>() {
                                @Override
                                public Photo apply(final File input) {
                                    return loadPhoto(album, input).d();
                                }
                            })
                            .a(q.b())
                            .iterator();
                } catch (Exception e) {
                    throw handleException(e);
                }
            }
        };
    }

    @Override
    public Iterable<Album> loadAlbums() throws IOException {
        // The folder is fetched first so the query and album use the id Drive returns for it.
        final File directory = client.a().a(folderId).execute();
        final String directoryId = directory.c();

        final a_2 files = client.a().a()
                .d(getMediaInDirectoryQuery(directoryId))
                .e(SPACES)
                .execute();

        // The root folder becomes an album only when it directly holds images or videos. Otherwise
        // only its subfolders are returned.
        if (!files.a().isEmpty()) {
            final Optional<Album> album = makeAlbum(directory, null);
            if (!album.b()) {
                throw new IOException();
            }
            return s.a(album.c(), new Album[0])
                    .c(makeAlbums(directoryId, album.c()));
        }

        return makeAlbums(directoryId, null);
    }
}

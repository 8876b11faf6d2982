/*
 * Syncs one Google Photos account into the local photo database by exposing its albums and media
 * items through the PhotoProvider contract. loadAlbums lists the user's own albums and, when
 * either shared-album setting is on, shared albums too, and puts two synthetic albums in front: a
 * date-filtered "All Photos" feed and a parent for shared albums. Listing albums records each
 * album's cover item id, which loadAlbumPhotos later uses to fill in a missing thumbnail, so
 * albums must be loaded before their photos. The sync window comes from the account's latest
 * report, and dispose closes the shared client.
 */
package com.zalvilor.android.photoscreensaver.sources.google.photos;

import android.net.Uri;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.SourceType;
import com.zalvilor.android.photoscreensaver.sources.google.photos.data.GooglePhotosAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.FluentIterable;
import com.google.photos.library.v1.PhotosLibraryClient;
import com.google.photos.library.v1.proto.ListAlbumsRequest;
import com.google.photos.library.v1.proto.ListSharedAlbumsRequest;
import com.google.photos.library.v1.proto.SearchMediaItemsRequest;
import com.google.photos.library.v1.proto.Filters;
import com.google.photos.library.v1.proto.DateFilter;
import com.google.photos.types.proto.MediaItem;
import com.google.photos.types.proto.MediaMetadata;
import com.google.photos.types.proto.DateRange;
import com.google.photos.types.proto.VideoProcessingStatus;
import com.google.photos.types.proto.ContributorInfo;
import com.google.protobuf.Duration;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.lang3.time.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePhotosPhotoProvider extends PhotoProvider<GooglePhotosAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePhotosPhotoProvider.class);

    /**
     * Source ids of the two synthetic albums; loadAlbumPhotos and getRemovedAlbumPhotos compare
     * album.getSourceId() against them to pick special handling.
     */
    public static final String SHARED_ALBUMS_ALBUM_ID = "sharedalbums";
    private static final String SHARED_ALBUMS_ALBUM_TITLE = "Shared Albums";
    private static final String RECENT_PHOTOS_ALBUM_ID = "recentphotos";
    private static final String RECENT_PHOTOS_ALBUM_TITLE = "All Photos";

    private static final String CLAIRES_USER_ID = "100000000000000000001";

    /**
     * Page sizes passed to the list and search requests; iterateAll still walks every page.
     */
    private static final int ALBUMS_PER_PAGE = 50;

    private static final int PHOTOS_PER_PAGE = 100;

    /**
     * An incremental "All Photos" sync reaches this many days back before the last sync time, so
     * items dated shortly before it are fetched again.
     */
    private static final int RECENT_PHOTOS_SYNC_BACK_DAYS = 7;

    /**
     * "#.#" keeps at most one decimal, so 1.8f formats as "1.8" and 4.0f as "4".
     */
    private static final DecimalFormat FOCAL_LENGTH_FORMAT = new DecimalFormat("#.#");

    private static final DecimalFormat APERTURE_FORMAT = new DecimalFormat("#.#");

    private final PhotosLibraryClient client;
    private final GooglePhotosPhotoHandler photoHandler;

    private final boolean includeSharedAlbumsInGallery;
    private final boolean includeSharedAlbumsInScreensaver;
    private final boolean filterClairesAlbums;
    private final String sharedAlbumsAlbumId;
    /**
     * Concurrent map from composed album id to the Google cover media item id, filled by loadAlbum
     * and read by loadAlbumPhotos.
     */
    private final Map<String, String> albumCoverPhotoIds;

    /**
     * syncStartTime closes the "All Photos" date window; lastSyncTime opens it on incremental
     * syncs.
     */
    private final Date syncStartTime;
    private final Date lastSyncTime;

    GooglePhotosPhotoProvider(Database db, Account<GooglePhotosAccountData> source, String userFriendlyName, PhotosLibraryClient client) {
        super(PhotoProviderType.GOOGLE_PHOTOS, userFriendlyName, db, source);
        this.client = client;

        this.includeSharedAlbumsInGallery = source.getData().isIncludeSharedAlbumsInGallery();
        this.includeSharedAlbumsInScreensaver = source.getData().isIncludeSharedAlbumsInScreensaver();
        this.photoHandler = (GooglePhotosPhotoHandler) SourceType.GOOGLE_PHOTOS.getItemHandler();

        // Composed id of the synthetic shared-albums parent; loadAlbum sets it as the parent of
        // every shared album.
        this.sharedAlbumsAlbumId = DatabaseUtil.composeId(source.getId(), type.makeId(SHARED_ALBUMS_ALBUM_ID));
        this.albumCoverPhotoIds = Maps.newConcurrentMap();

        this.syncStartTime = DateUtil.currentTime();
        // With no earlier report the last sync time is the epoch, so the first incremental window
        // starts at the epoch minus seven days.
        this.lastSyncTime = db.reports().getLatestByAccount(source).map(Report::getTimestamp).orElse(DateUtil.EPOCH);
        // True only when the account's user id matches the hard-coded id, which turns on the title
        // filter in loadAlbum.
        this.filterClairesAlbums = Objects.equals(source.getData().getUserId(), CLAIRES_USER_ID);

        LOG.info("Created Google photos provider (last sync={}, start time={}) for user: {}", lastSyncTime, syncStartTime, userFriendlyName);
    }

    @Override
    public void dispose() {
        // Closing the client ends this provider's use; later load calls would use a closed client.
        client.close();
    }

    /**
     * Builds a map keyed by numeric EXIF tag with string values from the photo metadata; a zero
     * number or empty string counts as absent and is left out, and non-photo media gives an empty
     * map.
     */
    private static Map<Integer, String> getExif(MediaMetadata md) {
        final Map<Integer, String> exif = Maps.newHashMap();
        if (md.hasPhoto()) {
            final com.google.photos.types.proto.Photo photo = md.getPhoto();
            final float aperture = photo.getApertureFNumber();
            if (aperture != 0) {
                // FNumber
                exif.put(33437, APERTURE_FORMAT.format(aperture));
            }
            final Duration exposureTime = photo.getExposureTime();
            if (exposureTime.getSeconds() != 0 || exposureTime.getNanos() != 0) {
                // ExposureTime, in seconds as EXIF gives it
                exif.put(33434, String.valueOf(exposureTime.getSeconds() + exposureTime.getNanos() / 1e9));
            }
            final float focalLength = photo.getFocalLength();
            if (focalLength != 0) {
                // FocalLength
                exif.put(37386, FOCAL_LENGTH_FORMAT.format(focalLength));
            }
            final int iso = photo.getIsoEquivalent();
            if (iso != 0) {
                // ISOSpeedRatings
                exif.put(34855, String.valueOf(iso));
            }
            final String make = photo.getCameraMake();
            if (!Strings.isNullOrEmpty(make)) {
                // Make
                exif.put(271, make);
            }
            final String model = photo.getCameraModel();
            if (!Strings.isNullOrEmpty(model)) {
                // Model
                exif.put(272, model);
            }
        }
        return Maps.filterValues(exif, Objects::nonNull);
    }

    /**
     * Incremental only when not a full sync and the album was updated before; e.g. a last sync on
     * the 10th gives a start on the 3rd. Otherwise every date from the epoch is covered.
     */
    private Date getStartDate(Album lastUpdatedAlbum, boolean fullSync) {
        if (!fullSync && lastUpdatedAlbum != null) {
            return DateUtil.add(lastSyncTime, -RECENT_PHOTOS_SYNC_BACK_DAYS, TimeUnit.DAYS);
        } else {
            return DateUtil.EPOCH;
        }
    }

    /**
     * For "All Photos" only photos dated inside the window just searched can count as removed,
     * since older ones were not re-fetched; other albums use the base rule.
     */
    @Override
    public Iterable<Photo> getRemovedAlbumPhotos(Album album, Album lastUpdatedAlbum, Set<Photo> loadedPhotos, boolean fullSync) {
        if (Objects.equals(RECENT_PHOTOS_ALBUM_ID, album.getSourceId())) {
            // Field 5 is Calendar.DATE, so the start is cut back to midnight and the end raised to
            // the next midnight, matching the day-granular date filter the search used.
            final Date startTimeStamp = DateUtils.truncate(getStartDate(lastUpdatedAlbum, fullSync), 5);
            final Date endTimeStamp = DateUtils.ceiling(syncStartTime, 5);
            final Set<Photo> photos = db.photos().getPhotos(
                    new PhotoQueryParameters().withAlbum(album.getId()).withTimeStampBetween(startTimeStamp, endTimeStamp));
            // Photos stored in the window but not returned by this load; Sets.difference gives a
            // view over both sets.
            return Sets.difference(photos, loadedPhotos);
        } else {
            return super.getRemovedAlbumPhotos(album, lastUpdatedAlbum, loadedPhotos, fullSync);
        }
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(Album album, Album lastUpdatedAlbum, boolean fullSync) {
        final String albumId = album.getSourceId();
        final Iterable<MediaItem> mediaItems;
        // "All Photos" searches by date range across the whole library, the shared parent holds no
        // items of its own, and every other album is searched by its Google album id.
        if (Objects.equals(RECENT_PHOTOS_ALBUM_ID, albumId)) {
            final com.google.type.Date fromDate = toDate(getStartDate(lastUpdatedAlbum, fullSync));
            final com.google.type.Date toDate = toDate(syncStartTime);
            final DateFilter dateFilter = DateFilter.newBuilder().addRanges(
                    DateRange.newBuilder().setStartDate(fromDate).setEndDate(toDate).build()).build();
            mediaItems = client.searchMediaItems(SearchMediaItemsRequest.newBuilder().setFilters(
                    Filters.newBuilder().setDateFilter(dateFilter).build()).setPageSize(PHOTOS_PER_PAGE).build()).iterateAll();
        } else if (Objects.equals(SHARED_ALBUMS_ALBUM_ID, albumId)) {
            mediaItems = Collections.emptyList();
        } else {
            mediaItems = client.searchMediaItems(
                    SearchMediaItemsRequest.newBuilder().setAlbumId(albumId).setPageSize(PHOTOS_PER_PAGE).build()).iterateAll();
        }
        // Null when the album was not seen by loadAlbum in this provider, in which case no
        // thumbnail is set.
        final String thumbnailPhotoId = albumCoverPhotoIds.get(album.getId());
        return StreamSupport.stream(mediaItems.spliterator(), false).map(new Function<MediaItem, Photo>() {
            // Position counter for the Photo index; it advances for skipped items too, so indices
            // can have gaps.
            float index = 0;
            @Override
            public Photo apply(MediaItem mediaItem) {
                final Optional<Photo> photo = loadPhoto(album, mediaItem, index++);
                // The thumbnail is filled only once, from the cover item, taking the size of the
                // loaded photo, and saved straight to the database.
                if (album.getThumbnail() == null && photo.isPresent() && Objects.equals(thumbnailPhotoId, mediaItem.getId())) {
                    LOG.debug("Updating album '{}' thumbnail dimensions to {} for photo: {}", album.getTitle(), photo.get().getSize(), photo.get().getId());
                    album.setThumbnail(makeThumbnail(thumbnailPhotoId, photo.get().getSize()));
                    db.albums().updateThumbnail(album);
                }
                return photo.orElse(null);
            }
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public Iterable<Album> loadAlbums() {
        // Albums that loadAlbum rejects become null and are dropped here.
        final Iterable<Album> myAlbums = StreamSupport.stream(client.listAlbums(ListAlbumsRequest.newBuilder().setPageSize(ALBUMS_PER_PAGE).build())
                .iterateAll().spliterator(), false).map(album -> loadAlbum(album, false).orElse(null))
                .filter(Objects::nonNull).collect(Collectors.toList());

        final Iterable<Album> allAlbums;
        if (includeSharedAlbumsInGallery || includeSharedAlbumsInScreensaver) {
            final Iterable<Album> sharedAlbums = StreamSupport.stream(
                    client.listSharedAlbums(ListSharedAlbumsRequest.newBuilder().setPageSize(ALBUMS_PER_PAGE).build())
                            .iterateAll().spliterator(), false).map(album -> loadAlbum(album, true).orElse(null))
                    .filter(Objects::nonNull).collect(Collectors.toList());
            allAlbums = Iterables.concat(myAlbums, sharedAlbums);
        } else {
            allAlbums = myAlbums;
        }
        // The synthetic albums come first and the filter keeps only the first album per id, so an
        // album in both lists keeps its own-album version rather than the shared one.
        return FluentIterable.of(makeRecentPhotosAlbum(), makeSharedAlbumsAlbum()).append(allAlbums).filter(new com.google.common.base.Predicate<Album>() {
            final Set<String> seenIds = Sets.newConcurrentHashSet();
            @Override
            public boolean apply(Album album) {
                return seenIds.add(album.getId());
            }
        }).filter(Objects::nonNull);
    }

    private Optional<Album> loadAlbum(com.google.photos.types.proto.Album googleAlbum, boolean shared) {
        final String title = googleAlbum.getTitle();
        // Albums with no title are skipped.
        if (Strings.isNullOrEmpty(title)) {
            return Optional.empty();
        }
        // For this user, albums whose title ends with a period are skipped
        if (filterClairesAlbums && title.endsWith(".")) {
            return Optional.empty();
        }

        // Album ids are the account id composed with the provider-typed Google id, so the same
        // Google album maps to the same row on each sync.
        final String albumId = DatabaseUtil.composeId(account.getId(), type.makeId(googleAlbum.getId()));
        albumCoverPhotoIds.put(albumId, googleAlbum.getCoverPhotoMediaItemId());
        // Shared albums hang under the shared parent and follow the two visibility settings; own
        // albums have no parent and are shown in both places. The media count is cast from long to
        // int.
        final Album album = new Album(albumId, shared ? sharedAlbumsAlbumId : null, type, source, googleAlbum.getId(), account.getId(), context, title,
                (int) googleAlbum.getMediaItemsCount(), 0, null, null, null, type.getDefaultPhotoSortMode(), 0,
                !shared || includeSharedAlbumsInGallery, !shared || includeSharedAlbumsInScreensaver, 27633349, true);
        return Optional.of(album);
    }

    private Optional<Photo> loadPhoto(Album album, MediaItem item, float index) {
        final MediaMetadata md = item.getMediaMetadata();
        // Metadata width and height are longs cast to int; a zero in either makes the item skipped
        // below.
        final Size size = new Size((int) md.getWidth(), (int) md.getHeight());

        if (size.getWidth() == 0 || size.getHeight() == 0) {
            LOG.debug("Skipping photo with no size: {}", item.getId());
            return Optional.empty();
        }
        // Contributor info exists only on some items, such as those in shared albums; an empty
        // display name is stored as null.
        final ContributorInfo contributorInfo = item.hasContributorInfo() ? item.getContributorInfo() : null;
        final Photo.Type type = getType(md);
        if (type == null) {
            LOG.debug("Skipping photo with no type: {}", item.getId());
            return Optional.empty();
        }

        // The photo id composes the album id with the item id, so one item in two albums gives two
        // Photo rows.
        final Photo photo = new Photo(DatabaseUtil.composeId(album.getId(), this.type.makeId(item.getId())), this.type, source, item.getId(), account.getId(),
                context, album.getId(), DateUtil.toDate(md.getCreationTime()), item.getFilename(), null, item.getDescription(),
                contributorInfo == null ? null : Strings.emptyToNull(contributorInfo.getDisplayName()), Photo.isPortrait(size), null, null, null, type, size, index, getExif(md));
        final Uri uri = GooglePhotosPhotoHandler.makeUri(account.getId(), item.getId());
        // The base URL is registered with the handler under the account-and-item uri, so later
        // loads through that uri can find it.
        photoHandler.setBaseUrl(uri, item.getBaseUrl());
        photo.addSource(new Source(size, Photo.Type.PHOTO, uri));

        // A video gets a second, video-type source only once Google reports processing READY;
        // until then only the still-image source exists.
        if (type == Photo.Type.VIDEO && md.getVideo().getStatus() == VideoProcessingStatus.READY) {
            photo.addSource(new Source(size, Photo.Type.VIDEO, uri));
        }
        return Optional.of(photo);
    }

    private static Photo.Type getType(MediaMetadata md) {
        // Video is checked before photo, so metadata carrying both counts as video; neither gives
        // null and the item is skipped.
        if (md.hasVideo()) {
            return Photo.Type.VIDEO;
        }
        if (md.hasPhoto()) {
            return Photo.Type.PHOTO;
        }
        return null;
    }

    private Album makeRecentPhotosAlbum() {
        // The "All Photos" album has no parent and is shown in both gallery and screensaver,
        // sorted newest first.
        return new Album(DatabaseUtil.composeId(account.getId(), type.makeId(RECENT_PHOTOS_ALBUM_ID)), null, type, source,
                RECENT_PHOTOS_ALBUM_ID, account.getId(), context, RECENT_PHOTOS_ALBUM_TITLE, 0, 0, null, null,
                null, Photo.PhotoSortMode.TIMESTAMP_DESC, Integer.MAX_VALUE, true, true, 27633349, false, true);
    }

    private Album makeSharedAlbumsAlbum() {
        // The shared-albums parent is shown only where the matching shared-album setting is on.
        return new Album(sharedAlbumsAlbumId, null, type, source,
                SHARED_ALBUMS_ALBUM_ID, account.getId(), context, SHARED_ALBUMS_ALBUM_TITLE, 0, 0, null, null,
                null, Photo.PhotoSortMode.TIMESTAMP_DESC, Integer.MAX_VALUE, includeSharedAlbumsInGallery, includeSharedAlbumsInScreensaver,
                27633349, false);
    }

    private Source makeThumbnail(String thumbnailPhotoId, Size size) {
        return new Source(size, Photo.Type.PHOTO, GooglePhotosPhotoHandler.makeUri(account.getId(), thumbnailPhotoId));
    }

    /**
     * Converts to a day-only Google date in the device's default time zone; Calendar months start
     * at 0, so January becomes month 1. Null gives null.
     */
    private static com.google.type.Date toDate(Date date) {
        if (date == null) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return com.google.type.Date.newBuilder().setDay(calendar.get(Calendar.DAY_OF_MONTH)).setMonth(calendar.get(Calendar.MONTH) + 1)
                .setYear(calendar.get(Calendar.YEAR)).build();
    }
}

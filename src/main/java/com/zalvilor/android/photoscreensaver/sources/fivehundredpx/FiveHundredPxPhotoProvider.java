/*
 * Serves public 500px feature feeds as albums and photos. Each provider is bound to one feature
 * and exposes one album per category, and each album's source id joins the category and feature
 * names with a colon. loadAlbumPhotos splits that id back apart to page through the highest-rated
 * photos. The account's per-album maximum caps both the stored photo count and how many photos
 * paging yields. Failures are rethrown unchecked through handleException.
 */
package com.zalvilor.android.photoscreensaver.sources.fivehundredpx;

import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.FiveHundredPxClient;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Category;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Feature;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.PhotoSize;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.Sort;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.constants.SortDirection;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables.Photo;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables.PhotoResponse;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.client.transferables.Source;
import com.zalvilor.android.photoscreensaver.sources.fivehundredpx.data.FiveHundredPxAccountData;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FiveHundredPxPhotoProvider extends PhotoProvider<FiveHundredPxAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(FiveHundredPxPhotoProvider.class);
    /**
     * Photos requested per page; also the step used when paging is checked against the album size
     * limit.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Size ids requested in the thumbnail query, so makeThumbnail has square candidates to pick
     * from.
     */
    private static final PhotoSize[] THUMBNAIL_SIZES = { PhotoSize.SQUARE_440, PhotoSize.SQUARE_600 };
    /**
     * A trimmed full name X gives the credit line "© X • 500px".
     */
    private static final String PHOTOGRAPHER_TEMPLATE = "© %s • 500px";
    /**
     * Album source ids are built from enum constant names as CATEGORY:FEATURE; for example,
     * category C and feature F give "C:F". The splitter below must use the same separator.
     */
    private static final Joiner ID_JOINER = Joiner.on(':');
    private static final Splitter ID_SPLITTER = Splitter.on(':');
    private static final Collection<Category> CATEGORIES = EnumSet.allOf(Category.class);
    private static final Predicate<Photo> SAFE_FOR_WORK_FILTER = new Predicate<Photo>() {
        @Override
        public boolean apply(final Photo input) {
            return input.isSafeForWork();
        }
    };
    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    /**
     * Read from the account data once, at construction; a later change to that setting needs a new
     * provider.
     */
    private final int albumSizeLimit;

    private final FiveHundredPxClient client;
    /**
     * The feature that every album from loadAlbums is built for. Photo paging reads its feature
     * from the album id instead.
     */
    private final Feature feature;

    public FiveHundredPxPhotoProvider(
            final FiveHundredPxClient client,
            final Database db,
            final Account<FiveHundredPxAccountData> account,
            final Feature feature) {
        super(PhotoProviderType.FIVE_HUNDRED_PX, feature.getTitle(), db, account);
        this.client = client;
        this.albumSizeLimit = account.getData().getMaxPhotosPerAlbum();
        this.feature = feature;
        LOG.info("Created 500px photo provider.");
    }

    /**
     * Returns null for a size id that PhotoSize does not know, and callers skip such sources.
     * Otherwise the pixel size is derived from the photo's full width and height.
     */
    private static Size calculateSourceSize(final Photo photo, final Source source) {
        final PhotoSize photoSize = PhotoSize.fromId(source.getSize());
        return photoSize == null ? null : photoSize.calculateSize(photo.getWidth(), photo.getHeight());
    }

    /**
     * A JsonMappingException is wrapped with a feed-parsing message and thrown here. Anything else
     * goes through Throwables.propagate, which rethrows runtime exceptions and errors unchanged
     * and wraps checked ones. Because this never returns normally, callers write throw
     * handleException(e).
     */
    private static RuntimeException handleException(final Exception e) {
        if (e instanceof JsonMappingException) {
            throw new RuntimeException("Error parsing 500px feed.", e);
        }
        return Throwables.propagate(e);
    }

    /**
     * Builds the app's Photo for one 500px photo in an album, and the Optional is always present.
     * The id combines the album id with the typed photo id. A name of "untitled", in any letter
     * case, becomes no title, and photos not marked safe for work are stored with type OTHER.
     */
    private Optional<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo> loadPhoto(final Album album, final Photo photo) {
        final String photographer = String.format(PHOTOGRAPHER_TEMPLATE, photo.getUser().getFullname().trim());
        final String title = "untitled".equalsIgnoreCase(photo.getName()) ? null : photo.getName();
        final Size fullSize = new Size(photo.getWidth(), photo.getHeight());

        final com.zalvilor.android.photoscreensaver.db.dao.photo.Photo dbPhoto = new com.zalvilor.android.photoscreensaver.db.dao.photo.Photo(
                DatabaseUtil.composeId(album.getId(), type.makeId(photo.getId())),
                type,
                this.source,
                Long.toString(photo.getId()),
                this.account.getId(),
                album.getContext(),
                album.getId(),
                photo.getCreated(),
                null,
                null,
                title,
                photographer,
                com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.isPortrait(fullSize),
                photo.getLatitude(),
                photo.getLongitude(),
                null,
                photo.isSafeForWork() ? com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.PHOTO : com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.OTHER,
                fullSize,
                0f,
                Collections.emptyMap()
        );

        // Each source with a known size id becomes a PHOTO source. Unknown ids are logged and
        // dropped, so a photo can end up with fewer sources than 500px listed.
        for (Source source : photo.getSources()) {
            final Size sourceSize = calculateSourceSize(photo, source);
            if (sourceSize == null) {
                LOG.debug("Skipping unknown photo size: {}", source.getSize());
                continue;
            }
            dbPhoto.addSource(new com.zalvilor.android.photoscreensaver.db.dao.Source(sourceSize, com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.PHOTO, Uri.parse(source.getUrl())));
        }

        return Optional.of(dbPhoto);
    }

    /**
     * Makes three requests per category: the oldest photo by creation time, the ten highest-rated
     * photos in the thumbnail sizes, and the newest photo. Any response may be null, which leaves
     * the related count, date or thumbnail empty or zero.
     */
    private Album makeAlbum(final Feature feature, final Category category) {
        LOG.debug("Found album: {}", category.getName());
        final PhotoResponse oldestPhoto = client.getPhotos(feature, category, Sort.CREATED_AT, SortDirection.ASC, 1, 1);
        final PhotoResponse thumbnails = client.getPhotos(feature, category, Sort.HIGHEST_RATING, SortDirection.DESC, 1, 10, THUMBNAIL_SIZES);
        final PhotoResponse newestPhotos = client.getPhotos(feature, category, Sort.CREATED_AT, SortDirection.DESC, 1, 1);

        final Photo oldestPhotoObject = oldestPhoto == null ? null : Iterables.getFirst(oldestPhoto.getPhotos(), null);
        // The thumbnail is the first safe-for-work photo among the ten; if none qualifies, the
        // album has no thumbnail.
        final Photo thumbnailObject = thumbnails == null ? null : Iterables.getFirst(Iterables.filter(thumbnails.getPhotos(), SAFE_FOR_WORK_FILTER), null);
        final Photo newestPhotoObject = newestPhotos == null ? null : Iterables.getFirst(newestPhotos.getPhotos(), null);

        final String sourceId = ID_JOINER.join(category.name(), feature.name());
        // The stored photo count is the total from the newest-photo response, capped at the limit.
        // For example, 2,500 items with a limit of 500 gives 500, and a null response gives 0.
        return new Album(
                type.makeId(sourceId),
                null,
                type,
                source,
                sourceId,
                account.getId(),
                context,
                Preconditions.checkNotNull(category.getName()),
                Math.min(newestPhotos == null ? 0 : newestPhotos.getTotalItems(), albumSizeLimit),
                0,
                oldestPhotoObject == null ? null : oldestPhotoObject.getCreated(),
                newestPhotoObject == null ? null : newestPhotoObject.getCreated(),
                makeThumbnail(thumbnailObject).orElse(null),
                type.getDefaultPhotoSortMode(),
                0f,
                VISIBLE_IN_SCREENSAVER,
                VISIBLE_IN_GALLERY,
                311,
                false);
    }

    /**
     * Collects the photo's sources that have known sizes and lets SourceUtil.getSource choose one
     * for THUMBNAIL_SIZE under center-crop scaling. A null photo gives an empty result.
     */
    private Optional<com.zalvilor.android.photoscreensaver.db.dao.Source> makeThumbnail(final Photo photo) {
        if (photo == null) {
            return Optional.empty();
        }
        final Collection<com.zalvilor.android.photoscreensaver.db.dao.Source> sources = Lists.newLinkedList();
        for (Source source : photo.getSources()) {
            final Size sourceSize = calculateSourceSize(photo, source);
            if (sourceSize == null) {
                continue;
            }
            sources.add(new com.zalvilor.android.photoscreensaver.db.dao.Source(sourceSize, com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.PHOTO, Uri.parse(source.getUrl())));
        }
        return SourceUtil.getSource(sources, THUMBNAIL_SIZE, ImageView.ScaleType.CENTER_CROP, false);
    }

    @Override
    public Iterable<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo> loadAlbumPhotos(final Album album, final Album dbAlbum, final boolean forceUpdate) {
        return new PageIterable<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo>() {

            private int page = 1;

            @Override
            protected Iterator<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo> loadNextPage() {
                LOG.debug("Loading page {} of photos", page);
                try {
                    final List<String> sourceIdParts = ID_SPLITTER.splitToList(album.getSourceId());
                    // A source id without exactly two colon-separated parts fails with
                    // IllegalStateException, and a part that names no enum constant makes valueOf
                    // throw. Both pass through handleException unchanged.
                    Preconditions.checkState(sourceIdParts.size() == 2, "Unrecognised album ID format: %s", album.getId());
                    final Category category = Category.valueOf(sourceIdParts.get(0));
                    final Feature feature = Feature.valueOf(sourceIdParts.get(1));
                    final PhotoResponse result = client.getPhotos(feature, category, Sort.HIGHEST_RATING, SortDirection.DESC, page, PAGE_SIZE);
                    // A null response ends paging with an empty page.
                    if (result == null) {
                        markFinished();
                        return Collections.emptyIterator();
                    }

                    // Paging stops after the last page 500px reports, or once full pages would
                    // reach the limit. With a limit of 250, page 1 ends at 100 and page 2 at 200.
                    // Page 3 ends at 300, which is at least 250, so it is the last page. Its
                    // remaining is 250 - 200 = 50, which trims it to 50 photos.
                    if (page >= result.getTotalPages() || page * PAGE_SIZE >= albumSizeLimit) {
                        markFinished();
                    }
                    // Photos still allowed, counting full pages already fetched before this one.
                    final int remaining = albumSizeLimit - (page - 1) * PAGE_SIZE;
                    // The counter moves on only after remaining has been computed from the page
                    // just fetched.
                    page++;

                    return FluentIterable.from(result.getPhotos())
                            .transform(new Function<Photo, com.zalvilor.android.photoscreensaver.db.dao.photo.Photo>() {
                                @Override
                                public com.zalvilor.android.photoscreensaver.db.dao.photo.Photo apply(final Photo input) {
                                    return loadPhoto(album, input).orElse(null);
                                }
                            })
                            .filter(Predicates.notNull())
                            .limit(remaining)
                            .iterator();
                } catch (Exception e) {
                    throw handleException(e);
                }
            }
        };
    }

    @Override
    public Iterable<Album> loadAlbums() {
        return FluentIterable.from(CATEGORIES)
                .transform(new Function<Category, Album>() {
                    @Override
                    public Album apply(final Category input) {
                        try {
                            return makeAlbum(feature, input);
                        } catch (Exception e) {
                            throw handleException(e);
                        }
                    }
                });
    }
}

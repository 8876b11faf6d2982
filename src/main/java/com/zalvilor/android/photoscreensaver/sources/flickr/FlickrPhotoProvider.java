/*
 * Reads a Flickr user's photosets and their photos into the app's Album and Photo records.
 * loadAlbums and loadAlbumPhotos each return a lazy PageIterable that asks FlickrClient for one
 * page of PAGE_SIZE items at a time and stops after the first short page. Each photoset goes
 * through loadAlbum and each photo through loadPhoto, which pick dates, dimensions, caption,
 * location and one image source per available size. Items that fail or have an unknown media type
 * are dropped instead of ending the listing.
 */
package com.zalvilor.android.photoscreensaver.sources.flickr;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.flickr.client.Errors;
import com.zalvilor.android.photoscreensaver.sources.flickr.client.ExtendedPhotoset;
import com.zalvilor.android.photoscreensaver.sources.flickr.client.FlickrClient;
import com.zalvilor.android.photoscreensaver.sources.flickr.data.FlickrAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.Size;
import com.googlecode.flickrjandroid.photos.GeoData;
import com.googlecode.flickrjandroid.photosets.Photoset;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlickrPhotoProvider extends PhotoProvider<FlickrAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(FlickrPhotoProvider.class);

    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    private static final boolean VISIBLE_IN_GALLERY = true;

    /**
     * Used for both album and photo pages. Example: 1200 photos come back as pages of 500, 500 and
     * 200, and the short third page ends iteration; with exactly 1000, a third, empty page is
     * fetched before it stops.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Extra fields requested with every listing: "media" feeds MEDIA_TYPES, "geo" the location,
     * the date fields getPhotoDate, and the url_ entries the sizes read in loadPhoto and
     * makeThumbnail.
     */
    private static final Set<String> PHOTO_EXTRAS = ImmutableSet.of(
            "date_upload",
            "date_taken",
            "geo",
            "url_sq",
            "url_t",
            "url_s",
            "url_m",
            "url_n",
            "url_z",
            "url_c",
            "url_l",
            "url_o",
            "media"
    );

    /**
     * A media value missing from this map makes loadPhoto skip the item.
     */
    private static final Map<String, Photo.Type> MEDIA_TYPES = ImmutableMap.of(
            "photo", Photo.Type.PHOTO,
            "video", Photo.Type.VIDEO
    );

    private final FlickrClient flickr;
    /**
     * Owner whose photosets are listed; also part of the video playback URL.
     */
    private final String userId;

    public FlickrPhotoProvider(final String userId,
                               final String context,
                               final FlickrClient flickr,
                               final Database db,
                               final Account<FlickrAccountData> account) {
        super(PhotoProviderType.FLICKR, context, db, account);

        this.flickr = flickr;
        this.userId = userId;

        LOG.info("Created Flickr photo provider for user: {}", userId);
    }

    @Nullable
    private static Date getPhotoDate(final com.googlecode.flickrjandroid.photos.Photo photo) {
        if (photo.getDateTaken() != null) {
            return DateUtil.toUTC(photo.getDateTaken().getTime(), DateUtil.LOCAL);
        }
        if (photo.getDatePosted() != null) {
            return photo.getDatePosted();
        }
        if (photo.getDateAdded() != null) {
            return photo.getDateAdded();
        }
        return null;
    }

    /**
     * Wraps exceptions unchecked because the paging code runs inside Iterator methods, which
     * cannot throw checked exceptions.
     */
    private static RuntimeException handleException(final Exception e) {
        return new RuntimeException(e);
    }

    private Optional<Album> loadAlbum(final Photoset set) {
        // Any failure, such as a missing title, is logged and yields empty, so one bad photoset is
        // skipped instead of breaking the whole album list.
        try {
            final com.googlecode.flickrjandroid.photos.Photo thumb = set.getPrimaryPhoto();
            final String title = Preconditions.checkNotNull(set.getTitle(), "Album has no title");
            LOG.debug("Found album: {}", title);

            // Creation and update times exist only on ExtendedPhotoset; a plain Photoset passes 0
            // to DateUtil.toDate.
            final long dateCreate = set instanceof ExtendedPhotoset ? ((ExtendedPhotoset)set).getDateCreate() : 0;
            final long dateUpdate = set instanceof ExtendedPhotoset ? ((ExtendedPhotoset)set).getDateUpdate() : 0;
            final Album album = new Album(
                    type.makeId(set.getId()),
                    null,
                    type,
                    source,
                    set.getId(),
                    account.getId(),
                    context,
                    Preconditions.checkNotNull(title),
                    set.getPhotoCount(),
                    0,
                    DateUtil.toDate(dateCreate),
                    DateUtil.toDate(dateUpdate),
                    makeThumbnail(thumb).orElse(null),
                    type.getDefaultPhotoSortMode(),
                    0.0F,
                    true,
                    true,
                    27633349,
                    true
            );
            return Optional.of(album);
        } catch (final Exception e) {
            LOG.warn("Failed to load album: " + set.getId(), e);
            return Optional.empty();
        }
    }

    /**
     * index is the photo's position across all pages of the album, not within one page.
     */
    private Optional<Photo> loadPhoto(final Album album, final com.googlecode.flickrjandroid.photos.Photo photo, final int index) {
        final GeoData location = photo.getGeoData();
        final Date date = getPhotoDate(photo);

        // Returns empty for media types outside MEDIA_TYPES so the caller can filter the item out.
        final Photo.Type type = MEDIA_TYPES.get(photo.getMedia());
        if (type == null) {
            return Optional.empty();
        }

        int width = photo.getOriginalWidth();
        int height = photo.getOriginalHeight();

        // The original size object, when present, overrides the separately reported original width
        // and height.
        final Size size = photo.getOriginalSize();
        if (size != null) {
            width = size.getWidth();
            height = size.getHeight();
        }

        @Nullable final String caption = Strings.emptyToNull(photo.getTitle());
        String title = null;
        String description = null;
        // A caption containing ".jpg" in any case is taken as a file name and becomes the title,
        // and any other caption becomes the description. Example: "IMG_0042.JPG" is a title and
        // "Beach at dusk" is a description.
        if (caption != null) {
            if (caption.toLowerCase().contains(".jpg")) {
                title = caption;
            } else {
                description = caption;
            }
        }

        final android.util.Size dimensions = new android.util.Size(width, height);
        // The row id depends on the album as well as on the photo's own id.
        final Photo albumPhoto = new Photo(
                DatabaseUtil.composeId(album.getId(), this.type.makeId(photo.getId())),
                this.type,
                source,
                photo.getId(),
                account.getId(),
                context,
                album.getId(),
                date,
                title,
                null,
                description,
                null,
                Photo.isPortrait(dimensions),
                location == null ? null : (double)location.getLatitude(),
                location == null ? null : (double)location.getLongitude(),
                null,
                type,
                dimensions,
                index,
                Collections.emptyMap()
        );
        // Each size Flickr returned is added as a source; sizeToSource gives null for sizes
        // missing from the response.
        albumPhoto.addSource(sizeToSource(photo.getSquareSize()));
        albumPhoto.addSource(sizeToSource(photo.getSmallSize()));
        albumPhoto.addSource(sizeToSource(photo.getThumbnailSize()));
        albumPhoto.addSource(sizeToSource(photo.getMediumSize()));
        albumPhoto.addSource(sizeToSource(photo.getLargeSize()));
        albumPhoto.addSource(sizeToSource(photo.getLargeSquareSize()));
        albumPhoto.addSource(sizeToSource(photo.getOriginalSize()));

        // Videos also get a playback page URL built from the owner, the photo id and the secret,
        // and it uses the photo's own dimensions.
        if (type == Photo.Type.VIDEO) {
            final android.util.Size videoDimensions = albumPhoto.getSize();
            final Uri videoUri = Uri.parse(String.format("https://www.flickr.com/photos/%s/%s/play/site/%s/", userId, photo.getId(), photo.getSecret()));
            final Source videoSource = new Source(videoDimensions, Photo.Type.VIDEO, videoUri);
            albumPhoto.addSource(videoSource);
        }

        return Optional.of(albumPhoto);
    }

    /**
     * Album covers use only the medium size; a missing primary photo or a missing medium size
     * gives no thumbnail.
     */
    private Optional<Source> makeThumbnail(final com.googlecode.flickrjandroid.photos.Photo photo) {
        if (photo == null) {
            return Optional.empty();
        }
        final Size size = photo.getMediumSize();
        if (size == null) {
            return Optional.empty();
        }
        return Optional.of(new Source(new android.util.Size(size.getWidth(), size.getHeight()), Photo.Type.PHOTO, Uri.parse(size.getSource())));
    }


    @Nullable
    private static Source sizeToSource(final Size size) {
        if (size == null) {
            return null;
        }
        return new Source(new android.util.Size(size.getWidth(), size.getHeight()), Photo.Type.PHOTO, Uri.parse(size.getSource()));
    }

    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, @Nullable final Album photosAlbum, final boolean forThumbnail) {
        return new PageIterable<Photo>() {
            private int page = 1;

            @Override
            protected Iterator<Photo> loadNextPage() {
                LOG.debug("Loading page {} of photos", page);
                try {
                    final PhotoList photos = flickr.getPhotos(album.getSourceId(), PHOTO_EXTRAS, 0, PAGE_SIZE, page).getPhotoList();
                    // markFinished is called before the page is returned, so the short last page
                    // is still delivered.
                    if (photos.size() < PAGE_SIZE) {
                        markFinished();
                    }
                    // Computed before page is incremented. Example: on page 3 the offset is 1000,
                    // so that page's first photo gets index 1000.
                    final int offset = (page - 1) * PAGE_SIZE;
                    page++;
                    // next() returns null for photos that loadPhoto rejects, and Iterators.filter
                    // hides them from the caller.
                    return Iterators.filter(new Iterator<Photo>() {
                        int index = 0;

                        @Override
                        public synchronized boolean hasNext() {
                            return index < photos.size();
                        }

                        @Override
                        public synchronized Photo next() {
                            final int pos = offset + index;
                            final Optional<Photo> photo = loadPhoto(album, photos.get(index), pos);
                            index++;
                            return photo.orElse(null);
                        }
                    }, Objects::nonNull);
                } catch (final Exception e) {
                    // A missing photoset ends this album's listing with no photos; any other error
                    // is rethrown unchecked.
                    if ((e instanceof FlickrException && Errors.PHOTOSET_NOT_FOUND.matches((FlickrException) e))) {
                        LOG.warn("No photoset found for {}", album.getTitle());
                        markFinished();
                        return Collections.emptyIterator();
                    }
                    throw handleException(e);
                }
            }
        };
    }

    @Override
    public Iterable<Album> loadAlbums() {
        return new PageIterable<Album>() {
            private int page = 1;

            @Override
            protected Iterator<Album> loadNextPage() {
                LOG.debug("Loading page {} of albums", page);
                try {
                    final Collection<Photoset> photosets = flickr.getPhotosetList(userId, PHOTO_EXTRAS, PAGE_SIZE, page).getPhotosets();
                    if (photosets.size() < PAGE_SIZE) {
                        markFinished();
                    }
                    page++;
                    return photosets.stream().map(set -> loadAlbum(set).orElse(null)).filter(Objects::nonNull).iterator();
                } catch (final Exception e) {
                    throw handleException(e);
                }
            }
        };
    }
}

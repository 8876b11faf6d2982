/*
 * Reads one Facebook user's albums and their photos through the facebook4j client and turns them
 * into the app's Album and Photo records. loadAlbums and loadAlbumPhotos each return a
 * PageIterable whose loadNextPage fetches the first page with an explicit field list and later
 * pages through the stored Paging cursor, finishing when a page comes back null or empty. Each API
 * item is converted by loadAlbum or loadPhoto, and items that fail or have no images are dropped
 * without stopping the page. Other API errors leave loadNextPage as unchecked exceptions.
 */
package com.zalvilor.android.photoscreensaver.sources.facebook;

import android.net.Uri;
import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.facebook.data.FacebookAccountData;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.zalvilor.android.photoscreensaver.util.SourceUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Ordering;
import com.google.common.collect.Lists;

import facebook4j.Album;
import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.Image;
import facebook4j.Paging;
import facebook4j.Photo;
import facebook4j.Place;
import facebook4j.Reading;
import facebook4j.ResponseList;
import facebook4j.internal.json.PhotoJSONImplUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import org.slf4j.Logger;

public class FacebookPhotoProvider extends PhotoProvider<FacebookAccountData> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(FacebookPhotoProvider.class);

    /**
     * Used when the API gives an album no name.
     */
    private static final String DEFAULT_ALBUM_NAME = "Untitled Album";

    /**
     * Fields requested for every photo; loadPhoto reads only these, so a newly used Photo getter
     * needs its field listed here.
     */
    private static final String[] PHOTO_FIELDS = new String[] {"id", "created_time", "place", "images", "name", "width", "height"};
    /**
     * The cover photo is requested inline with the same photo fields, so getThumbnail can parse it
     * without another request; the last entry becomes
     * cover_photo{id,created_time,place,images,name,width,height}.
     */
    private static final String[] ALBUM_FIELDS = new String[] {"id", "name", "count", "created_time", "updated_time", "cover_photo{" + Joiner.on(',').join(PHOTO_FIELDS) + "}"};

    /**
     * Compares by width only, so two images of equal width count as the same size whatever their
     * heights.
     */
    private static final Ordering<Image> IMAGE_SIZE_ORDERING = new Ordering<Image>() {
        @Override
        public int compare(Image img1, Image img2) {
            return Integer.compare(img1.getWidth(), img2.getWidth());
        }
    };

    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final boolean VISIBLE_IN_SCREENSAVER = true;

    /**
     * The Facebook user whose albums loadAlbums lists.
     */
    private final String userId;
    private final Facebook facebook;

    public FacebookPhotoProvider(Facebook facebook, String userId, String sourceName, Database db, Account<FacebookAccountData> account) {
        super(PhotoProviderType.FACEBOOK, sourceName, db, account);
        this.facebook = facebook;
        this.userId = userId;
    }

    /**
     * Guards the empty case because Guava's Ordering.max throws on an empty collection.
     */
    private static Optional<Image> getLargestImage(Collection<Image> images) {
        if (images.isEmpty()) {
            return Optional.empty();
        }
        // For images of 320x240 and 960x720 this picks the 960-wide one.
        return Optional.of(IMAGE_SIZE_ORDERING.max(images));
    }

    /**
     * Builds a Source for every size of the album's cover photo and lets SourceUtil pick one for
     * THUMBNAIL_SIZE with center-crop scaling. A 404 gives empty, while any other API error
     * propagates.
     */
    private Optional<Source> getThumbnail(Album album) throws FacebookException {
        try {
            // Parses the cover_photo object requested through ALBUM_FIELDS; null means the album
            // has no cover.
            final Photo coverPhoto = PhotoJSONImplUtil.parse(album.getCoverPhoto());
            if (coverPhoto == null) {
                return Optional.empty();
            }

            final Collection<Source> sources = Lists.newLinkedList();
            for (Image image : coverPhoto.getImages()) {
                sources.add(new Source(
                        new Size(image.getWidth(), image.getHeight()),
                        com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.PHOTO,
                        Uri.parse(image.getSource().toExternalForm())
                ));
            }

            return SourceUtil.getSource(sources, THUMBNAIL_SIZE, ImageView.ScaleType.CENTER_CROP, false);
        } catch (FacebookException e) {
            if (e.getStatusCode() == 404) {
                // Album has no thumbnail
                return Optional.empty();
            }
            throw e;
        }
    }

    /**
     * loadNextPage declares no checked exceptions, so the FacebookException is wrapped in an
     * unchecked one.
     */
    private static RuntimeException handleException(FacebookException e) {
        return new RuntimeException(e);
    }

    /**
     * Converts an API album to a stored Album, with an id from type.makeId of the Facebook id, the
     * Facebook id kept as sourceId and the name defaulted when missing. The only failure path is a
     * non-404 thumbnail error, which is logged and yields empty so one bad album does not stop the
     * listing.
     */
    private Optional<com.zalvilor.android.photoscreensaver.db.dao.album.Album> loadAlbum(Album album) {
        LOG.debug("Found album: {}", album.getName());

        try {
            return Optional.of(new com.zalvilor.android.photoscreensaver.db.dao.album.Album(
                    type.makeId(album.getId()),
                    null,
                    type,
                    source,
                    album.getId(),
                    account.getId(),
                    context,
                    Optional.ofNullable(album.getName()).orElse(DEFAULT_ALBUM_NAME),
                    album.getCount(),
                    0,
                    album.getCreatedTime(),
                    album.getUpdatedTime(),
                    getThumbnail(album).orElse(null),
                    type.getDefaultPhotoSortMode(),
                    0,
                    VISIBLE_IN_GALLERY,
                    true,
                    27633349,
                    true
            ));
        } catch (FacebookException e) {
            LOG.warn("Failed to load album: " + album.getId(), e);
            return Optional.empty();
        }
    }

    /**
     * Builds a Photo under ownerAlbum from an API photo and returns empty when the photo has no
     * images.
     */
    private Optional<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo> loadPhoto(com.zalvilor.android.photoscreensaver.db.dao.album.Album ownerAlbum, Photo photo) {
        // Place is optional; without it both the name and the location stay null.
        final String locationName = photo.getPlace() == null ? null : photo.getPlace().getName();
        // Null whenever there is no place; with a place, its location is read even if the name is
        // empty.
        final Place.Location location = Strings.isNullOrEmpty(locationName) && photo.getPlace() == null ? null : photo.getPlace().getLocation();

        final Optional<Image> largestImage = getLargestImage(photo.getImages());
        if (!largestImage.isPresent()) {
            return Optional.empty();
        }

        // Record size and portrait flag follow the widest image: images of 320x240 and 960x720
        // give a size of 960x720.
        final Size size = new Size(largestImage.get().getWidth(), largestImage.get().getHeight());
        // The id joins the album id with type.makeId of the photo id, so it depends on the owning
        // album as well as the photo.
        com.zalvilor.android.photoscreensaver.db.dao.photo.Photo p = new com.zalvilor.android.photoscreensaver.db.dao.photo.Photo(
                DatabaseUtil.composeId(ownerAlbum.getId(), type.makeId(photo.getId())),
                type,
                source,
                photo.getId(),
                account.getId(),
                context,
                ownerAlbum.getId(),
                photo.getCreatedTime(),
                null,
                null,
                photo.getName(),
                null,
                com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.isPortrait(size),
                location == null ? null : location.getLatitude(),
                location == null ? null : location.getLongitude(),
                locationName,
                com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.PHOTO,
                size,
                0,
                Collections.emptyMap()
        );

        // Every returned size is added, not just the largest, so each stays available as a Source.
        for (Image image : photo.getImages()) {
            p.addSource(new Source(
                    new Size(image.getWidth(), image.getHeight()),
                    com.zalvilor.android.photoscreensaver.db.dao.photo.Photo.Type.PHOTO,
                    Uri.parse(image.getSource().toExternalForm())
            ));
        }

        return Optional.of(p);
    }

    @Override
    public Iterable<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo> loadAlbumPhotos(final com.zalvilor.android.photoscreensaver.db.dao.album.Album album,
            final com.zalvilor.android.photoscreensaver.db.dao.album.Album parentAlbum, final boolean ordered) {
        // Returns at once; the API requests happen inside loadNextPage.
        return new PageIterable<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo>() {

            // Cursor from the last non-empty page; null means the first request has not been made
            // yet.
            private Paging<Photo> paging;

            @Override
            protected Iterator<com.zalvilor.android.photoscreensaver.db.dao.photo.Photo> loadNextPage() {
                LOG.debug("Loading page of photos");
                try {
                    final ResponseList<Photo> photos;
                    // The first page asks for PHOTO_FIELDS explicitly, and later pages follow the
                    // cursor from the previous response.
                    if (paging == null) {
                        photos = facebook.getAlbumPhotos(album.getSourceId(),
                                new Reading()
                                        .fields(PHOTO_FIELDS)
                        );
                    } else {
                        photos = facebook.fetchNext(paging);
                    }

                    // A null or empty page ends paging via markFinished. Photos without images are
                    // filtered out, so a non-empty page can still yield fewer items, even none.
                    if (photos != null && !photos.isEmpty()) {
                        // Saved before converting so the next call fetches the following page.
                        paging = photos.getPaging();

                        return photos.stream()
                                .map(item -> loadPhoto(album, item))
                                .filter(Optional::isPresent)
                                .map(Optional::get)
                                .iterator();
                    } else {
                        markFinished();
                        return Collections.emptyIterator();
                    }
                } catch (FacebookException e) {
                    // Any API failure while paging surfaces as a RuntimeException wrapping the
                    // FacebookException.
                    throw handleException(e);
                }
            }
        };
    }

    @Override
    public Iterable<com.zalvilor.android.photoscreensaver.db.dao.album.Album> loadAlbums() {
        // Same paging scheme as loadAlbumPhotos, but starting from the user's album list requested
        // with ALBUM_FIELDS.
        return new PageIterable<com.zalvilor.android.photoscreensaver.db.dao.album.Album>() {

            private Paging<Album> paging;

            @Override
            protected Iterator<com.zalvilor.android.photoscreensaver.db.dao.album.Album> loadNextPage() {
                LOG.debug("Loading page of albums");
                try {
                    final ResponseList<Album> albums;
                    if (paging == null) {
                        albums = facebook.getAlbums(userId, new Reading().fields(ALBUM_FIELDS));
                    } else {
                        albums = facebook.fetchNext(paging);
                    }

                    if (albums != null && !albums.isEmpty()) {
                        paging = albums.getPaging();
                        // Albums whose conversion fails are dropped; the method reference binds
                        // loadAlbum to the enclosing provider.
                        return albums.stream()
                                .map(FacebookPhotoProvider.this::loadAlbum)
                                .filter(Optional::isPresent)
                                .map(Optional::get)
                                .iterator();
                    } else {
                        markFinished();
                        return Collections.emptyIterator();
                    }
                } catch (FacebookException e) {
                    throw handleException(e);
                }
            }
        };
    }
}

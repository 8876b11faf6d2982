/*
 * Reads Picasa Web Albums feeds through a PicasawebService built once in the constructor. Three
 * public methods fill URL templates with the user, paging and size parameters and hand the URL to
 * getFeed, which turns any failure into an IOException. The static helpers take values out of
 * returned entries: dates, photo counts, the first thumbnail, and a Photo.Type chosen from stream
 * ids, video status and MIME type.
 */
package com.zalvilor.android.photoscreensaver.sources.google.client;

import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.sources.google.GphotoAlbumType;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.api.client.auth.oauth2.Credential;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.gdata.client.Query;
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.AbstractExtension;
import com.google.gdata.data.Content;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.IFeed;
import com.google.gdata.data.MediaContent;
import com.google.gdata.data.media.mediarss.MediaGroup;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.GphotoPhotosUsed;
import com.google.gdata.data.photos.GphotoStreamId;
import com.google.gdata.data.photos.GphotoTimestamp;
import com.google.gdata.data.photos.GphotoVideoStatus;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.ContentType;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class PicasaClient {

    private static final String PICASA_API = "https://picasaweb.google.com/data/feed/api";

    /**
     * The %s slots are filled by String.format in argument order. Here that order is user, imgmax,
     * start-index, max-results, thumbsize and then the URL-encoded query.
     */
    private static final String USER_PHOTO_FEED_WITH_SEARCH = "https://picasaweb.google.com/data/feed/api/user/%s?kind=photo&imgmax=%s&start-index=%s&max-results=%s&thumbsize=%s&q=%s&entry(gphoto:id,gphoto:albumid)";
    private static final String ALBUM_PHOTO_FEED            = "https://picasaweb.google.com/data/feed/api/user/%s/albumid/%s/?kind=photo&imgmax=%s&start-index=%s&max-results=%s&thumbsize=%s";
    private static final String USER_ALBUM_FEED             = "https://picasaweb.google.com/data/feed/api/user/%s?kind=album&start-index=%s&max-results=%s&thumbsize=%s&showall=true";

    /**
     * Passed as the thumbsize parameter in every feed URL.
     */
    private static final String THUMBNAIL_WIDTH = "400c";

    private static final String ARCHIVED_STREAM_ID = "archive";

    public static final int PAGE_SIZE          = 500;
    /**
     * Sent as imgmax in both photo feeds.
     */
    public static final int REQUEST_IMAGE_SIZE = 1600;

    private static final ContentType GIF_TYPE = new ContentType("image/gif");

    private final PicasawebService picasa;

    public PicasaClient(final String applicationName, final Credential credential) {
        this.picasa = createPicasaClient(applicationName, credential);
    }

    /**
     * For example, offset 1 and size 500 give
     * "...?kind=album&start-index=1&max-results=500&thumbsize=400c&showall=true".
     */
    public UserFeed getUserAlbumFeed(final String userId, final int offset, final int size) throws IOException {
        return getFeed(new URL(String.format(USER_ALBUM_FEED, userId, offset, size, THUMBNAIL_WIDTH)), UserFeed.class);
    }

    public AlbumFeed getUserAlbumPhotoFeed(final String userId, final String albumId, final int offset, final int size) throws IOException {
        return getFeed(new URL(String.format(ALBUM_PHOTO_FEED, userId, albumId, REQUEST_IMAGE_SIZE, offset, size, THUMBNAIL_WIDTH)), AlbumFeed.class);
    }

    /**
     * The query is URL-encoded as UTF-8 before it is formatted in, so "beach party" becomes
     * "beach+party" and a '&' in the query cannot end the parameter early.
     */
    public UserFeed getUserPhotoFeedSearch(final String userId, final int offset, final int size, final String query) throws IOException {
        final String encodedQuery = URLEncoder.encode(query, "UTF-8");
        return getFeed(
                new URL(String.format(USER_PHOTO_FEED_WITH_SEARCH, userId, REQUEST_IMAGE_SIZE, offset, size, THUMBNAIL_WIDTH, encodedQuery)),
                UserFeed.class
        );
    }

    /**
     * Catches every Exception, including the service's checked exceptions, and rethrows it wrapped
     * in IOException, so callers deal with a single exception type.
     */
    private <F extends IFeed> F getFeed(final URL feedUrl, final Class<F> feedClass) throws IOException {
        try {
            // Tolerate extension elements the schema does not declare.
            AbstractExtension.disableStrictValidation();
            return picasa.query(new Query(feedUrl), feedClass);
        } catch (final Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Fixes the protocol to V3 and registers GphotoAlbumType as an extension of AlbumEntry so that
     * album entries can carry it. With a null credential, no OAuth2 credentials are set on the
     * service.
     */
    private static PicasawebService createPicasaClient(final String applicationName, final Credential credential) {
        final PicasawebService picasa = new PicasawebService(applicationName);
        picasa.setProtocolVersion(PicasawebService.Versions.V3);
        if (credential != null) {
            picasa.setOAuth2Credentials(credential);
        }
        picasa.getExtensionProfile().declare(AlbumEntry.class, GphotoAlbumType.class);
        return picasa;
    }


    /**
     * Returns null for a missing timestamp or a missing value; otherwise the value is converted
     * with DateUtil.UTC.
     */
    public static Date convertTimestamp(final GphotoTimestamp timestamp) {
        if (timestamp == null || timestamp.getValue() == null) {
            return null;
        } else {
            return DateUtil.toUTC(timestamp.getValue(), DateUtil.UTC);
        }
    }

    /**
     * Returns null for a null input. With a shift, the shift is taken off the raw millisecond
     * value.
     */
    public static Date convertDateTime(final DateTime timestamp) {
        if (timestamp == null) {
            return null;
        } else {
            final Integer timezoneShiftMinutes = timestamp.getTzShift();
            if (timezoneShiftMinutes == null) {
                // Without a timezone shift the value is treated as local time.
                return DateUtil.toUTC(timestamp.getValue(), DateUtil.LOCAL);
            } else {
                // The 60L makes the product long, so it cannot overflow int. A shift of 120
                // minutes gives 120 * 60 * 1000 = 7,200,000 ms, which is subtracted from the
                // value.
                final long timezoneShift = timezoneShiftMinutes * 60L * 1000;
                return DateUtil.toDate(timestamp.getValue() - timezoneShift);
            }
        }
    }

    /**
     * A missing GphotoPhotosUsed extension gives 0, and a negative count is clamped to 0.
     */
    public static int getNumPhotos(final GphotoEntry album) {
        final GphotoPhotosUsed numPhotos = album.getExtension(GphotoPhotosUsed.class);
        return numPhotos == null ? 0 : Math.max(numPhotos.getValue().intValue(), 0);
    }

    /**
     * Returns the first thumbnail of the entry's MediaGroup. If there is no MediaGroup or its
     * thumbnail list is empty, the result is absent.
     */
    public static Optional<MediaThumbnail> getThumbnail(final GphotoEntry photoEntry) {
        final MediaGroup mediaGroup = photoEntry.getExtension(MediaGroup.class);
        return Optional.fromNullable(mediaGroup == null ? null : Iterables.getFirst(mediaGroup.getThumbnails(), null));
    }

    /**
     * The checks run in order and the first match wins. An entry in the "archive" stream becomes
     * OTHER unless includeArchived is true, so an archived video with includeArchived false is
     * OTHER, not VIDEO. After that, a video-status extension gives VIDEO, GIF media content gives
     * ANIMATION, and anything else gives PHOTO.
     */
    public static Photo.Type getType(final GphotoEntry photoEntry, final boolean includeArchived) {
        final boolean isInPrivacyStream = Iterables.any(photoEntry.getRepeatingExtension(GphotoStreamId.class), new Predicate<GphotoStreamId>() {
            @Override
            public boolean apply(final GphotoStreamId streamId) {
                return ARCHIVED_STREAM_ID.equals(streamId.getValue());
            }
        });
        if (isInPrivacyStream && !includeArchived) {
            return Photo.Type.OTHER;
        }

        if (photoEntry.hasExtension(GphotoVideoStatus.class)) {
            return Photo.Type.VIDEO;
        }

        final Content content = photoEntry.getContent();
        if (content instanceof MediaContent) {
            final ContentType mimeType = ((MediaContent) content).getMimeType();
            if (GIF_TYPE.match(mimeType)) {
                return Photo.Type.ANIMATION;
            }
        }
        return Photo.Type.PHOTO;
    }
}

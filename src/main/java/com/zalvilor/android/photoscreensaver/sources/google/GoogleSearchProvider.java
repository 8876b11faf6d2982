/*
 * Answers a photo search by merging two sources: photos fetched page by page from the Picasa user
 * feed search for the main user id, and matching photo ids already stored in the local database.
 * findPhotos concatenates both, orders them with PHOTO_SORT over their timestamps and hands the
 * resulting id list to the database to get a Cursor. Remote results are requested only when the
 * selected user ids include this user id or the own-account id. Paging stops at the reported total
 * or on a not-found cause, and other feed failures surface as unchecked exceptions.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import android.database.Cursor;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.entities.PhotoTimestamp;
import com.zalvilor.android.photoscreensaver.search.provider.BasicSearchProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.client.PicasaClient;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.google.api.client.auth.oauth2.Credential;
import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.gdata.data.photos.GphotoAlbumId;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.GphotoPhotosUsed;
import com.google.gdata.data.photos.GphotoTimestamp;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.ParseException;
import com.google.gdata.util.ResourceNotFoundException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.d;
import org.slf4j.Logger;
import org.slf4j.b_2;

public class GoogleSearchProvider extends BasicSearchProvider {

    private static final String OWN_USER_ID = "default";
    private static final Logger LOG = b_2.a(GoogleSearchProvider.class);

    /**
     * Comparison is delegated to d.a on the two getTimestamp values; applied to the merged remote
     * and local results before their ids are extracted.
     */
    private static final Ordering<PhotoTimestamp> PHOTO_SORT = new Ordering<PhotoTimestamp>() {
        @Override
        public int compare(final PhotoTimestamp left, final PhotoTimestamp right) {
            return d.a(left.getTimestamp(), right.getTimestamp());
        }
    };

    private final PicasaClient picasa;
    private final Database db;

    private final String userId;
    private final Set<String> userIds;


    public GoogleSearchProvider(final String appName, final String userId, final Set<String> userIds, final Credential credential, final Database db) {
        super(PhotoProviderType.PICASA, db);
        this.picasa = new PicasaClient(appName, credential);
        this.userId = userId;
        this.userIds = userIds;
        this.db = db;
    }

    private Iterable<GphotoEntry> findGooglePhotos(final String query) {
        return new PageIterable<GphotoEntry>() {
            // One-based index of the next page's first entry, advanced by 500 after each feed
            // request.
            private int startIndex = 1;

            @Override
            protected Iterator<GphotoEntry> loadNextPage() {
                LOG.b("Loading page {}-{} of photos", startIndex, startIndex + 500);
                try {
                    final UserFeed feed = picasa.getUserPhotoFeedSearch(userId, startIndex, 500, query);
                    // The total is read from the GphotoPhotosUsed extension; when that extension
                    // is absent the total is 0, so the check below ends paging after the first
                    // page.
                    final int totalResults = feed.hasExtension(GphotoPhotosUsed.class) ? feed.getExtension(GphotoPhotosUsed.class).getValue().intValue() : 0;
                    startIndex += 500;
                    // Checked after advancing. With 1200 total results, pages start at 1, 501 and
                    // 1001; after the third page, 1501 > 1200 ends paging.
                    if ((startIndex) > totalResults)
                        markFinished();
                    return feed.getEntries().iterator();
                } catch (Exception e) {
                    final Throwable cause = e.getCause();
                    if (cause instanceof ResourceNotFoundException) {
                        LOG.c("Failed to find photos for user, Google reported: {}", cause.getMessage());
                        markFinished();
                        return Collections.emptyIterator();
                    } else {
                        throw GoogleSearchProvider.handleException(e);
                    }
                }
            }
        };
    }

    private Iterable<PhotoTimestamp> getMainAccountPhotoIds(final String query) {
        // Remote search is skipped unless the selected ids contain this provider's user id or the
        // own-account id, e.g. a set of just "default" passes for any userId.
        if (!userIds.contains(userId) && !userIds.contains(OWN_USER_ID)) {
            return Collections.emptyList();
        }
        return FluentIterable.from(findGooglePhotos(query)).transform(new Function<GphotoEntry, PhotoTimestamp>() {
            @Override
            public PhotoTimestamp apply(final GphotoEntry entry) {
                final GphotoAlbumId albumId = entry.getExtension(GphotoAlbumId.class);
                final GphotoTimestamp timestamp = entry.getExtension(GphotoTimestamp.class);
                // The id joins the album id and the photo id, each passed through type.makeId,
                // with DatabaseUtil.composeId; the entry's timestamp is converted by PicasaClient.
                return new PhotoTimestamp(DatabaseUtil.composeId(type.makeId(albumId.getValue()), type.makeId(entry.getGphotoId())), PicasaClient.convertTimestamp(timestamp));
            }
        });
    }

    private Iterable<PhotoTimestamp> getOtherAccountPhotoIds(final String query) {
        // Local part of the search: the database is queried with the raw query text, the provider
        // type and this user id.
        return db.photos().findIdByDescriptionLikeAndContextNot(query, type, userId);
    }

    @Override
    public Cursor findPhotos(final String query) {
        LOG.c("Searching for photos of: {}", query);

        // FluentIterable is lazy, so toSortedList is what pulls every remote page; entries found
        // in both sources are kept twice. Lists.transform then exposes only the ids as a lazy
        // view.
        final List<String> photoIds = Lists.transform(
                FluentIterable.from(getMainAccountPhotoIds(query)).
                        append(getOtherAccountPhotoIds(query)).
                        toSortedList(PHOTO_SORT), new Function<PhotoTimestamp, String>() {
                    @Override
                    public String apply(final PhotoTimestamp input) {
                        return input.getId();
                    }
                }
        );

        return db.photos().browseById(photoIds);
    }

    private static RuntimeException handleException(final Exception e) {
        // A StringIndexOutOfBoundsException anywhere in the cause chain is reported as a
        // ParseException and thrown right away; any other exception goes through
        // Throwables.propagate, which throws it itself, so the caller's throw statement exists
        // only to satisfy control flow.
        if (Throwables.getRootCause(e) instanceof StringIndexOutOfBoundsException) {
            throw Throwables.propagate(new ParseException("Error parsing string", e));
        }
        return Throwables.propagate(e);
    }

    @Override
    public String toString() {
        return "GoogleSearch";
    }
}

/*
 * Adapts a Picasa Web Albums account to the app's PhotoProvider contract. It pages through the
 * user's album feed and each album's photo feed, 500 entries at a time, and turns feed entries
 * into Album and Photo records with sources, sizes, location and EXIF metadata. Albums are
 * filtered by type, title prefix, a hard-coded per-account id and date list, and the account's
 * date-album setting. Recent instant-upload albums are not returned; loadAlbum collects them in
 * instantUploadAutoAlbums, and when enabled a single synthetic "All Photos" album built from them
 * follows the last album page. loadAlbumPhotos and getRemovedAlbumPhotos read that same list, so
 * the album iterable must be fully iterated before the synthetic album's photos are loaded.
 */
package com.zalvilor.android.photoscreensaver.sources.google;

import android.net.Uri;
import android.util.Size;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.DatabaseUtil;
import com.zalvilor.android.photoscreensaver.db.entities.Account;
import com.zalvilor.android.photoscreensaver.db.entities.Album;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.db.entities.Source;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.sources.google.client.PicasaClient;
import com.zalvilor.android.photoscreensaver.sources.google.data.GoogleAccountData;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.IteratorUtil;
import com.zalvilor.android.photoscreensaver.util.PageIterable;
import com.google.api.client.auth.oauth2.Credential;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gdata.data.Content;
import com.google.gdata.data.MediaContent;
import com.google.gdata.data.TextConstruct;
import com.google.gdata.data.geo.impl.GeoRssWhere;
import com.google.gdata.data.media.mediarss.MediaCredit;
import com.google.gdata.data.media.mediarss.MediaGroup;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.ExifTags;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.GphotoHeight;
import com.google.gdata.data.photos.GphotoPhotosUsed;
import com.google.gdata.data.photos.GphotoTimestamp;
import com.google.gdata.data.photos.GphotoWidth;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.ParseException;
import com.google.gdata.util.ResourceNotFoundException;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GooglePhotoProvider extends PhotoProvider<GoogleAccountData> {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePhotoProvider.class);

    /**
     * Every album this provider builds, real or synthetic, passes these two flags to the Album
     * constructor.
     */
    private static final boolean VISIBLE_IN_GALLERY = true;
    private static final boolean VISIBLE_IN_SCREENSAVER = true;
    /**
     * "#.#" keeps at most one decimal and drops a trailing zero, so 4.0f is written as "4" and
     * 5.66f as "5.7"; the aperture format below behaves the same way.
     */
    private static final DecimalFormat FOCAL_LENGTH_FORMAT = new DecimalFormat("#.#");
    private static final DecimalFormat APERTURE_FORMAT = new DecimalFormat("#.#");
    private static final String INSTANT_UPLOAD_ALBUM_TITLE = "All Photos";
    /**
     * Albums with either of these types are folded into the synthetic album instead of being
     * listed on their own.
     */
    private static final Set<String> INSTANT_UPLOAD_AUTO_ALBUM_TYPES = ImmutableSet.of("InstantUpload", "InstantUploadAuto");
    private static final Set<String> BLACKLISTED_ALBUM_TYPES = ImmutableSet.of("ProfilePhotos", "Buzz", "Blogger", "ScrapBook");
    private static final String HANGOUTS_ALBUM_PREFIX = "Hangout: ";
    /**
     * Matches only a full title of the form yyyy-MM-dd with a year from 1900 to 2099, a month from
     * 01 to 12 and a day from 01 to 31 regardless of month, so "2015-07-31" matches while
     * "2015-7-31" and "Trip 2015-07-31" do not.
     */
    private static final Pattern DATE_ALBUM_TITLE_PATTERN = Pattern.compile("^(19|20)\\d\\d[-](0[1-9]|1[012])[-](0[1-9]|[12][0-9]|3[01])$");

    /**
     * The two dates bound an exclusive creation-date window used by shouldIgnoreClairesAlbum.
     */
    private static final Date CLAIRES_ACCOUNT_HIDE_2004 = new Date(1085709018000L);
    private static final Date CLAIRES_ACCOUNT_HIDE_2011 = new Date(1319507418000L);
    private static final Set<String> CLAIRES_ACCOUNT_ALBUMS_TO_HIDE = ImmutableSet.of(
            "6427068047681257953", "6439310430887858049", "6445200645062295681", "5712876978094455761", "6425953467963216833", "6430771733673046801",
            "6426795473147312049", "6341817963544741601", "6427065973522595377", "6430849530849419505", "6430783015137923505", "6426793607687822865",
            "6270077873531233825", "6426791069042228545", "6430506584712191777", "6306893973748274545", "6341820506160486417", "5692773217411831857",
            "6306894802825564305", "6273077702378795969", "6306880722584991713", "6306878532230860945", "6306871603315685425", "6306875930480030801",
            "6306869765835443761", "6306848771942948625", "6306853835498478689", "6306856351089514049", "6306837721484392801", "6002495845620050433",
            "6306821257847764449", "6306822417613387633", "5756681396775314689", "6427816150236418753", "6430506584712191777", "6492813173401123201",
            "6427494143178292817", "6306898205501284481", "6306883028609741329", "6450134741327918337", "6306823594202101809"
    );
    private static final Set<String> CLAIRES_ACCOUNT_ALBUM_TITLES_TO_HIDE = ImmutableSet.of();
    /**
     * Ids in this set are checked first in shouldIgnoreClairesAlbum, so an album listed here stays
     * visible even if its id, title or date would hide it.
     */
    private static final Set<String> CLAIRES_ACCOUNT_ALBUMS_TO_SHOW = ImmutableSet.of(
            "5648956526277869713",
            "5625256194521674289",
            "6427488961153738417",
            "6306884582614065073",
            "5508737465422187169",
            "5449891271975898977",
            "6306832893746267041",
            "6274132026595263457",
            "6274126494453103601",
            "6274204714523727857",
            "6270913312545667745",
            "6270913825428496225",
            "6270907552946269489",
            "6270082086318949825",
            "6270075606803075569",
            "6266746398399393889",
            "6270073580550048257",
            "6270026406473327425",
            "6270024333902691169",
            "6270818660090858593"
    );

    private final PicasaClient picasa;
    private final String userId;

    private final boolean includeDateAlbums;
    private final boolean includeArchivedPhotos;
    /**
     * Built as the user id plus ".instantupload", so user "abc" gets "abc.instantupload";
     * isInstantUpload compares unmade album ids against it.
     */
    private final String instantUploadAlbumId;
    private final boolean includeInstantUploadAlbum;
    /**
     * Cutoff for collecting instant-upload sub-albums and for dropping stored photos from the
     * synthetic album: with 30 days configured, it is the construction time minus 30 × 86,400,000
     * ms.
     */
    private final Date includeInstantUploadPhotosFromDate;

    /**
     * Filled as a side effect while loadAlbum runs on album-feed entries, then read by
     * makeInstantUploadAlbum, loadAlbumPhotos and getRemovedAlbumPhotos; it stays empty until the
     * album iterable has been iterated.
     */
    private final Collection<GphotoEntry> instantUploadAutoAlbums = Lists.newLinkedList();

    public GooglePhotoProvider(String appName, String userId, String context, Credential credential, Database db, Account<GoogleAccountData> account) {
        super(PhotoProviderType.PICASA, context, db, account);
        this.picasa = new PicasaClient(appName, credential);
        this.userId = userId;

        this.includeDateAlbums = account.getData().isIncludeDateAlbums();
        this.includeArchivedPhotos = account.getData().isIncludeArchivedPhotos();
        this.instantUploadAlbumId = String.format("%s.instantupload", userId);
        final long numDaysForIncludeAllPhotosAlbum = account.getData().getNumDaysForIncludeAllPhotosAlbum();
        // A day count of zero or less turns the synthetic album off, although the cutoff date
        // below is still computed from it.
        this.includeInstantUploadAlbum = numDaysForIncludeAllPhotosAlbum > 0;
        this.includeInstantUploadPhotosFromDate = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(numDaysForIncludeAllPhotosAlbum));

        LOG.info("Created Google photo provider for user: {}", userId);
    }

    @Override
    public Iterable<Album> loadAlbums() {
        LOG.info("Loading albums");

        // Each call to loadNextPage fetches one page of the user feed; the iterable stops asking
        // once markFinished has been called.
        return new PageIterable<Album>() {

            // Picasa is 1-offset based
            private int startIndex = 1;

            @Override
            protected Iterator<Album> loadNextPage() {
                LOG.debug("Loading page {}-{} of photos", startIndex, startIndex + 500);
                try {
                    // On the first call this asks for entries 1 to 500 of the user's album feed.
                    final UserFeed page = picasa.getUserAlbumFeed(userId, startIndex, 500);
                    final int totalResults = page.getTotalResults();
                    startIndex += 500;
                    // Pages hold 500 entries and start at 1. For 1200 albums the start goes 1,
                    // 501, 1001, and after the third page 1501 > 1200 ends paging.
                    if (startIndex > totalResults) {
                        markFinished();
                    }

                    // Guava's transform is lazy, so loadAlbum, and with it the filling of
                    // instantUploadAutoAlbums, runs only as each album is pulled from this
                    // iterator; entries for which loadAlbum returns absent are dropped.
                    final Iterator<Album> versioned = FluentIterable.from(page.getEntries())
                            .transform(new Function<GphotoEntry, Album>() {
                                @Override
                                public Album apply(GphotoEntry entry) {
                                    return loadAlbum(entry).orNull();
                                }
                            })
                            .filter(Predicates.notNull())
                            .iterator();

                    // Only the last page gets the synthetic album, and only when the account
                    // enables it. Iterators.concat drains the page's albums before the second
                    // iterator, and the album is built through a Supplier rather than here because
                    // the lazy transform above has not yet collected the sub-albums at this point.
                    return isFinished() && includeInstantUploadAlbum ? Iterators.concat(versioned, IteratorUtil.lazy(new Supplier<Iterator<Album>>() {
                        @Override
                        public Iterator<Album> get() {
                            return makeInstantUploadAlbum().asSet().iterator();
                        }
                    })) : versioned;

                } catch (Exception e) {
                    // Only the direct cause is checked: a missing resource means the user has no
                    // albums and yields an empty final page, while any other failure is rethrown
                    // through handleException.
                    final Throwable t = e.getCause();
                    if (t instanceof ResourceNotFoundException) {
                        LOG.info("Failed to find albums for user, Google reported: {}", t.getMessage());
                        markFinished();
                        return Collections.emptyIterator();
                    }
                    throw handleException(e);
                }
            }
        };
    }

    /**
     * Merges the collected instant-upload sub-albums into one album and returns absent when none
     * were collected. The photo count is their sum, the created date is the earliest published
     * date, the updated date is the latest updated date, and the thumbnail comes from the most
     * recently updated sub-album that has one.
     */
    private Optional<Album> makeInstantUploadAlbum() {

        if (instantUploadAutoAlbums.isEmpty()) {
            return Optional.absent();
        }

        // min and max start null and are replaced only through the DateUtil.before and
        // DateUtil.after comparisons below.
        int photoCount = 0;
        Date min = null;
        Date max = null;
        MediaThumbnail thumbnail = null;
        for (GphotoEntry entry : instantUploadAutoAlbums) {
            photoCount += PicasaClient.getNumPhotos(entry);
            final Date published = PicasaClient.convertDateTime(entry.getPublished());
            if (DateUtil.before(published, min)) {
                min = published;
            }
            final Date updated = PicasaClient.convertDateTime(entry.getUpdated());
            if (DateUtil.after(updated, max)) {
                // Keep the previous thumbnail if the newest sub album has none
                final Optional<MediaThumbnail> latestThumbnail = PicasaClient.getThumbnail(entry);
                if (latestThumbnail.isPresent()) {
                    thumbnail = latestThumbnail.get();
                }
                max = updated;
            }
        }

        LOG.debug("Creating instant upload album out of {} sub albums with {} photos", instantUploadAutoAlbums.size(), photoCount);
        // The id comes from instantUploadAlbumId, which lets isInstantUpload recognise this album
        // later; unlike regular albums it is sorted by TIMESTAMP_DESC.
        return Optional.of(new Album(type.makeId(instantUploadAlbumId), null, type, type.getSource(), account.getId(), context, INSTANT_UPLOAD_ALBUM_TITLE,
                photoCount, 0, min, max, makeThumbnail(thumbnail).orNull(),
                Photo.SortMode.TIMESTAMP_DESC, 2147483647f, VISIBLE_IN_SCREENSAVER, VISIBLE_IN_GALLERY, 267, false));
    }

    /**
     * Turns a feed thumbnail into an image Source with its width, height and URL; a null thumbnail
     * gives absent, which callers turn into a null album thumbnail.
     */
    private Optional<Source> makeThumbnail(MediaThumbnail thumbnail) {
        return thumbnail == null ? Optional.<Source>absent() : Optional.of(new Source(new Size(thumbnail.getWidth(), thumbnail.getHeight()), Photo.Type.PHOTO, Uri.parse(thumbnail.getUrl())));
    }

    /**
     * Applies the album filters in a fixed order and builds an Album for entries that pass.
     * Instant-upload albums are collected only after the type, Hangouts prefix and per-account
     * checks, so an album hidden by any of these is never merged into the synthetic album; they
     * are collected before the date-title check, so includeDateAlbums does not affect them.
     */
    private Optional<Album> loadAlbum(GphotoEntry entry) {
        final String title = entry.getTitle().getPlainText();

        final GphotoAlbumType albumTypeExt = entry.getExtension(GphotoAlbumType.class);
        // An entry without the album-type extension has a null type, which matches neither the
        // blacklist nor the instant-upload set.
        final String albumType = albumTypeExt == null ? null : albumTypeExt.getValue();
        final Date created = PicasaClient.convertDateTime(entry.getPublished());

        // Ignore certain album types
        if (BLACKLISTED_ALBUM_TYPES.contains(albumType)) {
            LOG.debug("Skipping album (type={} blacklisted): {}", albumType, title);
            return Optional.absent();
        }

        if (title.startsWith(HANGOUTS_ALBUM_PREFIX)) {
            LOG.debug("Skipping hangouts album: {}", title);
            return Optional.absent();
        }

        // This extra filter runs only for the one hard-coded user id; every other account skips
        // it.
        if ("100000000000000000001".equals(userId) && shouldIgnoreClairesAlbum(entry.getGphotoId(), title, created)) {
            LOG.debug("Skipping Dana's album: {}", title);
            return Optional.absent();
        }

        // We munge all instant upload albums into a single album which we make ourselves by querying these albums
        if (INSTANT_UPLOAD_AUTO_ALBUM_TYPES.contains(albumType)) {
            // Only sub-albums published after the cutoff are collected; every instant-upload album
            // returns absent whether collected or not.
            if (DateUtil.after(created, includeInstantUploadPhotosFromDate)) {
                instantUploadAutoAlbums.add(entry);
            }
            return Optional.absent();
        }

        if (!includeDateAlbums && DATE_ALBUM_TITLE_PATTERN.matcher(title).matches()) {
            LOG.debug("Skipping album (auto generated date albums are blacklisted): {}", title);
            return Optional.absent();
        }

        LOG.debug("Found album: {} ({})", title, entry.getGphotoId());

        // Regular albums use their feed id for the Album id and are sorted by CUSTOM_ASC, with the
        // feed's photo count and dates.
        final Optional<MediaThumbnail> thumbnail = PicasaClient.getThumbnail(entry);
        return Optional.of(new Album(type.makeId(entry.getGphotoId()), null, type, type.getSource(), account.getId(), context, title,
                PicasaClient.getNumPhotos(entry), 0, created, PicasaClient.convertDateTime(entry.getUpdated()), makeThumbnail(thumbnail.orNull()).orNull(),
                Photo.SortMode.CUSTOM_ASC, 0.0f, VISIBLE_IN_SCREENSAVER, VISIBLE_IN_GALLERY, 267, true));
    }

    /**
     * Returns true when the album should be hidden. An id in the show set always wins. Otherwise
     * an id in the hide set or a title in the title set hides the album, as does a creation date
     * strictly between the two fixed dates; anything else stays visible.
     */
    private static boolean shouldIgnoreClairesAlbum(String id, String title, Date created) {

        if (CLAIRES_ACCOUNT_ALBUMS_TO_SHOW.contains(id)) {
            LOG.debug("Including {} ({})", title, id);
            return false;
        }

        if (CLAIRES_ACCOUNT_ALBUMS_TO_HIDE.contains(id) || CLAIRES_ACCOUNT_ALBUM_TITLES_TO_HIDE.contains(title)) {
            LOG.debug("Hiding {} ({}) based on ID or title", title, id);
            return true;
        }

        if (created.after(CLAIRES_ACCOUNT_HIDE_2004) && created.before(CLAIRES_ACCOUNT_HIDE_2011)) {
            LOG.debug("Hiding {} ({}) based on date", title, id);
            return true;
        }

        return false;
    }

    /**
     * type.unmakeId is applied first, so this expects the stored album id that type.makeId
     * produced.
     */
    private boolean isInstantUpload(String albumId) {
        return Objects.equals(instantUploadAlbumId, type.unmakeId(albumId));
    }

    /**
     * For a regular album this is one paged photo feed. For the synthetic album it lazily
     * concatenates the photo feeds of the collected sub-albums, reloading a sub-album only when
     * force is set, the album's version went up, or the sub-album changed after lastAlbum's
     * updated date.
     */
    @Override
    public Iterable<Photo> loadAlbumPhotos(final Album album, final Album lastAlbum, final boolean force) {
        LOG.debug("Loading album photos: {}", album.getTitle());
        if (isInstantUpload(album.getId())) {
            LOG.debug("Found instant upload album {}, using photos from {} sub albums", album, instantUploadAutoAlbums.size());
            // With no previous album the version is 0 and updated is null, and the reload test
            // runs with these values.
            final Date updated = lastAlbum == null ? null : lastAlbum.getUpdated();
            final int version = lastAlbum == null ? 0 : lastAlbum.getVersion();
            return FluentIterable.from(instantUploadAutoAlbums).transformAndConcat(new Function<GphotoEntry, Iterable<Photo>>() {
                @Override
                public Iterable<Photo> apply(GphotoEntry entry) {
                    final Date entryUpdated = PicasaClient.convertDateTime(entry.getUpdated());
                    // Example: if lastAlbum was updated at 10:00 and a sub-album at 11:00 it is
                    // reloaded; a sub-album last changed at 09:00 is skipped unless force is set
                    // or the version went up.
                    if (force || album.getVersion() > version || DateUtil.after(entryUpdated, updated)) {
                        return loadAlbumPhotos(entry.getGphotoId(), album);
                    }
                    LOG.trace("Skipping not-updated instant upload album: {}", entry.getTitle());
                    return Collections.emptyList();
                }
            });
        } else {
            // The unmade feed id is passed because the photo feed request needs the raw album id.
            return loadAlbumPhotos(type.unmakeId(album.getId()), album);
        }
    }

    /**
     * For the synthetic album, removals are computed per sub-album plus everything that fell
     * before the cutoff; other albums use the base class logic.
     */
    @Override
    public Iterable<Photo> getRemovedAlbumPhotos(Album album, Album prevAlbum, Set<Photo> photos) {
        if (isInstantUpload(album.getId())) {
            final Collection<Photo> removedPhotos = Sets.newHashSet();

            // Collect any removed photos from the instant upload sub-albums
            final Date updated = prevAlbum == null ? null : prevAlbum.getUpdated();
            // The reload test matches loadAlbumPhotos except for force. A sub-album that was
            // skipped there has no photos in the new set, so comparing it would wrongly mark all
            // its stored photos as removed.
            final int version = prevAlbum == null ? 0 : prevAlbum.getVersion();
            for (GphotoEntry entry : instantUploadAutoAlbums) {
                final Date entryUpdated = PicasaClient.convertDateTime(entry.getUpdated());
                if (album.getVersion() > version || DateUtil.after(entryUpdated, updated)) {
                    final String autoAlbumId = type.makeId(entry.getGphotoId());
                    // Stored photos are looked up by the same makeId value that loadPhoto uses as
                    // the first part of each photo id, and those missing from the freshly loaded
                    // set count as removed.
                    removedPhotos.addAll(Sets.difference(db.photos().findByIdPrefix(autoAlbumId), photos));
                }
            }

            // And any pre-dating photos that now should be excluded
            final Collection<Photo> olds = db.photos().findInAlbumBeforeDate(album.getId(), includeInstantUploadPhotosFromDate);
            // These are stored photos of the synthetic album dated before the cutoff; as days
            // pass, photos that drop out of a 30-day window are removed here even if their
            // sub-album is unchanged.
            LOG.trace("Found {} old photos to remove from instant upload", olds.size());
            removedPhotos.addAll(olds);
            LOG.trace("Found a total of {} photos to remove from instant upload", removedPhotos.size());
            return Iterables.<Photo>unmodifiableIterable(removedPhotos);
        } else {
            return super.getRemovedAlbumPhotos(album, prevAlbum, photos);
        }
    }

    /**
     * Pages through one album's photo feed. baseAlbumId is the raw feed id used for the request;
     * its made id becomes the prefix of every photo id, while album.getId() is stored as the
     * photo's album.
     */
    private Iterable<Photo> loadAlbumPhotos(final String baseAlbumId, final Album album) {
        final String albumId = type.makeId(baseAlbumId);

        return new PageIterable<Photo>() {
            // Picasa is 1-offset based
            private int startIndex = 1;
            // Counts every feed entry across pages, including those loadPhoto drops, so positions
            // can have gaps: if the second of three entries has no dimensions the kept photos get
            // 0 and 2.
            private int index = 0;

            @Override
            protected Iterator<Photo> loadNextPage() {

                LOG.debug("Loading page {}-{} of photos in {}", startIndex, startIndex + 500, album.getTitle());
                try {
                    final AlbumFeed page = picasa.getUserAlbumPhotoFeed(userId, baseAlbumId, startIndex, 500);
                    // Paging is bounded by the album's photos-used count; without that extension
                    // the total is 0, so 1 + 500 > 0 and paging ends after the first page.
                    final int totalResults = page.hasExtension(GphotoPhotosUsed.class) ? page.getExtension(GphotoPhotosUsed.class).getValue().intValue() : 0;
                    startIndex += 500;
                    if (startIndex > totalResults) {
                        markFinished();
                    }

                    return FluentIterable.from(page.getEntries())
                            .transform(new Function<GphotoEntry, Photo>() {
                                @Override
                                public Photo apply(GphotoEntry entry) {
                                    // index++ runs only as the lazy transform pulls each entry, so
                                    // numbering follows iteration order.
                                    return loadPhoto(albumId, album.getId(), entry, index++).orNull();
                                }
                            })
                            .filter(Predicates.notNull())
                            .iterator();

                } catch (Exception e) {
                    final Throwable t = e.getCause();
                    if (t instanceof ResourceNotFoundException) {
                        LOG.info("Failed to find photos in {} for user, Google reported: {}", album.getTitle(), t.getMessage());
                        markFinished();
                        return Collections.emptyIterator();
                    }
                    throw handleException(e);
                }
            }
        };
    }

    /**
     * Builds one Photo from a feed entry: id, timestamp, title, summary, photographer,
     * orientation, location, size, position and EXIF metadata, followed by a full-size source, one
     * source per thumbnail and, for videos, the video streams.
     */
    private Optional<Photo> loadPhoto(String albumId, String albumIdUnsaved, GphotoEntry entry, int index) {
        final GeoRssWhere location = entry.getExtension(GeoRssWhere.class);
        final GphotoTimestamp timestamp = entry.getExtension(GphotoTimestamp.class);
        final GphotoWidth gphotoWidth = entry.getExtension(GphotoWidth.class);
        final GphotoHeight gphotoHeight = entry.getExtension(GphotoHeight.class);

        final TextConstruct summary = entry.getSummary();
        final TextConstruct title = entry.getTitle();

        // Skip entries without dimensions
        if (gphotoWidth == null || gphotoHeight == null) {
            // Without both dimensions the orientation and sizes below cannot be computed, so the
            // entry is dropped.
            return Optional.absent();
        }

        // The second argument is always true for regular albums; for the synthetic album it
        // follows includeArchivedPhotos.
        final Photo.Type type = PicasaClient.getType(entry, includeArchivedPhotos || !isInstantUpload(albumIdUnsaved));

        // Keyed by EXIF tag number
        final Map<Integer, String> metadata = Maps.newHashMap();
        // The ExifTags getters can throw ParseException, which is rethrown through
        // handleException.
        try {
            final ExifTags exif = entry.getExtension(ExifTags.class);
            if (exif != null) {
                final Float aperture = exif.getApetureFNumber();
                if (aperture != null) {
                    metadata.put(33437, APERTURE_FORMAT.format(aperture));
                }
                final Float exposureTime = exif.getExposureTime();
                if (exposureTime != null) {
                    metadata.put(33434, exposureTime.toString());
                }
                final Float focalLength = exif.getFocalLength();
                if (focalLength != null) {
                    metadata.put(37386, FOCAL_LENGTH_FORMAT.format(focalLength));
                }
                // Objects.toString with a null default stores null for a missing value, and those
                // entries are removed by Maps.filterValues when the Photo is built.
                metadata.put(34855, Objects.toString(exif.getIsoEquivalent(), null));
                metadata.put(37385, Objects.toString(exif.getFlashUsed(), null));
                metadata.put(272, Objects.toString(exif.getCameraModel(), null));
            }

        } catch (ParseException e) {
            throw handleException(e);
        }

        final MediaGroup mediaGroup = entry.getExtension(MediaGroup.class);

        final List<MediaCredit> credits;
        final String photographer;
        // The assignment inside the condition only runs when mediaGroup is non-null. Several
        // credits are joined in feed order, so "A" and "B" become "A, B"; no group or no credits
        // gives a null photographer.
        if (mediaGroup == null || (credits = mediaGroup.getCredits()) == null || credits.isEmpty()) {
            photographer = null;
        } else {
            photographer = Joiner.on(", ").join(Iterables.transform(credits, new Function<MediaCredit, String>() {
                @Override
                public String apply(MediaCredit input) {
                    return input.getContent();
                }
            }));
        }

        // The id is composed from the made album id and the made photo id, so photos of each
        // instant-upload sub-album share that sub-album's prefix. Empty titles and summaries
        // become null.
        final Photo photo = new Photo(
                DatabaseUtil.composeId(albumId, this.type.makeId(entry.getGphotoId())),
                this.type, this.type.getSource(), account.getId(), context, albumIdUnsaved, PicasaClient.convertTimestamp(timestamp),
                title == null ? null : Strings.emptyToNull(title.getPlainText()), null,
                summary == null ? null : Strings.emptyToNull(summary.getPlainText()),
                photographer, Photo.isPortrait(gphotoWidth.getValue().intValue(), gphotoHeight.getValue().intValue()),
                location == null ? null : location.getLatitude(), location == null ? null : location.getLongitude(),
                null, type, new Size(gphotoWidth.getValue().intValue(), gphotoHeight.getValue().intValue()), index, Maps.filterValues(metadata, Predicates.notNull()));

        final Content content = entry.getContent();
        if (content instanceof MediaContent) {
            String baseUrl = ((MediaContent) content).getUri();
            // Every "/s1600/" segment in the content URL is replaced with "/d/" before it becomes
            // the full-size source, which takes the entry's width and height.
            baseUrl = baseUrl.replaceAll("/s1600/", "/d/");
            photo.addSource(new Source(new Size(gphotoWidth.getValue().intValue(), gphotoHeight.getValue().intValue()), Photo.Type.PHOTO, Uri.parse(baseUrl)));
        }

        if (mediaGroup != null) {
            // Each thumbnail is added as an image source with its own size.
            for (MediaThumbnail thumb : mediaGroup.getThumbnails()) {
                photo.addSource(new Source(new Size(thumb.getWidth(), thumb.getHeight()), Photo.Type.PHOTO, Uri.parse(thumb.getUrl())));
            }
        }

        // Only contents whose medium is exactly "video" become video sources.
        if (type == Photo.Type.VIDEO && mediaGroup != null) {
            for (com.google.gdata.data.media.mediarss.MediaContent mediaContent : mediaGroup.getContents()) {
                if (mediaContent.getMedium().equals("video")) {
                    final Size size = new Size(mediaContent.getWidth(), mediaContent.getHeight());
                    photo.addSource(new Source(size, Photo.Type.VIDEO, Uri.parse(mediaContent.getUrl())));
                }
            }
        }

        return Optional.of(photo);
    }

    /**
     * Always throws: the return type only lets callers write throw handleException(e). A root
     * cause of StringIndexOutOfBoundsException is first wrapped in a ParseException, and
     * Throwables.propagate then rethrows it unchanged if unchecked or wrapped in a
     * RuntimeException if checked.
     */
    private static RuntimeException handleException(Exception e) {
        if (Throwables.getRootCause(e) instanceof StringIndexOutOfBoundsException) {
            throw Throwables.propagate(new ParseException("Error parsing string", e));
        }
        throw Throwables.propagate(e);
    }
}

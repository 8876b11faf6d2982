/*
 * Synchronizes an account's albums and photos from its photo providers into the database in three
 * stages, each on its own fixed-size executor. run queues a provider task that builds the
 * providers and lists their albums; every album is merged and saved on the album executor, which
 * then queues that album's photo load on the photo executor. Once all album futures resolve, the
 * provider task corrects child-album counts and, only if nothing failed, deletes albums no
 * provider reported. Album events go to the shared batch processor, and shutdown, called after the
 * run calls, consumes the state collected across threads.
 */
package com.zalvilor.android.photoscreensaver.photos.downloader;

import android.content.Context;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.album.AlbumQueryParameters;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.PhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.provider.NoPhotoProvider;
import com.zalvilor.android.photoscreensaver.photos.provider.PhotoProvider;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.BatchProcessor;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.zalvilor.android.photoscreensaver.util.ExecutorUtil;
import com.google.api.client.util.Maps;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Sets;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are single-use: shutdown stops all three executors, and any later submission is
 * rejected and only logged.
 */
public class PhotoDownloadTask {

    /**
     * While false, a version difference alone never marks an album changed in hasAlbumChanged.
     */
    private static final boolean REQUIRE_REPARSE_ON_UPGRADE = false;  // enable to allow upgrades to reload albums

    private static final String PACKAGE = PhotoDownloadService.class.getPackage().getName();
    private static final Logger LOG = LoggerFactory.getLogger(PhotoDownloadTask.class);

    /**
     * Three hours as minutes, i.e. 180, given to each of the three executor shutdowns.
     */
    private static final int SHUTDOWN_TIMEOUT_MINS = (int) TimeUnit.HOURS.toMinutes(3);

    /**
     * Action keys passed with albums to the batch processor by notifyAlbum.
     */
    public static final String ACTION_ALBUMS_ADDED = PACKAGE + ".ALBUMS_ADDED";
    public static final String ACTION_ALBUMS_CHANGED = PACKAGE + ".ALBUMS_CHANGED";
    public static final String ACTION_ALBUMS_DELETED = PACKAGE + ".ALBUMS_DELETED";

    private final Context context;
    private final Database db;
    private final SettingsHelper settings;
    private final Monitoring monitoring;
    private final DownloadReporter reporter;

    /**
     * Separate pools for the three stages: provider tasks block on album futures, so keeping album
     * and photo work on their own threads stops blocked provider tasks from holding the threads
     * that work needs.
     */
    private final ListeningExecutorService providerExecutor;
    private final ListeningExecutorService albumExecutor;
    private final ListeningExecutorService photoExecutor;
    private final BatchProcessor<String, Album> batchProcessor;

    /**
     * Concurrent sets because tasks on different pool threads write them; shutdown reads them
     * after the executors stop.
     */
    private final Collection<PhotoProvider<?>> providers;
    /**
     * An account is added when a provider's album listing starts and removed on any later failure,
     * so membership reflects the last outcome recorded; shutdown reports each member as a success.
     */
    private final Collection<Account<?>> successfulAccounts;
    /**
     * Albums whose photos were reloaded in this run; shutdown clears their recommendable flag.
     */
    private final Collection<Album> changedAlbums;

    PhotoDownloadTask(
            final Context context, final Database db, final SettingsHelper settings,
            final Monitoring monitoring, final DownloadReporter reporter, final int maxThreads,
            final BatchProcessor<String, Album> batchProcessor) {
        this.context = context;
        this.db = db;
        this.settings = settings;
        this.monitoring = monitoring;
        this.reporter = reporter;
        this.batchProcessor = batchProcessor;
        this.providerExecutor = newExecutor(maxThreads);
        this.albumExecutor = newExecutor(maxThreads);
        this.photoExecutor = newExecutor(maxThreads);
        this.providers = Sets.newConcurrentHashSet();
        this.successfulAccounts = Sets.newConcurrentHashSet();
        this.changedAlbums = Sets.newConcurrentHashSet();
    }

    /**
     * Looks for a thumbnail in a fixed order: the album's own best photo, then the stored
     * thumbnail of a gallery-visible sub-album, then each such sub-album's best photo. Sub-albums
     * are tried newest-published first and the first hit wins; returns empty when none yields a
     * source.
     */
    private Optional<Source> findThumbnail(final Album album) {
        final Optional<Source> photoThumbnail = db.photos()
                .getBestPhotoToDisplayFromAlbum(album)
                .flatMap(photo -> photo.getPhotoSource(
                        PhotoProvider.THUMBNAIL_SIZE, ImageView.ScaleType.CENTER_CROP, false));
        if (photoThumbnail.isPresent()) {
            return photoThumbnail;
        }

        // Fetched once and reused by both loops below, so the two passes see the same sub-albums
        // in the same order.
        final Collection<Album> subAlbums = db.albums().getAlbums(new AlbumQueryParameters()
                .withParentAlbumId(album.getId())
                .withVisibleInGallery(true)
                .withSort(Album.AlbumSortMode.PUBLISHED_DESC));

        // Pick thumbnail from sub-album thumbnails first
        for (final Album subAlbum : subAlbums) {
            final Optional<Source> albumThumbnail = Optional.ofNullable(subAlbum.getThumbnail());
            if (albumThumbnail.isPresent()) {
                return albumThumbnail;
            }
        }

        // Pick thumbnail from sub-album photos second
        for (final Album subAlbum : subAlbums) {
            final Optional<Source> subAlbumThumbnail = db.photos()
                    .getBestPhotoToDisplayFromAlbum(subAlbum)
                    .flatMap(subPhoto -> subPhoto.getPhotoSource(
                            PhotoProvider.THUMBNAIL_SIZE, ImageView.ScaleType.CENTER_CROP, false));
            if (subAlbumThumbnail.isPresent()) {
                return subAlbumThumbnail;
            }
        }

        return Optional.empty();
    }

    /**
     * Decides whether photos must be reloaded. A new album or a forced one always counts as
     * changed; if either the new or the stored copy is hidden in both gallery and screensaver it
     * never does. Otherwise a differing non-null updated date, or a reported photo count that
     * differs from the stored count, marks a change. Example: both visible, updated null, provider
     * reports 12 photos, 10 stored for the album, so it returns true.
     */
    private boolean hasAlbumChanged(final Album existing, final Album album) {
        if (existing == null || album.isForce()) return true;
        if (!album.isVisibleInGallery() && !album.isVisibleInScreensaver()) return false;
        if (!existing.isVisibleInGallery() && !existing.isVisibleInScreensaver()) return false;
        if (album.getUpdated() != null && !Objects.equals(album.getUpdated(), existing.getUpdated())) {
            return true;
        }
        final boolean versionChanged = album.getVersion() != existing.getVersion();
        if (REQUIRE_REPARSE_ON_UPGRADE && versionChanged) {
            return true;
        }
        final int knownPhotoCount = db.photos().count(new PhotoQueryParameters().withAlbum(album.getId()));
        return album.getNumPhotos() != knownPhotoCount;
    }

    /**
     * Builds the account's providers through its provider type's factory, but only if that type is
     * visible in this context, and hands them to the album stage. With none, the account is
     * removed from the reporter and a NoPhotoProvider runs through the same path so the
     * stale-album step still works against the account's stored albums. Returns the list the
     * factory built, which stays empty in that case.
     */
    private <T extends Account.Data> Collection<PhotoProvider<T>> load(
            final Account<T> account, final boolean force) {
        final Collection<PhotoProvider<T>> result = Stream.of(account)
                .filter(candidate -> candidate.getProvider().isVisible(context))
                .flatMap(candidate -> candidate.getProvider().<T>getFactory()
                        .getPhotoProviders(context, settings, db, candidate).stream())
                .collect(Collectors.toList());
        if (result.isEmpty()) {
            LOG.debug("No provider added for {}, removing all albums.", account);
            reporter.remove(account);
            load(account, Collections.singleton(new NoPhotoProvider<>(account, db)), force);
        } else {
            LOG.debug("Adding providers for {}: {}", account, result);
            load(account, result, force);
        }
        return result;
    }

    /**
     * Album stage for one account, run on a provider-executor thread and blocking until every
     * album task finishes. Any failure sets success to false, which keeps stale albums from being
     * deleted; anything thrown past the inner handlers is only logged.
     */
    private <T extends Account.Data> void load(
            final Account<T> account, final Collection<PhotoProvider<T>> providers,
            final boolean force) {
        LOG.info("{}: Starting to download (force={}) albums for {} providers: {}",
                account, force, providers.size(), providers);
        // Added before listing, so even providers whose listing throws are disposed in shutdown.
        this.providers.addAll(providers);
        try {
            // Download all the albums from all the providers
            boolean success = true;
            final Map<PhotoProvider<T>, ListenableFuture<List<Album>>> allAlbumFutures = Maps.newHashMap();
            for (final PhotoProvider<T> provider : providers) {
                try {
                    // loadAlbums lists the albums synchronously, so provider errors surface here;
                    // per-album failures appear later through the returned future.
                    allAlbumFutures.put(provider, loadAlbums(provider, force));
                    successfulAccounts.add(account);
                } catch (Throwable t) {
                    if (!reporter.exception(account, t)) {
                        LOG.error(provider + ": Failure loading albums", t);
                    }
                    successfulAccounts.remove(account);
                    success = false;
                }
            }

            // Remove all found albums. The entries remaining afterwards are stale and should be
            // deleted.
            final AlbumQueryParameters accountAlbums = new AlbumQueryParameters();
            accountAlbums.withAccountIds(account.getId());
            // Starts as every stored album of the account; each album a provider reports is
            // removed below, relying on Album's equality to match the stored entries.
            final Set<Album> staleAlbums = Sets.newHashSet(db.albums().getAlbums(accountAlbums));

            // Determine the number of sub albums so the count can be updated
            final Multiset<String> subCount = HashMultiset.create();
            for (final Map.Entry<PhotoProvider<T>, ListenableFuture<List<Album>>> entry : allAlbumFutures.entrySet()) {
                final PhotoProvider<T> provider = entry.getKey();
                try {
                    // Blocks until every album task of this provider finishes; allAsList fails if
                    // any one failed, and then none of this provider's albums are removed from
                    // staleAlbums.
                    final List<Album> albums = entry.getValue().get();
                    for (final Album album : albums) {
                        staleAlbums.remove(album);
                        if (album.getParentId() != null) {
                            subCount.add(album.getParentId(), 1);
                        }
                    }
                } catch (Exception e) {
                    if (!reporter.exception(account, e)) {
                        LOG.error(provider + ": Failure loading albums", e);
                    }
                    successfulAccounts.remove(account);
                    success = false;
                }
            }

            // Check to see if any children album counts need to be updated
            for (final ListenableFuture<List<Album>> albumsFuture : allAlbumFutures.values()) {
                // A failed future throws again here, which leaves through the outer catch,
                // skipping count updates for the remaining providers and the deletion step.
                for (final Album album : albumsFuture.get()) {
                    final int reportedChildren = album.getNumAlbums();
                    final int knownChildren = subCount.count(album.getId());
                    // Continuing the example, if A reported 0 sub-albums it is rewritten to 2; the
                    // known count comes only from albums reported in this run.
                    if (reportedChildren != knownChildren) {
                        LOG.debug("Updating {} child count from {} to {}",
                                album.getTitle(), reportedChildren, knownChildren);
                        album.setNumAlbums(knownChildren);
                        db.albums().updateNumAlbums(album);
                    }
                }
            }

            if (!success) {
                LOG.warn("{}: Not deleting any albums as we had a failure during loading", account);
            } else {
                // Delete albums not seen in the loops above, then send notifications
                LOG.info("{}: Deleting {} albums", account, staleAlbums.size());
                final Collection<String> staleAlbumIds = staleAlbums.stream()
                        .map(Album::getId).collect(Collectors.toList());
                // Albums and their photo rows are deleted in one batch each, while delete events
                // below are still sent per album.
                if (!staleAlbumIds.isEmpty()) {
                    db.albums().deleteAll(staleAlbumIds);
                    db.photos().deleteInAllAlbums(staleAlbumIds);
                }
                for (Album staleAlbum : staleAlbums) {
                    notifyAlbum(staleAlbum, ACTION_ALBUMS_DELETED);
                    LOG.debug("{}: Deleted album {}", account, staleAlbum);
                }
            }
        } catch (Throwable t) {
            LOG.error(account + ": Failed to load photo providers", t);
        }
    }

    /**
     * Merges a provider's partial album with the stored copy, saves it and queues its photo load.
     * For a known album, visibility and published date come from the stored copy; a recommendable
     * album stays recommendable only if the provider opts in and the photo count grew, else it
     * takes the stored flag. With no updated date, zero counts and a missing thumbnail are filled
     * from storage and flagged so the photo stage recounts or re-finds them. New albums start
     * hidden unless the provider includes new albums.
     */
    private <T extends Account.Data> void loadAlbum(
            final PhotoProvider<T> provider, final Album album, final boolean force) {
        // Atomic holders let the queued lambda read the flags; both are final before it is queued.
        final AtomicBoolean filledPhotoCount = new AtomicBoolean(false);
        final AtomicBoolean filledThumbnail = new AtomicBoolean(false);
        final Optional<Album> existingAlbum = db.albums().findById(album.getId());

        if (existingAlbum.isPresent()) {
            album.setVisibleInGallery(existingAlbum.get().isVisibleInGallery());
            album.setVisibleInScreensaver(existingAlbum.get().isVisibleInScreensaver());
            if (album.isRecommendable()) {
                // When it changes, or provider impl says auto recommend, else use previous
                if (album.getNumPhotos() > existingAlbum.get().getNumPhotos()
                        && provider.isRecommendChangedAlbums()) {
                    album.setRecommendable(true);
                } else {
                    album.setRecommendable(existingAlbum.get().isRecommendable());
                }
            }
            album.setPublished(existingAlbum.get().getPublished());
            if (album.getUpdated() == null) {
                if (album.getNumPhotos() == 0) {
                    album.setNumPhotos(existingAlbum.get().getNumPhotos());
                    filledPhotoCount.set(true);
                }
                if (album.getNumAlbums() == 0) {
                    album.setNumAlbums(existingAlbum.get().getNumAlbums());
                    // Copying the album count also sets filledPhotoCount, so the photo stage then
                    // recounts photos too.
                    filledPhotoCount.set(true);
                }
            }
            if (album.getThumbnail() == null) {
                album.setThumbnail(existingAlbum.get().getThumbnail());
                filledThumbnail.set(true);
            }
        } else if (!provider.isIncludeNewAlbums()) {
            album.setVisibleInGallery(false);
            album.setVisibleInScreensaver(false);
        }

        // Saved before queuing the photo task, which reads and updates this stored row.
        db.albums().save(album);

        // Load the album's photos asynchronously
        photoExecutor.execute(() -> {
            try {
                loadPhotosForAlbum(provider, album, existingAlbum.orElse(null), force, filledPhotoCount.get(), filledThumbnail.get());
            } catch (Exception e) {
                final Account<T> account = provider.getAccount();
                if (!reporter.exception(account, e)) {
                    LOG.error(provider + ": Failed to load album photos: " + album.getTitle(), e);
                }
                successfulAccounts.remove(account);
            }
        });

        // The add or change event is sent now; the photo task sends a further change event when it
        // finishes.
        if (existingAlbum.isPresent()) {
            LOG.debug("{}: Found existing album: {}", provider, album.getTitle());
            notifyAlbum(album, ACTION_ALBUMS_CHANGED);
        } else {
            LOG.debug("{}: Found new album: {}", provider, album.getTitle());
            notifyAlbum(album, ACTION_ALBUMS_ADDED);
        }
    }

    /**
     * Lists the provider's albums on the calling thread, submits one loadAlbum task per album, and
     * returns a future of all results in listing order that fails if any task fails; an exception
     * from the listing itself propagates to the caller.
     */
    private <T extends Account.Data> ListenableFuture<List<Album>> loadAlbums(
            final PhotoProvider<T> provider, final boolean force) throws Exception {
        final List<ListenableFuture<Album>> result = Lists.newLinkedList();
        LOG.info("{}: Loading albums", provider);
        for (final Album partialAlbum : provider.loadAlbums()) {
            result.add(albumExecutor.submit(() -> {
                loadAlbum(provider, partialAlbum, force);
                return partialAlbum;
            }));
        }
        return com.google.common.util.concurrent.Futures.allAsList(result);
    }

    /**
     * Photo stage for one album. When forced or changed, it saves every photo the provider
     * returns, keeping view history and screensaver visibility from stored copies, sets the
     * published date, recounts photos if needed, deletes photos the provider marks removed and
     * records the album as changed. The thumbnail is filled afterwards even for unchanged albums,
     * and a change event is always sent.
     */
    private <T extends Account.Data> void loadPhotosForAlbum(final PhotoProvider<T> provider,
                                                             final Album album, final Album existingAlbum,
                                                             final boolean force, final boolean updateCount,
                                                             final boolean forceFillThumbnail) throws Exception {
        if (force || hasAlbumChanged(existingAlbum, album)) {
            LOG.debug("{}: Loading photos for album: {}", provider, album.getTitle());
            final Set<Photo> allPhotos = Sets.newHashSet();
            // Stays null unless a photo's timestamp wins DateUtil.after; then the children
            // fallback below applies.
            Date latestPhotoTimestamp = null;
            int numPhotos = 0;
            for (Photo photo : provider.loadAlbumPhotos(album, existingAlbum, force)) {
                final Optional<Photo> existing = db.photos().findById(photo.getId());
                if (existing.isPresent()) {
                    photo.setViewCount(existing.get().getViewCount());
                    photo.setLastViewTimestamp(existing.get().getLastViewTimestamp());
                    photo.setVisibleInScreensaver(existing.get().isVisibleInScreensaver());
                }
                if (DateUtil.after(photo.getTimestamp(), latestPhotoTimestamp)) {
                    latestPhotoTimestamp = photo.getTimestamp();
                }
                if (Strings.isNullOrEmpty(photo.getTitle())) {
                    photo.setTitle(album.getTitle());
                }
                db.photos().save(photo);
                allPhotos.add(photo);
                numPhotos++;
            }
            LOG.debug("{}: Found {} photos in album: {}", provider, numPhotos, album.getTitle());
            // Fallback for albums with no dated photos, such as a parent holding only sub-albums:
            // children are sorted newest-published first, so the first non-null published date is
            // the newest.
            if (latestPhotoTimestamp == null) {
                final Collection<Album> children = db.albums()
                        .getAlbums(new AlbumQueryParameters()
                                .withParentAlbumId(album.getId())
                                .withSort(Album.AlbumSortMode.PUBLISHED_DESC));
                for (final Album child : children) {
                    if (child.getPublished() != null) {
                        latestPhotoTimestamp = child.getPublished();
                        break;
                    }
                }
            }
            if (latestPhotoTimestamp != null) {
                album.setPublished(latestPhotoTimestamp);
                db.albums().updatePublished(album);
            }
            // If the provider didn't specify the # of photos, or the counts were copied from the existing album, update the number of photos
            if (album.getNumPhotos() <= 0 || updateCount) {
                final int photoCount = db.photos().count(new PhotoQueryParameters().withAlbum(album.getId()));
                final int reportedCount = album.getNumPhotos();
                // Example: provider reported 0 and 7 rows are stored for the album, so the count
                // is rewritten to 7.
                if (photoCount != reportedCount) {
                    LOG.debug("{}: Updating {} photo count from {} to {}",
                            provider, album.getTitle(), reportedCount, photoCount);
                    album.setNumPhotos(photoCount);
                    db.albums().updateNumPhotos(album);
                }
            }
            // Find all photos deleted and remove them
            if (existingAlbum != null) {
                int numDeleted = 0;
                // The provider decides which photos are gone, given the photos just loaded and the
                // stored album; each is deleted from the database.
                final Iterable<Photo> deletedPhotos = provider
                        .getRemovedAlbumPhotos(album, existingAlbum, allPhotos, force);
                for (final Photo deletePhoto : deletedPhotos) {
                    db.photos().delete(deletePhoto);
                    numDeleted++;
                    for (Source source : deletePhoto.getSources()) {
                        // A deleted photo whose source is the album thumbnail clears it, so the
                        // thumbnail step below picks a new one.
                        if (Objects.equals(source, album.getThumbnail())) {
                            album.setThumbnail(null);
                            db.albums().updateThumbnail(album);
                            break;
                        }
                    }
                }
                if (numDeleted > 0) {
                    LOG.debug("{}: Deleted {} photos from album: {}", provider, numDeleted, album.getTitle());
                }
            }
            // Recorded only when photos were reloaded.
            changedAlbums.add(album);
        }
        // Also runs for unchanged albums whose thumbnail was copied in loadAlbum; the copy is
        // replaced only if findThumbnail finds one, otherwise it stays.
        if (album.getThumbnail() == null || forceFillThumbnail) {
            findThumbnail(album).ifPresent(thumbnail -> {
                LOG.debug("Found thumbnail {} for album: {}", thumbnail, album.getTitle());
                album.setThumbnail(thumbnail);
                db.albums().updateThumbnail(album);
            });
        }
        notifyAlbum(album, ACTION_ALBUMS_CHANGED);
    }

    /**
     * Fixed pool of maxAlbumThreads threads with an unbounded queue, so submissions are rejected
     * only after shutdown; rejected tasks are logged and dropped, never run.
     */
    private static ListeningExecutorService newExecutor(final int maxAlbumThreads) {
        return MoreExecutors.listeningDecorator(new ThreadPoolExecutor(
                maxAlbumThreads, maxAlbumThreads,
                0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                (r, executor) -> LOG.error("Task {} rejected from {}", r, executor)));
    }

    /**
     * Events are queued in the batch processor keyed by action rather than sent directly.
     */
    private void notifyAlbum(final Album album, final String action) {
        batchProcessor.add(action, album);
    }

    /**
     * Runs the album stage on the calling thread, so the album is merged and saved on return and
     * the same object comes back; its photos still load on the photo executor.
     */
    public Album loadAlbumNow(final PhotoProvider provider, final Album album, final boolean force) {
        loadAlbum(provider, album, force);
        return album;
    }

    /**
     * Queues a sync of one account on the provider executor and returns at once; the caller gets
     * no handle to the task. endSync runs in finally, so it pairs with startSync even when loading
     * throws. Calls after shutdown are rejected and only logged.
     */
    public <T extends Account.Data> void run(final Account<T> account, final boolean force,
                                             final boolean schedule) {
        providerExecutor.submit(() -> {
            Collection<PhotoProvider<T>> result;
            try {
                monitoring.startSync(account, force, schedule);
                result = load(account, force);
            } catch (Exception e) {
                if (!reporter.exception(account, e)) {
                    LOG.error(account + ": Failed to add provider", e);
                }
                result = Collections.emptyList();
            } finally {
                monitoring.endSync(account, force, schedule);
            }
            return result;
        });
    }

    /**
     * Ends a run: executors are shut down in producer order, since provider tasks feed album tasks
     * and album tasks feed photo tasks. Then every successful account is reported, each changed
     * album loses its recommendable flag, and every collected provider is disposed, including
     * those whose loading failed.
     */
    public void shutdown() {
        ExecutorUtil.shutdownQuietly(providerExecutor, SHUTDOWN_TIMEOUT_MINS);
        LOG.debug("Updated providers.");
        ExecutorUtil.shutdownQuietly(albumExecutor, SHUTDOWN_TIMEOUT_MINS);
        LOG.debug("Updated albums.");
        ExecutorUtil.shutdownQuietly(photoExecutor, SHUTDOWN_TIMEOUT_MINS);
        LOG.debug("Updated photos.");
        for (Account<?> account : successfulAccounts) {
            reporter.success(account);
        }

        // Snapshot of the concurrent set; despite the name, it holds every album whose photos were
        // reloaded, new or existing.
        final List<Album> newAlbums = ImmutableList.copyOf(changedAlbums);
        if (!newAlbums.isEmpty()) {
            LOG.debug("Found {} new albums.", newAlbums.size());
            for (final Album album : newAlbums) {
                if (album.isRecommendable()) {
                    album.setRecommendable(false);
                    db.albums().updateRecommendable(album);
                }
            }
        }
        for (final PhotoProvider<?> provider : providers) {
            provider.dispose();
        }
    }

}

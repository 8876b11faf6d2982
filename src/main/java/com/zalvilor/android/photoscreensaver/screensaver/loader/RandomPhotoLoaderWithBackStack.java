/*
 * Feeds a slideshow with randomly queried photos, keeping a FIFO queue of photos fetched ahead of
 * display. getNextPhoto and peekAtNextPhotos take from that queue and refill it through
 * loadNextPhotos when it runs short. loadNextPhotos queries the database with the stored session
 * start time and caches the photos' sources through SourceCacher. When a query returns too few
 * photos, loadNextPhotos resets the session start time to now and queries again. Every method that
 * touches the queue is synchronized on the instance.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import android.content.Context;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.photo.queries.ComplexPhotoQueryParameters;
import com.zalvilor.android.photoscreensaver.photos.cache.SourceCacher;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.util.DateUtil;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RandomPhotoLoaderWithBackStack extends PhotoLoaderWithBackStack {

    private static final Logger LOG = LoggerFactory.getLogger(RandomPhotoLoaderWithBackStack.class);

    /**
     * Photos loaded but not yet shown; the head is the next photo to display.
     */
    private final Deque<Photo> photoFuture = Lists.newLinkedList();
    /**
     * Lower bound on the query limit: a request for 1 photo still asks for 50, while a request for
     * 80 asks for 80.
     */
    private static final int BATCH_SIZE = 50;

    protected final Context context;
    private final SettingsHelper settings;
    protected final SlideshowOptions options;
    protected final Database db;
    private final ComplexPhotoQueryParameters photoQueryParameters;

    public RandomPhotoLoaderWithBackStack(
        final Context context,
        final SettingsHelper settings,
        final SlideshowOptions options,
        final Database db,
        final ComplexPhotoQueryParameters photoQueryParameters) {
        this.context = context;
        this.settings = settings;
        this.options = options;
        this.db = db;
        this.photoQueryParameters = photoQueryParameters;
    }

    /**
     * The limit is the larger of minimumCount and BATCH_SIZE. The returned list is whatever
     * SourceCacher gives back for the queried photos.
     */
    private List<Photo> getNextBatchOfPhotos(final long minimumCount) {
        // Get the current session start time
        final long sessionStartTime = settings.get(Setting.SESSION_START_TIME);
        // Load photo list
        final List<Photo> photos = db.photos().getPhotosListFromComplexQuery(
                photoQueryParameters
                .withSessionStartTime(sessionStartTime)
                .withLimit((int)Math.max(minimumCount, BATCH_SIZE)));
        // Cache
        return SourceCacher.cacher(context, db).cache(photos);
    }

    /**
     * The LinkedHashSet drops repeats between the two queries and keeps their order, but it does
     * not check against photos already queued. For example, if 10 are requested and only 4 come
     * back, the retry may add up to 50 more, and any of the first 4 it repeats are dropped. The
     * result can still be short of minimumCount.
     */
    private synchronized void loadNextPhotos(final int minimumCount) {
        // Collect the new photos without duplicates
        final LinkedHashSet<Photo> newPhotos = Sets.newLinkedHashSet();
        newPhotos.addAll(getNextBatchOfPhotos(minimumCount));

        // Just in case there aren't enough photos, change the session start time and try again
        if (newPhotos.size() < minimumCount) {
            LOG.debug("We didn't find enough photos (requested {}, got {}), resetting session start time and trying again...", minimumCount, newPhotos.size());
            settings.set(Setting.SESSION_START_TIME, DateUtil.currentTimeMillis());

            newPhotos.addAll(getNextBatchOfPhotos(minimumCount));
        }

        LOG.trace("Loaded {} more photos (requested {})", newPhotos.size(), minimumCount);

        // And add to the queue
        photoFuture.addAll(newPhotos);
    }

    /**
     * Returns empty only when the queue is empty and both queries in loadNextPhotos find nothing.
     */
    @Override
    protected synchronized Optional<Photo> getNextPhoto() {
        // Read from cache
        if (!photoFuture.isEmpty()) {
            return Optional.of(photoFuture.poll());
        }
        // Slow
        loadNextPhotos(1);
        return Optional.ofNullable(photoFuture.poll());
    }

    /**
     * Does not remove anything from the queue and may return fewer than n. Any shortfall triggers
     * a full load, so a queue of 3 peeked with n=5 gains at least 50 photos.
     */
    @Override
    public synchronized List<Photo> peekAtNextPhotos(final int n) {

        // If there aren't enough in the buffer, load some more
        if (photoFuture.size() < n) {
            loadNextPhotos(n);
        }

        // And extract...
        return Lists.newArrayList(Iterables.limit(photoFuture, n));
    }

    /**
     * Removes the first queued copy that equals the photo; does nothing if the photo is not
     * queued.
     */
    @Override
    public synchronized void removePhoto(final Photo photo) {
        photoFuture.remove(photo);
    }
}

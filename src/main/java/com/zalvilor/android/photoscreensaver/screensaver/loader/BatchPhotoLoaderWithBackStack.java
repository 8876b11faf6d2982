/*
 * Feeds the back-stack loader with photos fetched from the database in batches of at least 50,
 * held in a queue that getNextPhoto drains and peekAtNextPhotos refills. Each query carries the
 * stored session start time. When a query returns fewer photos than requested, the session start
 * time is reset to now and the results of a second query are merged in. Fetched photos pass
 * through a SourceCacher before being queued. The public methods synchronize on the loader, so
 * queue reads and refills do not interleave.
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
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for a photo loader which keeps a stack of already rendered items, as well as utilizing database behind the scenes to lazy load in a stream of photos.
 */
public class BatchPhotoLoaderWithBackStack extends PhotoLoaderWithBackStack {

    private static final Logger LOG = LoggerFactory.getLogger(BatchPhotoLoaderWithBackStack.class);

    private static final int BATCH_SIZE = 50;

    /**
     * Queue of fetched photos not yet handed out. It is separate from the superclass's private
     * stack of photos that were stepped back past.
     */
    private final Deque<Photo> photoFuture = Queues.newArrayDeque();


    protected final Context context;
    protected final Database db;
    protected final SlideshowOptions options;
    private final SettingsHelper settings;
    /**
     * Base query parameters; each fetch calls their with-methods to add the session start time and
     * a limit.
     */
    private final ComplexPhotoQueryParameters photoQueryParameters;

    public BatchPhotoLoaderWithBackStack(final Context context,
                                         final SettingsHelper settings,
                                         final SlideshowOptions options,
                                         final Database db,
                                         ComplexPhotoQueryParameters photoQueryParameters) {
        this.context = context;
        this.settings = settings;
        this.options = options;
        this.db = db;
        this.photoQueryParameters = photoQueryParameters;
    }

    /**
     * The limit is the larger of the request and BATCH_SIZE, so a request for 1 photo still
     * fetches up to 50, and a request for 80 fetches up to 80.
     */
    private List<Photo> getNextBatchOfPhotos(final long numPhotos) {
        final long sessionStartTime = settings.get(Setting.SESSION_START_TIME);
        final List<Photo> photos = db.photos().getPhotosListFromComplexQuery(
                photoQueryParameters.withSessionStartTime(sessionStartTime)
                        .withLimit((int)Math.max(numPhotos, BATCH_SIZE)));
        final SourceCacher cacher = SourceCacher.cacher(context, db);
        return cacher.cache(photos);
    }

    private synchronized void loadNextPhotos(final int numPhotos) {
        final LinkedHashSet<Photo> photos = Sets.newLinkedHashSet();

        photos.addAll(getNextBatchOfPhotos(numPhotos));

        // A short result triggers one retry with the session start time set to now. The
        // LinkedHashSet keeps fetch order and drops photos returned by both queries, so the queue
        // may still gain fewer photos than requested.
        if (photos.size() < numPhotos) {
            LOG.debug("We didn't find enough photos (requested {}, got {}), resetting session start time and trying again...", numPhotos, photos.size());
            settings.set(Setting.SESSION_START_TIME, DateUtil.currentTimeMillis());
            photos.addAll(getNextBatchOfPhotos(numPhotos));
        }

        LOG.info("Loaded {} more photos (requested {})", photos.size(), numPhotos);

        // Appended behind anything already queued, so earlier photos are handed out first.
        photoFuture.addAll(photos);
    }


    @Override
    protected synchronized Optional<Photo> getNextPhoto() {
        // Queued photos are served first, and only an empty queue triggers a fetch. The result is
        // empty if the database returns nothing even after the retry.
        if (!photoFuture.isEmpty()) {
            return Optional.ofNullable(photoFuture.poll());
        }

        loadNextPhotos(1);

        return Optional.ofNullable(photoFuture.poll());
    }

    @Override
    public synchronized List<Photo> peekAtNextPhotos(final int n) {
        // With fewer than n queued, another n are requested on top of what is queued. The returned
        // list is a copy of up to the first n photos, and nothing is removed from the queue.
        if (photoFuture.size() < n) {
            loadNextPhotos(n);
        }
        return Lists.newArrayList(Iterables.limit(photoFuture, n));
    }

    @Override
    public synchronized void removePhoto(final Photo photo) {
        // Removes only the first matching queued instance; photos already in the back stack are
        // untouched.
        photoFuture.remove(photo);
    }
}

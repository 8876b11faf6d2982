package com.zalvilor.android.photoscreensaver.screensaver.loader;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for loading and displaying photos.
 */
public abstract class PhotoLoader {

    public interface Callback {
        ListenableFuture<Integer> display(Photo photo, boolean isNew, MoveSource moveSource, boolean backwards);
    }

    private static final Logger LOG = LoggerFactory.getLogger(PhotoLoader.class);

    /**
     * One thread runs both display calls and scheduled changes, in submission order.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private Callback callback;
    /**
     * The single pending automatic change. Scheduling a new one cancels it first.
     */
    private volatile Future<?> future;
    private volatile boolean running;


    private void cancelNext() {
        if (future != null) {
            LOG.debug("Cancelling next");
            // false lets a change that is already running finish.
            future.cancel(false);
        }
    }

    /**
     * Photo and isNew are read on the caller's thread before submitting, so a later move cannot
     * change what this task shows.
     */
    private void displayCurrentPhoto(final MoveSource moveSource, final boolean backwards) {
        final Optional<Photo> photo = getCurrentPhoto();
        final boolean isNew = isNewPhoto();
        executor.submit(() -> {
            LOG.debug("Displaying: {}", photo.orElse(null));

            // Callback must be set before the first move. When the loader has nothing, it receives
            // null.
            final ListenableFuture<Integer> future = callback.display(photo.orElse(null), isNew, moveSource, backwards);

            // When not running, the photo is still shown but no next change is scheduled.
            if (isRunning()) {
                // Direct executor runs on whichever thread completes the future, and scheduleNext
                // then hands the change to the executor.
                future.addListener(() -> {
                    try {
                        scheduleNext(future.get());
                    } catch (Exception e) {
                        LOG.error("Failed to get delay for next scheduling", e);
                    }
                }, MoreExecutors.directExecutor());
            }
        });
    }

    /**
     * Delay is in seconds, so 0 moves on at once. Cancelling first keeps at most one change
     * pending.
     */
    private void scheduleNext(final int delay) {
        cancelNext();

        try {
            LOG.debug("Scheduling change in {} seconds", delay);
            future = executor.schedule(() -> {
                // Checked again when the change fires, because stop() may have run in between.
                if (isRunning()) {
                    moveForwards(MoveSource.AUTO);
                }
            }, delay, TimeUnit.SECONDS);
        } catch (final RejectedExecutionException e) {
            LOG.warn("Rejected schedule next, is the screensaver shut down?");
        }
    }


    /**
     * Handle any specialist moving backwards logic.
     */
    protected abstract boolean doMoveBackwards();

    /**
     * Handle any specialist moving forwards logic.
     */
    protected abstract void doMoveForwards();

    /**
     * Gets the currently displaying photo.
     */
    public abstract Optional<Photo> getCurrentPhoto();

    /**
     * Returns true if the photo has never been display before.
     */
    public boolean isNewPhoto() {
        return true;
    }


    /**
     * Returns true if the {@link PhotoLoader} has been started and not stopped.
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * Cancels the scheduled change and is responsible for the following steps:
     * 1. Retrieve the previous photo to be displayed
     * 2. Call {@link #displayCurrentPhoto(MoveSource, boolean)} if there was one
     */
    public void moveBackwards(final MoveSource moveSource) {
        cancelNext();

        // With no previous photo nothing is shown, and the pending change stays cancelled, so
        // automatic moves halt until the next schedule.
        if (doMoveBackwards()) {
            LOG.debug("Move backwards");
            displayCurrentPhoto(moveSource, true);
        }
    }

    /**
     * Cancels the scheduled change and is responsible for the following steps:
     * 1. Retrieve the next photo to be displayed
     * 2. Call {@link #displayCurrentPhoto(MoveSource, boolean)}
     */
    public void moveForwards(final MoveSource moveSource) {
        LOG.debug("Move forwards");
        cancelNext();

        doMoveForwards();
        // Always displays, even when there is no photo.
        displayCurrentPhoto(moveSource, false);
    }

    public abstract List<Photo> peekAtNextPhotos(final int n);

    public void release() {
        executor.shutdown();
    }

    /**
     * Remove the photo as available to be displayed.
     */
    public abstract void removePhoto(Photo photo);

    /**
     * The {@link Callback} to use for rendering photos.
     */
    public final void setCallback(final Callback callback) {
        this.callback = callback;
    }

    /**
     * Have the {@link PhotoLoader} assume it's been started and has an appropriate photo to display. Should not immediately display anything now.
     */
    public void start() {
        LOG.debug("Start");
        // Unlike start(int), this schedules nothing.
        this.running = true;
    }

    /**
     * Signifies that a view is ready to display photos after the given delay.
     */
    public void start(final int delay) {
        LOG.debug("Start with delay of {} seconds", delay);
        this.running = true;
        scheduleNext(delay);
    }

    /**
     * Signifies that a view is stopping the photo display for now.
     */
    public void stop() {
        LOG.debug("Stop");
        // Only clears the flag. A pending change still fires but does nothing.
        this.running = false;
    }


    /**
     * Describe the source that caused this photo change
     */
    public enum MoveSource {
        AUTO, INITIAL, USER_TOUCH_SWIPE, USER_KEY
    }

}

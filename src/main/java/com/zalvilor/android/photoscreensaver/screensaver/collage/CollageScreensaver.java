package com.zalvilor.android.photoscreensaver.screensaver.collage;

import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.Screensaver;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageNumPhotos;
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.CollageRefreshTime;
import com.zalvilor.android.photoscreensaver.util.android.ViewUtil;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Futures;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one collage. After a refresh it fills a second one behind it, and swaps them once every
 * photo of the second has been passed to drawPhoto.
 */
public class CollageScreensaver extends Screensaver {

    private static final Logger LOG = LoggerFactory.getLogger(CollageScreensaver.class);

    /**
     * A single thread runs refreshes one at a time. Each run replaces nextCollage, including one
     * still being filled.
     */
    private final ScheduledExecutorService refreshCollageExecutor = Executors.newSingleThreadScheduledExecutor();
    private final Object nextCollageLock = new Object();
    private volatile CollagePhotos nextCollage;
    private volatile CollagePhotos collage;

    public CollageScreensaver(final Window window,
                              final Database database,
                              final SettingsHelper preferencesHelper,
                              final Monitoring monitoring,
                              final SlideshowOptions options,
                              final PhotoLoader photos,
                              final Runnable runOnFinish) {
        super(window, database, preferencesHelper, monitoring, options, photos, runOnFinish);

        collage = createCollage();
        final ViewGroup content = rootView.findViewById(R.id.photo_screensaver_holder);
        content.addView(collage.getView());
    }

    /**
     * Generate a collage ready to be filled with photos at the correct aspect ratio
     * for each of the ImageViews
     *
     * @return a CollagePhotos instance where ImageViews are set to the full screen size and proportioned correctly
     */
    private CollagePhotos createCollage() {
        final CollageNumPhotos collageSize = settings.get(Setting.SLIDESHOW_TRANSITION_COLLAGE_SIZE);
        final boolean collageBorders = settings.get(Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS);

        final CollageHolder collage = CollageHolder.generate(context, displayMode.getLogicalSize(), collageSize.getNumPhotos());
        return new CollagePhotos(collage, collageBorders, options.getAnimation(), handler);
    }

    private int loadNextBatchPhotos(final CollagePhotos collage, boolean seekRandomPhotos) {
        // A random seek asks for twice as many photos as views, giving the closest-ratio choice
        // more candidates. A sequential seek asks for exactly one per view, e.g. 6 views ask for
        // 12 or 6.
        final List<Photo> nextPhotos = this.photos.peekAtNextPhotos(seekRandomPhotos ? collage.getNumberPhotos() * 2 : collage.getNumberPhotos());
        int photosReceived = nextPhotos.size();
        LOG.trace("loadNextBatchPhotos, received {} random photos in the database", photosReceived);
        // With fewer photos than views nothing is assigned and the collage stays uninitialised.
        // The count is still returned for the warning in onStart. The peeked photos left
        // unassigned are passed to removePhoto.
        if (photosReceived >= collage.getNumberPhotos()) {
            for (Photo photo : collage.assignBestPhotos(nextPhotos)) {
                this.photos.removePhoto(photo);
            }
        }
        return photosReceived;
    }

    private void removeHiddenCollage(final View view) {
        handler.post(() -> {
            final ViewGroup content = rootView.findViewById(R.id.photo_screensaver_holder);
            content.removeView(view);
        });
    }

    @Override
    protected ListenableFuture<Integer> displayPhoto(final RenderedPhoto renderedPhoto,
                                                     final PhotoLoader.MoveSource source,
                                                     final boolean isInitialLoad) {
        LOG.trace("displayPhoto: {}", renderedPhoto.getId());
        final CollagePhotos nextCollage = this.nextCollage;

        // The same photo is offered to both collages. Each one ignores photos it did not assign.
        if (collage.isPhotosStillToBeDrawn()) {
            LOG.trace("displayPhoto: draw current photo");
            collage.drawPhoto(renderedPhoto, source == PhotoLoader.MoveSource.INITIAL);
        }
        if (nextCollage != null && nextCollage.isPhotosStillToBeDrawn()) {
            LOG.trace("displayPhoto: draw next photo");
            nextCollage.drawPhoto(renderedPhoto, false);
        }

        if (nextCollage != null) {
            LOG.trace("displayPhoto: next collage != null");
            if (!nextCollage.isInitialisedWithPhotos()) {
                LOG.trace("displayPhoto: next collage not initialised");
                // The next collage and the current one are only refilled once the current one has
                // passed all its photos to drawPhoto.
                if (collage.isPhotosDrawn()) {
                    LOG.trace("displayPhoto: load next batch photos for collage and next collage");
                    loadNextBatchPhotos(collage, true);
                    loadNextBatchPhotos(nextCollage, false);
                }
            }
            // Don't swap the collages until the collage to be shown actually has some photos
        } else if (collage.isPhotosDrawn()) {
            LOG.trace("displayPhoto: load next batch photos for collage");
            loadNextBatchPhotos(collage, true);
        }

        if (nextCollage != null && nextCollage.isPhotosDrawn()) {
            LOG.trace("displayPhoto: next collage photos drawn");
            // The replacement collage is drawn and can be moved in place
            loadNextBatchPhotos(nextCollage, false);

            // Animation sizes are read here, before posting, while both views are still in place.
            final Animation animIn = options.getAnimation().getInAnimation(context, ViewUtil.getSize(nextCollage.getView()), false);
            final Animation animOut = options.getAnimation().getOutAnimation(context, ViewUtil.getSize(collage.getView()), false);

            handler.post(() -> {
                LOG.trace("Swapping the collage to the new collage.");
                final ViewGroup content = rootView.findViewById(R.id.photo_screensaver_holder);
                content.addView(nextCollage.getView());
                nextCollage.getView().startAnimation(animIn);

                animOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(final Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                        // Do nothing
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        removeHiddenCollage(collage.getView());
                        collage = nextCollage;
                        synchronized (nextCollageLock) {
                            if (CollageScreensaver.this.nextCollage == nextCollage) {
                                CollageScreensaver.this.nextCollage = null;
                            }
                        }
                    }
                });
                collage.getView().startAnimation(animOut);
            });

            // Delay for in and out animations, and then delay for however long
            // we're meant to wait before moving to the next photo once in the slideshow
            final long delayAfterAnimationSecs = TimeUnit.MILLISECONDS.toSeconds(Math.max(animIn.getDuration(), animOut.getDuration()));
            return Futures.immediateFuture((int) (delayAfterAnimationSecs + options.getSlideshowDelaySecs()));
        }

        return null;
    }

    @Override
    protected ImageView.ScaleType getCropMode(boolean zoomIntoPhoto) {
        return ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    protected Size getTargetSize(final Photo photo) {
        LOG.trace("getPhotoSize: {}", photo.getId());
        final CollagePhotos nextCollage = this.nextCollage;

        // It's possible we might not have the next collage ready yet, and it might belong
        // to the new collage anyway, so be careful of null values
        Optional<Size> newCollageSizeOfImageView = Optional.empty();

        if (nextCollage != null && nextCollage.isPhotosStillToBeDrawn()) {
            // There is a next collage that's getting drawn, get the size of the view
            // chosen there for this photo
            newCollageSizeOfImageView = nextCollage.getImageViewSizeForPhoto(photo);
        }

        // The photo might be for the old collage instead, check there and decide what size to return
        final Optional<Size> thisCollageSizeOfImageView = collage.getImageViewSizeForPhoto(photo);

        // There was a surface view that photo could belong to in both collages so decide what is the
        // most appropriate size to give back.
        if (newCollageSizeOfImageView.isPresent() && thisCollageSizeOfImageView.isPresent()) {
            final Size newSize = newCollageSizeOfImageView.get();
            final Size oldSize = thisCollageSizeOfImageView.get();
            // The old size is chosen only when the new view fits within it on both axes. A new
            // view larger on just one axis wins, e.g. new 400x300 against old 500x250 returns the
            // new size.
            if (newSize.getWidth() <= oldSize.getWidth() && newSize.getHeight() <= oldSize.getHeight()) {
                // The new image view is smaller so give back the old, larger size for decoding
                return oldSize;
            } else {
                return newSize;
            }
        } else {
            // Prefer to give back the new imageview if present then try the current one
            return newCollageSizeOfImageView.orElseGet(() -> thisCollageSizeOfImageView.orElse(null));
        }
    }

    @Override
    protected void loadInitialPhotos() {
        // Load the photos for the main collage, these need to be picked to fill
        // all the imageviews before it's displayed to present a nice collage
        for (int i = 0; i < collage.getNumberPhotos(); i++) {
            super.loadInitialPhotos();
        }
    }

    @Override
    public void onStart(final boolean resumed) {
        // Fills the current collage first. If there are too few photos, only the warning is shown:
        // no refresh is scheduled and super.onStart is not called.
        final int numberPhotosAvailable = loadNextBatchPhotos(collage, true);
        if (numberPhotosAvailable < collage.getNumberPhotos()) {
            showNoPhotosWarning(context.getResources().getString(R.string.screensaver_not_enough_photos_for_collage, collage.getNumberPhotos()));
        } else {
            final CollageRefreshTime refresh = options.getCollageRefreshFrequency();
            if (refresh.shouldRefresh()) {
                final int refreshTimeMins = refresh.getRefreshTimeMins();
                LOG.debug("Scheduling for the collage to be redrawn every {} minutes.", refreshTimeMins);
                // The first run comes one full interval after start and then once per interval.
                // nextCollage is assigned from the executor thread.
                refreshCollageExecutor.scheduleAtFixedRate(() -> {
                    LOG.debug("Scheduling for the collage to be redrawn after it's filled it's photos behind the scenes.");
                    final CollagePhotos created = createCollage();
                    synchronized (nextCollageLock) {
                        nextCollage = created;
                    }
                }, refreshTimeMins, refreshTimeMins, TimeUnit.MINUTES);
            }
            super.onStart(resumed);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops later refresh runs; a run already started may still complete.
        refreshCollageExecutor.shutdown();
    }
}

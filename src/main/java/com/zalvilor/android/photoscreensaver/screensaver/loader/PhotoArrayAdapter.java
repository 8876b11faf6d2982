/*
 * Adapter for a mosaic slideshow that gives each grid position one ImageViewSwitcher, built once
 * and cached by position. Photos load through the photo cache on a scheduled thread pool and are
 * drawn by the adapter's handler into any switcher still waiting in imageSwitchersToDrawIn. When
 * that set empties, every switcher has had a photo: the set is refilled for the next round, and
 * the first time the listener is notified after the first-photo fade. setNextPhoto pushes further
 * photos into the next waiting switcher, and dispose shuts the thread pool down.
 */
package com.zalvilor.android.photoscreensaver.screensaver.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.entities.Photo;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.settings.Setting;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.ui.ImageViewSwitcher;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.ResourceAnimation;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoArrayAdapter extends ArrayAdapter<Photo> {

    /**
     * Padding in pixels on every side of a switcher when the borders setting is on.
     */
    private static final int BORDER_SIZE = 6;
    private static final Logger LOG = LoggerFactory.getLogger(PhotoArrayAdapter.class);
    /**
     * Animation used for every photo of the first round, and whose in-animation duration delays
     * the loaded callback.
     */
    private static final PhotoAnimation FIRST_PHOTO_ANIMATION = new ResourceAnimation(AnimationType.FADE, 5000);

    private final Database database;

    public interface OnInitialPhotosLoaded {
        void initialPhotosLoaded();
    }

    private final PhotoAnimation animation;
    private final ScheduledExecutorService photoLoadingExecutor;
    private final PhotoCache cache;
    private final Size photoSize;
    private final OnInitialPhotosLoaded photosLoadedListener;
    private final Handler handler;
    private final boolean showBorders;

    /**
     * Switchers by adapter position, used both to answer getView again and to refill the waiting
     * set.
     */
    private final Map<Integer, ImageViewSwitcher> allImageSwitchers;
    /**
     * Switchers that have not yet had a photo in the current round; drawPhoto takes one and
     * onAnotherPhotoLoaded refills it when empty.
     */
    private final Set<ImageViewSwitcher> imageSwitchersToDrawIn;

    /**
     * Set once when the first round is complete; after that drawPhoto uses the configured
     * animation instead of the fade.
     */
    private boolean loadedInitialPhotos;

    public PhotoArrayAdapter(final Context context, final Database db, final PhotoAnimation animation, final SettingsHelper settingsHelper, final List<Photo> photos, final PhotoCache cache, final Size photoSize, final int numThreads, final OnInitialPhotosLoaded photosLoadedListener) {
        super(context, R.layout.slideshow_mosaic_image, photos);
        this.database = db;
        this.animation = animation;
        this.cache = cache;
        this.photoSize = photoSize;
        this.photosLoadedListener = photosLoadedListener;
        // Tied to the looper of the thread that builds the adapter, so every switcher change in
        // drawPhoto runs on that thread.
        this.handler = new Handler();
        this.photoLoadingExecutor = Executors.newScheduledThreadPool(numThreads);
        this.showBorders = (Boolean) settingsHelper.get(Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS);
        allImageSwitchers = Maps.newHashMap();
        imageSwitchersToDrawIn = Sets.newHashSet();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A position already built returns its cached view and starts no new load.
        if (allImageSwitchers.containsKey(position)) {
            return allImageSwitchers.get(position);
        }

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View photoPanel = inflater.inflate(R.layout.slideshow_mosaic_image, parent, false);
        photoPanel.getLayoutParams().width = photoSize.getWidth();
        photoPanel.getLayoutParams().height = photoSize.getHeight();

        final ImageViewSwitcher imageSwitcher = photoPanel.findViewById(R.id.photo_switcher);
        // Registered both for reuse and as waiting; drawPhoto picks any waiting switcher, not
        // necessarily this one.
        allImageSwitchers.put(position, imageSwitcher);
        imageSwitchersToDrawIn.add(imageSwitcher);

        if (showBorders) {
            imageSwitcher.setPadding(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE);
        }
        // The load runs on the thread pool, so getView returns before the photo appears.
        setImage(getItem(position));
        return photoPanel;
    }

    /**
     * Loads at the panel size with centre crop; a missing result or IOException skips the photo,
     * and it is marked viewed only after a draw was queued.
     */
    private void setImage(final Photo photo) {
        photoLoadingExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final Optional<RenderedPhoto> renderedPhoto = cache.loadPhoto(photo, photoSize, ImageView.ScaleType.CENTER_CROP);
                    if (!renderedPhoto.isPresent()) {
                        return;
                    }
                    drawPhoto(renderedPhoto.get().getDrawable());
                    photo.markAsViewed(database);
                } catch (IOException e) {
                    LOG.warn("Failed to load photo", e);
                    return;
                }
            }
        });
    }

    /**
     * Called after each draw. Example with four positions: after the fourth draw the set is empty,
     * so the first time loadedInitialPhotos is set and the listener scheduled, and the set is
     * refilled with all four switchers for the next round.
     */
    private synchronized void onAnotherPhotoLoaded() {
        if (imageSwitchersToDrawIn.isEmpty()) {
            if (!loadedInitialPhotos) {
                loadedInitialPhotos = true;

                if (photosLoadedListener != null) {
                    reportInitialPhotosLoaded();
                }
            }
            imageSwitchersToDrawIn.addAll(allImageSwitchers.values());
            LOG.trace("onAnotherPhotoLoaded, image switchers to draw was empty, now has {} views", imageSwitchersToDrawIn.size());
        }
    }

    /**
     * The delay equals the first-photo in-animation's duration, so the listener runs on the thread
     * pool once the last first-round fade is done.
     */
    private void reportInitialPhotosLoaded() {
        photoLoadingExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                photosLoadedListener.initialPhotosLoaded();
            }
        }, FIRST_PHOTO_ANIMATION.getInAnimation(getContext(), false).getDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * Draws an already-rendered photo into the next waiting switcher, with the same rules as
     * loaded ones.
     */
    public void setNextPhoto(final RenderedPhoto photo) {
        drawPhoto(photo.getDrawable());
    }

    private void drawPhoto(final Drawable drawable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Requires that getView has built at least one switcher; after that the set is
                // never left empty because onAnotherPhotoLoaded refills it.
                ImageViewSwitcher imageSwitcher = imageSwitchersToDrawIn.iterator().next();
                imageSwitchersToDrawIn.remove(imageSwitcher);

                PhotoAnimation animation = loadedInitialPhotos ? PhotoArrayAdapter.this.animation : FIRST_PHOTO_ANIMATION;
                imageSwitcher.setImage(ImageView.ScaleType.CENTER_CROP, drawable, animation, PhotoLoader.MoveSource.AUTO, false);
                onAnotherPhotoLoaded();
                LOG.debug("drawn photo: num views left to draw {}", imageSwitchersToDrawIn.size());
            }
        });
    }

    /**
     * Stops new loads from being accepted.
     */
    public void dispose() {
        photoLoadingExecutor.shutdown();
    }
}

/*
 * Runs a full-screen photo slideshow in a window. The PhotoLoader calls back into the private
 * displayPhoto with the next Photo, or with null when there is none. That method renders the photo
 * through PhotoCache on a cached thread pool and passes it to the subclass's abstract
 * displayPhoto, whose future gives the delay in seconds before the next photo. View changes, such
 * as hiding the no-photos warning, filling the debug overlay and notifying listeners, are posted
 * to a Handler because that work runs on pool threads. Failed renders are retried after an
 * exponential backoff; onStart, onStop, onDestroy and key presses drive the loader.
 */
package com.zalvilor.android.photoscreensaver.screensaver;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.db.dao.report.Report;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.settings.SlideshowOptions;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.util.android.DisplayMode;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;
import com.zalvilor.android.photoscreensaver.util.android.KeyCodeUtil;
import com.zalvilor.android.photoscreensaver.util.io.FileUtil;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.Maps;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Screensaver {

    private static final Logger LOG = LoggerFactory.getLogger(Screensaver.class);

    /**
     * Hides the status and navigation bars; with immersive sticky, a swipe shows the bars only
     * briefly and then they hide again.
     */
    private static final int FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    protected final Context context;
    protected final ScheduledExecutorService scheduledExecutorService;
    protected final ViewGroup rootView;

    protected final SettingsHelper settings;
    protected final Database db;
    protected final Monitoring monitoring;
    protected final PhotoCache cache;
    protected final SlideshowOptions options;
    protected final ScreensaverDateFormatter dateFormatter;
    protected final Handler handler;
    protected final DisplayMode displayMode;
    protected final PhotoLoader photos;

    private final View debugInformationView;
    private final TextView debugInformationLabelsView;
    private final TextView debugInformationValuesView;
    private final ListeningExecutorService photoDisplayExecutor;
    private final Collection<Listener> listeners;
    private final BackOff backoff;
    private final Runnable finish;

    /**
     * The window's layout must contain R.id.root_dream_layout and the debug views looked up below,
     * because context and every view lookup come from that root.
     */
    public Screensaver(final Window window, final Database db, final SettingsHelper settings, final Monitoring monitoring, final SlideshowOptions options, final PhotoLoader photos, final Runnable finish) {
        this.rootView = window.findViewById(R.id.root_dream_layout);
        this.db = db;
        this.settings = settings;
        this.monitoring = monitoring;
        this.context = rootView.getContext();
        this.options = options;
        this.finish = finish;

        this.displayMode = DisplayUtil.getDisplayMode(window);

        window.getDecorView().setSystemUiVisibility(FLAGS);

        // The cache is given the slideshow delay in seconds.
        cache = new PhotoCache(context, db, monitoring, options.getSlideshowDelaySecs());

        // Single-threaded scheduler kept for subclasses; onDestroy shuts it down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // A cached pool runs each display request on a new or reused thread, so renders for
        // several requests can overlap.
        photoDisplayExecutor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());

        this.photos = photos;
        photos.setCallback(this::displayPhoto);
        this.dateFormatter = new ScreensaverDateFormatter(context);
        // A Handler built with no arguments posts to the looper of the thread that constructs this
        // object, so that is where the view updates below run.
        this.handler = new Handler();

        debugInformationView = rootView.findViewById(R.id.debug_information);
        debugInformationLabelsView = debugInformationView.findViewById(R.id.debug_labels_text);
        debugInformationValuesView = debugInformationView.findViewById(R.id.debug_values_text);

        // Copy-on-write lets addListener run while a posted task is iterating the list, without a
        // ConcurrentModificationException.
        listeners = Lists.newCopyOnWriteArrayList();
        // The built-in listener pairs monitoring calls: each displayed photo ends the view of the
        // previous photo and starts its own. onStop ends the current view and clears it, so the
        // next display does not end it a second time.
        listeners.add(new Listener() {
            private final String source = options.isGallery() ? "Gallery" : "Screensaver";
            private final AtomicReference<Photo> lastPhoto = new AtomicReference<>();

            @Override
            public void onPhotoDisplayed(final Photo photo) {
                final Photo previousPhoto = lastPhoto.getAndSet(photo);
                if (previousPhoto != null) {
                    monitoring.endPhotoView(previousPhoto, source);
                }
                monitoring.startPhotoView(photo, source);
            }

            @Override
            public void onStop() {
                final Photo previousPhoto = lastPhoto.getAndSet(null);
                if (previousPhoto != null) {
                    monitoring.endPhotoView(previousPhoto, source);
                }
            }
        });

        // Only ACTION_DOWN is handled, so each press acts once; key-up and null events return
        // false and are not consumed.
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                LOG.trace("Key pressed: {}", keyCode);
                return onKeyPressed(keyCode);
            }
            return false;
        });

        // The retry interval starts at 1 s and grows, and no single interval is longer than the
        // slideshow delay. For example, with a 10 s delay the intervals are about 1, 1.5, 2.25 s
        // and so on, up to 10 s. Once the builder's default maximum elapsed time passes, the
        // backoff returns STOP.
        backoff = new ExponentialBackOff.Builder()
                .setInitialIntervalMillis(1_000)
                .setMaxIntervalMillis(options.getSlideshowDelaySecs() * 1_000)
                .build();
    }

    /**
     * Loader callback that returns a future of the delay in seconds before the next move. A null
     * photo means there is nothing to show.
     */
    private ListenableFuture<Integer> displayPhoto(final Photo photo, final boolean increaseViewCount, final PhotoLoader.MoveSource source, final boolean manualPhotoLoad) {
        return photoDisplayExecutor.submit(() -> {
            try {
                // With a null photo the target size is null, so getRenderedPhoto returns empty
                // without touching the cache.
                final Optional<RenderedPhoto> renderedPhoto = getRenderedPhoto(photo, Optional.ofNullable(photo).map(this::getTargetSize).map(displayMode::toPhysicalSize).orElse(null));
                if (!renderedPhoto.isPresent()) {
                    final long backOffMillis = backoff.nextBackOffMillis();
                    // STOP falls back to the slideshow delay. Any other interval is truncated to
                    // whole seconds but never goes below 1: 1,700 ms gives 1 s, and 400 ms gives 0
                    // s, which is raised to 1 s.
                    final int delay = backOffMillis == BackOff.STOP
                            ? options.getSlideshowDelaySecs()
                            : Math.max((int) TimeUnit.MILLISECONDS.toSeconds(backOffMillis), 1);
                    // Only a null photo shows the warning; a photo that failed to render is just
                    // logged and skipped after the delay.
                    if (photo == null) {
                        showNoPhotosWarning(context.getText(R.string.screensaver_no_photos_message));
                    } else {
                        LOG.debug("Failed to render {}, attempting to load next after {} secs.", photo, delay);
                    }
                    return delay;
                }
                // A successful render resets the backoff, so the next failure starts again at 1 s.
                backoff.reset();
                LOG.trace("Displaying {}", renderedPhoto.get());

                //Display the photo
                final Future<Integer> future = displayPhoto(renderedPhoto.get(), source, manualPhotoLoad);

                //Update the UI
                final Map<String, Object> debugInformation = getDebugInformation(photo, renderedPhoto.get());
                // The map keeps insertion order, so label line n matches value line n. Nulls print
                // as "-" so that both columns keep the same line count.
                final String debugInformationLabels = Joiner.on('\n').join(debugInformation.keySet());
                final String debugInformationValues = Joiner.on('\n').useForNull("-").join(debugInformation.values());
                handler.post(() -> {
                    final View noPhotoWarning = rootView.findViewById(R.id.no_photo_layout);
                    if (noPhotoWarning != null) {
                        noPhotoWarning.setVisibility(View.INVISIBLE);
                    }

                    debugInformationLabelsView.setText(debugInformationLabels);
                    debugInformationValuesView.setText(debugInformationValues);
                    // The overlay is shown only when the option is on and the map is not empty;
                    // otherwise it is removed from layout with GONE.
                    debugInformationView.setVisibility(options.isShowDebugInformation() && !debugInformation.isEmpty() ? View.VISIBLE : View.GONE);

                    if (photo != null) {
                        for (final Listener listener : listeners) {
                            listener.onPhotoDisplayed(photo);
                        }
                    }
                });

                // get() blocks this pool thread until the subclass reports its delay; a null
                // future means the default slideshow delay.
                return future == null ? options.getSlideshowDelaySecs() : future.get();
            } catch (Exception e) {
                LOG.error("Failed to display photo: {}", photo, e);
            } finally {
                // This also runs after the early return for a failed render and after an
                // exception, so the view count rises even when nothing was shown.
                if (increaseViewCount && options.shouldUpdateViewCount() && photo != null) {
                    photo.markAsViewed(db);
                }
            }
            return options.getSlideshowDelaySecs();
        });
    }

    /**
     * Builds the ordered label-to-value map for the overlay. Title, description and context are
     * cut to 190 pixels in the value view's paint, and empty text becomes null so that it prints
     * as "-".
     */
    private Map<String, Object> getDebugInformation(final Photo photo, final RenderedPhoto renderedPhoto) {
        if (photo == null || renderedPhoto == null) {
            return Collections.emptyMap();
        }

        final Map<String, Object> values = Maps.newLinkedHashMap();
        final CharSequence photoTitle = TextUtils.ellipsize(Strings.nullToEmpty(photo.getTitle()), debugInformationValuesView.getPaint(), 190, TextUtils.TruncateAt.END);
        final CharSequence photoDescription = TextUtils.ellipsize(Strings.nullToEmpty(renderedPhoto.getDescription()), debugInformationValuesView.getPaint(), 190, TextUtils.TruncateAt.END);
        // Capitalises the enum name: a constant named ABC becomes "Abc".
        final String photoType = photo.getType().name().substring(0, 1).toUpperCase() + photo.getType().name().substring(1).toLowerCase();
        final String timestamp = dateFormatter.formatDateTime(photo.getTimestamp());
        final String viewTimestamp = dateFormatter.formatDate(photo.getLastViewTimestamp());
        final CharSequence context = TextUtils.ellipsize(Strings.nullToEmpty(photo.getContext()), debugInformationValuesView.getPaint(), 190, TextUtils.TruncateAt.END);
        final Location location = renderedPhoto.getLocation().orElse(null);
        // A file size of 0 is treated as unknown and shown as "-".
        final long fileSize = getFileSize(renderedPhoto);

        values.put(getString(R.string.screensaver_debug_title), photoTitle.length() == 0 ? null : photoTitle);
        values.put(getString(R.string.screensaver_debug_description), photoDescription.length() == 0 ? null : photoDescription);
        values.put(getString(R.string.screensaver_debug_source), photo.getSourceType().getName(this.context));
        values.put(getString(R.string.screensaver_debug_context), context.length() == 0 ? null : context);
        values.put(getString(R.string.screensaver_debug_type), photoType);
        values.put(getString(R.string.screensaver_debug_target_size), renderedPhoto.getTargetSize());
        values.put(getString(R.string.screensaver_debug_photo_size), photo.getSize());
        values.put(getString(R.string.screensaver_debug_rendered_size), renderedPhoto.getSize());
        values.put(getString(R.string.screensaver_debug_sample_size), renderedPhoto.getSampleSize());
        values.put(getString(R.string.screensaver_debug_filesize), fileSize == 0 ? null : FileUtil.readableFileSize(fileSize));
        // Latitude and longitude are shown to two decimals, using the default locale's decimal
        // separator.
        values.put(getString(R.string.screensaver_debug_location), location != null
                ? String.format(Locale.getDefault(), "%.2f,%.2f", location.getLatitude(), location.getLongitude())
                : null);
        values.put(getString(R.string.screensaver_debug_view_count), photo.getViewCount());
        values.put(getString(R.string.screensaver_debug_view_timestamp), viewTimestamp);
        values.put(getString(R.string.screensaver_debug_timestamp), timestamp);

        return Collections.unmodifiableMap(values);
    }

    /**
     * The crop mode passed to the cache depends on whether the photo is portrait.
     */
    private Optional<RenderedPhoto> getRenderedPhoto(final Photo photo, final Size targetSize) {
        if (photo == null || targetSize == null) {
            return Optional.empty();
        }

        return cache.loadPhoto(photo, targetSize, getCropMode(photo.isPortrait()));
    }

    private String getString(final int textId) {
        return context.getString(textId);
    }

    /**
     * A null or empty message hides the warning; the text is set either way.
     */
    private void setErrorWarning(final String message) {
        final View errorWarning = rootView.findViewById(R.id.error_warning);
        if (errorWarning != null) {
            final TextView errorWarningText = errorWarning.findViewById(R.id.error_warning_text);
            errorWarningText.setText(message);
            errorWarning.setVisibility(Strings.isNullOrEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Package-private; the added listener gets the same onPhotoDisplayed and onStop calls as the
     * built-in monitoring listener.
     */
    void addListener(final Listener listener) {
        listeners.add(listener);
    }

    /**
     * Displays the given photo.
     * @return A future holding the delay in seconds before the next photo.
     */
    protected abstract ListenableFuture<Integer> displayPhoto(final RenderedPhoto photo, final PhotoLoader.MoveSource source, final boolean manualPhotoLoad);

    /**
     * Subclasses can override this; by default the options decide per orientation.
     */
    protected ImageView.ScaleType getCropMode(final boolean isPortrait) {
        return options.getCropMode(isPortrait);
    }

    protected long getFileSize(final RenderedPhoto renderedPhoto) {
        return renderedPhoto.getFileSize();
    }

    protected abstract Size getTargetSize(final Photo photo);

    /**
     * Overridable first load; by default it moves forward with the INITIAL source.
     */
    protected void loadInitialPhotos() {
        photos.moveForwards(PhotoLoader.MoveSource.INITIAL);
    }

    /**
     * Shuts down the scheduled executor and the display pool. The loader and cache are released first.
     */
    public void onDestroy() {
        photos.release();
        cache.close();
        scheduledExecutorService.shutdown();
        // shutdownNow interrupts running display tasks, such as one blocked in future.get(), while
        // shutdown of the scheduler interrupts nothing.
        photoDisplayExecutor.shutdownNow();
    }

    /**
     * Pause is handled only while the loader runs, and play only while it is stopped; back closes
     * the screen. Enter, play and pause keys are still consumed when nothing happens, for example
     * play while already running, which returns true with no toast. Other keys return false.
     */
    protected boolean onKeyPressed(final int keyCode) {
        if (KeyCodeUtil.isPause(keyCode) && photos.isRunning()) {
            photos.stop();
            Toast.makeText(context, R.string.screensaver_pause, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (KeyCodeUtil.isPlay(keyCode) && !photos.isRunning()) {
            // Resuming passes the slideshow delay, unlike the no-argument start used in onStart.
            photos.start(options.getSlideshowDelaySecs());
            Toast.makeText(context, R.string.screensaver_play, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOG.trace("Closing on back key");
            finish.run();
            return true;
        }
        return KeyCodeUtil.isEnter(keyCode) || KeyCodeUtil.isPlay(keyCode) || KeyCodeUtil.isPause(keyCode);
    }

    public void onStart(final boolean manualStart) {
        //Show error warnings
        if (options.isWarnAboutSyncErrors()) {
            // The warning appears only when the most important report has ERROR status; with none,
            // it is left as it is.
            Report.getMostImportant(db.reports().all())
                    .filter(report -> Report.Status.ERROR == report.getStatus())
                    .ifPresent(report -> setErrorWarning(context.getString(R.string.screensaver_error_warning)));
        }

        // The loader is started only on a manual start, but the initial photos are requested
        // either way.
        if (manualStart) {
            //Start the photo loader
            photos.start();
        }

        //Move to the first photo
        LOG.trace("Loading initial photos");
        loadInitialPhotos();
        // Focus lets the root view's key listener receive key events.
        rootView.requestFocus();
    }

    public void onStop() {
        // Listeners are told first, so the current photo's view is ended before loading stops.
        for (final Listener listener : listeners) {
            listener.onStop();
        }

        //Stop photo loading
        photos.stop();
    }

    /**
     * Called on each failed null-photo retry. The text is always updated, but the fade-in plays
     * only when the warning becomes visible, so repeated calls don't replay it. A later successful
     * display hides it again.
     */
    protected void showNoPhotosWarning(final CharSequence message) {
        handler.post(() -> {
            final View noPhotoWarning = rootView.findViewById(R.id.no_photo_layout);
            if (noPhotoWarning != null) {
                final TextView description = noPhotoWarning.findViewById(R.id.description_text_view);
                description.setText(message);
                if (noPhotoWarning.getVisibility() != View.VISIBLE) {
                    noPhotoWarning.setVisibility(View.VISIBLE);
                    noPhotoWarning.setAnimation(AnimationUtils.loadAnimation(context, AnimationType.FADE.getInAnimation(false)));
                    noPhotoWarning.animate();
                }
            }
        });
    }
}

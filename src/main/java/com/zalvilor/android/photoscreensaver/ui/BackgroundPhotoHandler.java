/*
 * Shows a blurred, darkened photo as the window background through the leanback BackgroundManager.
 * Photos are chosen and rendered on a single worker thread, and the drawable is applied on the
 * handler's thread. setPhoto and setPhotoFromAlbum record the selected item and queue one load.
 * Each later stage rechecks that the item is still selected, so results from a superseded
 * selection are dropped. A null argument clears the background instead. release shuts down the
 * executor, releases the manager and closes the cache; any update submitted afterwards is rejected
 * by the shut-down executor.
 */
package com.zalvilor.android.photoscreensaver.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Size;
import android.view.Window;
import android.widget.ImageView;

import androidx.leanback.app.BackgroundManager;

import com.zalvilor.android.photoscreensaver.db.Database;
import com.zalvilor.android.photoscreensaver.db.dao.album.Album;
import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.logging.Monitoring;
import com.zalvilor.android.photoscreensaver.photos.cache.PhotoCache;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.settings.SettingsHelper;
import com.zalvilor.android.photoscreensaver.util.android.DisplayUtil;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackgroundPhotoHandler {

    private static final Logger LOG = LoggerFactory.getLogger(BackgroundPhotoHandler.class);

    /**
     * Black at alpha 50 of 255, passed to the blur as a tint so the photo is dimmed slightly
     * behind the UI.
     */
    private static final int OVERLAY_COLOR = Color.argb(50, 0, 0, 0);

    private final Database db;

    private final Window window;

    private final BackgroundManager backgroundManager;
    private final PhotoCache photoCache;
    private final Function<Bitmap, Bitmap> blur;
    private final Handler handler;
    private final ExecutorService backgroundExecutor;

    /**
     * Key of the item whose background is wanted. Every stage of a pending update compares against
     * it with equals, so a newer selection makes older work a no-op.
     */
    private Object selectedItem;
    /**
     * Holds only the most recently submitted task. updateBackground cancels it without
     * interrupting, so a load already running still finishes, but the selection check discards its
     * result.
     */
    private Future<?> backgroundUpdateFuture;

    public BackgroundPhotoHandler(final Activity activity, final Database db,
                                  final SettingsHelper settingsHelper, final Monitoring monitoring) {
        this.db = db;

        this.window = activity.getWindow();
        this.backgroundManager = BackgroundManager.getInstance(activity);
        // With auto-release off, the manager stays attached across onStop, so release() has to
        // release it explicitly.
        this.backgroundManager.setAutoReleaseOnStop(false);
        this.backgroundManager.attach(window);
        this.photoCache = new PhotoCache(activity, db, monitoring);
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        // A Handler built with no looper binds to the constructing thread's looper. Every
        // background change is posted here, so this object must be created on a looper thread,
        // normally the UI thread.
        this.handler = new Handler();
        this.blur = bitmap -> BlurBuilder.blur(activity, bitmap, OVERLAY_COLOR);
    }

    private void clearBackground() {
        this.selectedItem = null;
        // Nulling the selection makes any in-flight task fail its selection check, so it neither
        // sets nor clears the drawable afterwards.
        this.handler.post(() -> {
            if (this.backgroundManager.isAttached()) {
                this.backgroundManager.clearDrawable();
            }
        });
    }

    private boolean isSelectedItem(final Object item) {
        return Objects.equals(item, selectedItem);
    }

    private boolean setBackground(final Object item, final Photo photo) {
        final Size windowSize = DisplayUtil.getWindowSize(window);
        // Renders at the current window size with center crop so the photo fills the whole
        // background.
        final Optional<RenderedPhoto> renderedPhoto = this.photoCache.loadPhoto(photo, windowSize, ImageView.ScaleType.CENTER_CROP);
        if (renderedPhoto.isPresent()) {
            // The blur runs here on the worker thread, not on the UI thread, because setBackground
            // is only called from the executor task.
            final Drawable drawable = renderedPhoto.get().getDrawable(this.blur);
            this.handler.post(() -> {
                if (isSelectedItem(item) && this.backgroundManager.isAttached()) {
                    this.backgroundManager.setDrawable(drawable);
                }
            });
            // Returns true once a rendering exists, even if the posted step later skips because
            // the selection changed; false tells the caller to clear instead.
            return true;
        }
        return false;
    }

    private synchronized void updateBackground(final Supplier<Optional<Photo>> loadNext, final Object item) {
        this.selectedItem = item;
        if (this.backgroundUpdateFuture != null && !this.backgroundUpdateFuture.isCancelled()) {
            this.backgroundUpdateFuture.cancel(false);
        }
        this.backgroundUpdateFuture = this.backgroundExecutor.submit(() -> {
            try {
                final Optional<Photo> photo = loadNext.get();
                // loadNext may be slow, for example a database query, so the selection is checked
                // again before doing any rendering work.
                if (!isSelectedItem(item)) {
                    return;
                }
                if (photo.isPresent() && setBackground(item, photo.get())) {
                    return;
                }
                // Reached when no photo exists or it could not be rendered; the old background is
                // cleared, but only if this item is still selected.
                this.handler.post(() -> {
                    if (isSelectedItem(item) && this.backgroundManager.isAttached()) {
                        this.backgroundManager.clearDrawable();
                    }
                });
            } catch (final Exception e) {
                LOG.warn("Error loading next photo", e);
            }
        });
    }

    public void release() {
        this.backgroundExecutor.shutdown();
        this.backgroundManager.release();
        this.photoCache.close();
    }

    public void setPhoto(final Photo photo) {
        if (photo == null) {
            clearBackground();
            return;
        }
        updateBackground(() -> Optional.of(photo), photo);
    }

    public void setPhotoFromAlbum(final Album album) {
        if (album == null) {
            clearBackground();
            return;
        }
        // Keys the selection by album id, so selecting an equal id again is treated as the same
        // item.
        updateBackground(() -> this.db.photos().getBestPhotoToDisplayFromAlbum(album), album.getId());
    }

}

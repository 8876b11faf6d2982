/*
 * Shows photos as a grid of equal tiles that fills the screen, with the row count taken from a
 * setting and the column count chosen for the screen size. The constructor builds the grid and
 * inflates one DrawableView per cell. displayPhoto hands each incoming photo to a cell from
 * getNextView, which draws at random from a pool that is refilled from the grid's children once it
 * is empty. getTargetSize reports the cell size so photos are prepared at tile dimensions, and
 * loadInitialPhotos runs the base loading once per cell. onStart refuses to start when fewer
 * photos are available than there are cells.
 */
package com.zalvilor.android.photoscreensaver.screensaver.mosaic;

import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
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
import com.zalvilor.android.photoscreensaver.settings.steps.screensaver.transitions.MosaicRows;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.ResourceAnimation;
import com.zalvilor.android.photoscreensaver.ui.drawable.DrawableView;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class MosaicScreensaver extends Screensaver {

    /**
     * Width handed to DrawableView.setBorder for every tile when the multi-photo borders setting
     * is on.
     */
    private static final int BORDER_SIZE = 6;

    /**
     * Fixed fade used in place of the configured animation for photos whose source is INITIAL, so
     * the first fill of the grid fades in.
     */
    private static final PhotoAnimation FIRST_PHOTO_ANIMATION = new ResourceAnimation(AnimationType.FADE, 5000);

    /**
     * Tiles not yet used in the current round; getNextView removes from it and refills it from the
     * grid's children when it runs empty.
     */
    private final List<DrawableView> views;
    private final GridLayout gridLayout;
    private final Size imageViewSize;
    private final int numPhotosToDisplay;
    private final PhotoAnimation animation;

    public MosaicScreensaver(final Window window, final Database db, final SettingsHelper settings, final Monitoring monitoring, final SlideshowOptions options, final PhotoLoader photos, final Runnable parent) {
        super(window, db, settings, monitoring, options, photos, parent);
        final Size screenSize = displayMode.getLogicalSize();

        final MosaicRows mosaicRows = settings.get(Setting.SLIDESHOW_TRANSITION_MOSAIC_ROWS);

        final int numRows = mosaicRows.getNumRows();
        final int numColumns = mosaicRows.getBestNumColumns(screenSize);
        // Integer division, so leftover pixels stay uncovered: a 1920 wide screen with 7 columns
        // gives 274 per tile and leaves 2 pixels.
        final int imageViewHeight = screenSize.getHeight() / numRows;
        final int imageViewWidth = screenSize.getWidth() / numColumns;
        // Number of tiles, which is also the minimum photo count onStart demands and the number of
        // initial loads.
        numPhotosToDisplay = numRows * numColumns;
        imageViewSize = new Size(imageViewWidth, imageViewHeight);
        animation = options.getAnimation();

        views = Lists.newLinkedList();
        gridLayout = new GridLayout(context);
        gridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gridLayout.setColumnCount(numColumns);
        gridLayout.setRowCount(numRows);

        final boolean multiPhotosBorders = settings.get(Setting.SLIDESHOW_TRANSITION_MULTI_PHOTOS_BORDERS);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        for (int i = 0; i < numPhotosToDisplay; i++) {
            // Inflating against gridLayout without attaching gives the view GridLayout layout
            // params, so getLayoutParams is non-null when the size is set below.
            final DrawableView drawableView = (DrawableView) layoutInflater.inflate(R.layout.drawableview, gridLayout, false);

            if (multiPhotosBorders)  drawableView.setBorder(BORDER_SIZE);

            final View view = drawableView.asView();
            // Every tile gets the same fixed size, matching what getTargetSize reports for photo
            // preparation.
            view.getLayoutParams().width = imageViewSize.getWidth();
            view.getLayoutParams().height = imageViewSize.getHeight();
            gridLayout.addView(drawableView.asView());
        }


        ((ViewGroup) rootView.findViewById(R.id.photo_screensaver_holder)).addView(gridLayout);
    }

    /**
     * Gets the next view in random order, so every view shows a photo before any view is used again.
     *
     * @return A drawable view to display the next photo in.
     */
    private synchronized DrawableView getNextView() {

        // Only get new list of views after all views currently in list display photos
        if (views.isEmpty()) {
            // Refills in child order; randomness comes only from the index picked below.
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                views.add((DrawableView)gridLayout.getChildAt(i));
            }
        }

        // With 6 tiles the first pick is among 6, the next among 5, and so on, so each tile shows
        // exactly one photo per round of six.
        final int viewIdx = ThreadLocalRandom.current().nextInt(views.size());
        return views.remove(viewIdx);
    }


    @Override
    protected ListenableFuture<Integer> displayPhoto(final RenderedPhoto photo, final PhotoLoader.MoveSource source, final boolean isLandscape) {
        // INITIAL photos fade in with the fixed animation; all later photos use the animation from
        // the slideshow options.
        final PhotoAnimation actualAnimation = source == PhotoLoader.MoveSource.INITIAL ? FIRST_PHOTO_ANIMATION : animation;

        getNextView().render(photo, actualAnimation, source, isLandscape, false);

        return null;
    }

    @Override
    protected ImageView.ScaleType getCropMode(final boolean fillScreen) {
        // Ignores fillScreen and always crops to fill, so each photo covers its whole tile
        // whatever its aspect ratio.
        return ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    protected Size getTargetSize(final Photo photo) {
        // Every photo is requested at tile size, not screen size, whatever its own dimensions.
        return imageViewSize;
    }

    @Override
    protected void loadInitialPhotos() {
        // One base load per tile, so a grid of 2 rows by 4 columns loads 8 photos before the first
        // display.
        for (int i = 0; i < numPhotosToDisplay; i++) {
            super.loadInitialPhotos();
        }
    }

    @Override
    public void onStart(boolean isDream) {

        // Asks the loader for up to numPhotosToDisplay upcoming photos; a shorter list means the
        // grid cannot be filled.
        final List<Photo> nextPhotos = photos.peekAtNextPhotos(numPhotosToDisplay);

        if (nextPhotos.size() < numPhotosToDisplay) {
            // Shows a warning naming the required count and skips super.onStart, so the slideshow
            // does not begin.
            showNoPhotosWarning(context.getResources().getString(R.string.screensaver_not_enough_photos_for_mosaic, numPhotosToDisplay));
        } else {
            super.onStart(isDream);
        }
    }
}

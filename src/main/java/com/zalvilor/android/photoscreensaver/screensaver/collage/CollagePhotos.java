/*
 * Pairs photos with the drawable views of a generated collage and draws them. The constructor
 * sorts the collage's views by width-to-height ratio. assignBestPhotos then gives each view the
 * remaining photo whose ratio is closest, recording each choice in a map. getImageViewSizeForPhoto
 * reads that map and drawPhoto empties it. Drawing is posted to the handler, and the state queries
 * report whether photos were assigned and whether any assigned photo still waits to be drawn, so
 * assignBestPhotos must run before lookups or draws can find a view.
 */
package com.zalvilor.android.photoscreensaver.screensaver.collage;

import android.os.Handler;
import android.util.Pair;
import android.util.Size;
import android.view.View;

import com.zalvilor.android.photoscreensaver.db.dao.photo.Photo;
import com.zalvilor.android.photoscreensaver.photos.entities.RenderedPhoto;
import com.zalvilor.android.photoscreensaver.screensaver.loader.PhotoLoader;
import com.zalvilor.android.photoscreensaver.ui.animation.AnimationType;
import com.zalvilor.android.photoscreensaver.ui.animation.PhotoAnimation;
import com.zalvilor.android.photoscreensaver.ui.animation.ResourceAnimation;
import com.zalvilor.android.photoscreensaver.ui.drawable.DrawableView;
import com.google.common.collect.Ordering;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollagePhotos {

    private static final Logger LOG = LoggerFactory.getLogger(CollagePhotos.class);

    /**
     * Used only for a collage's first draw: a fade lasting 5000 ms.
     */
    private static final PhotoAnimation FIRST_PHOTO_ANIMATION = new ResourceAnimation(AnimationType.FADE, 5000);
    private static final int BORDER_SIZE = 6;
    /**
     * Orders pairs by their float ratio alone, ascending; views with equal ratios compare equal.
     */
    private static final Ordering<Pair<Float, ?>> RATIO_ORDERING =
            new Ordering<Pair<Float, ?>>() {

        @Override
        public int compare(Pair<Float, ?> left, Pair<Float, ?> right) {
            return Float.compare(left.first, right.first);
        }
    };
    private final List<Pair<Float, DrawableView>> viewsByRatio;
    private final CollageHolder collage;
    private final Map<Photo, DrawableView> viewsChosenForPhotos;
    private final PhotoAnimation animation;
    private final Handler handler;
    /**
     * Set by assignBestPhotos; it separates "nothing assigned yet" from "every assigned photo
     * drawn", because the map is empty in both cases.
     */
    private boolean givenPhotos = false;

    public CollagePhotos(final CollageHolder collage,
                         final boolean withBorders,
                         final PhotoAnimation animation,
                         final Handler handler) {
        this.collage = collage;
        this.animation = animation;
        this.handler = handler;
        this.viewsChosenForPhotos = new ConcurrentHashMap<>();
        if (withBorders) {
            for (DrawableView dv : collage.getDrawableViews()) {
                dv.setBorder(BORDER_SIZE);
            }
        }
        final List<Pair<Float, DrawableView>> ratios = Lists.newArrayList();
        for (final DrawableView view : collage.getDrawableViews()) {
            final Size sizeOfView = view.getSize();
            // Example: a 960x540 view gives 1.78 and a 480x1080 view gives 0.44.
            final float aspectRatio = (float) sizeOfView.getWidth() / sizeOfView.getHeight();
            ratios.add(new Pair<>(aspectRatio, view));
        }
        // Sorted ascending so that assignBestPhotos can take views from both the narrowest and the
        // widest end.
        this.viewsByRatio = RATIO_ORDERING.immutableSortedCopy(ratios);
    }

    /**
     * Assign the photo whose aspect ratio is closest to the aspect ratio of the given
     * ImageView, so that it will look least stretched once it's drawn.
     * - The chosen photo is removed from the given list and kept in viewsChosenForPhotos
     * for later drawing.
     * - This should be called after the collage UI element as been created (e.g 6 imageviews)
     */
    private void assignPhotoToImageView(final List<Photo> photos, final Pair<Float, DrawableView> aspectRatioForView) {
        final float ratioOfView = aspectRatioForView.first;
        final Photo photoToDraw = getBestPhotoForAspectRatio(photos, ratioOfView);
        LOG.trace("assignPhotoToImageView: keep photo to draw later {}", photoToDraw.getId());
        photos.remove(photoToDraw);
        viewsChosenForPhotos.put(photoToDraw, aspectRatioForView.second);
    }

    private Photo getBestPhotoForAspectRatio(final List<Photo> photos, final float ratioOfView) {
        // Starts from the first photo, so the list must be non-empty or get(0) throws.
        Photo closestRatioPhoto = photos.get(0);
        for (final Photo photo : photos) {
            // The current best's delta is recomputed on each pass, and only a strictly smaller
            // delta replaces it, so on ties the earlier photo in the list wins.
            float closestDelta = Math.abs(ratioOfView - ((float) closestRatioPhoto.getSize().getWidth() / closestRatioPhoto.getSize().getHeight()));
            float currentDelta = Math.abs(ratioOfView - ((float) photo.getSize().getWidth() / photo.getSize().getHeight()));
            if (currentDelta < closestDelta) {
                closestRatioPhoto = photo;
            }
        }
        return closestRatioPhoto;
    }

    List<Photo> assignBestPhotos(List<Photo> photos) {
        givenPhotos = true;
        // Fill ImageViews from both ends of the ratio ordering, back and forth, to minimise the degree
        // to which photos get stretched to make them fill the irregular sized ImageViews
        int i = 0;
        // With five views sorted by ratio, views are filled in index order 0, 4, 1, 3, 2. The
        // counter i stops the loop after exactly one photo per view, even when an odd count makes
        // both ends meet in the middle.
        for (int j = 0; j < viewsByRatio.size(); j++) {
            assignPhotoToImageView(photos, viewsByRatio.get(j));
            if (++i == viewsByRatio.size()) {
                break;
            }
            assignPhotoToImageView(photos, viewsByRatio.get(viewsByRatio.size() - 1 - j));
            if (++i == viewsByRatio.size()) {
                break;
            }
        }
        // Returns the photos that were not placed, since the list was shrunk in place.
        return photos;
    }

    /**
     * Draws the rendered photo into the ImageView that was chosen for it.
     */
    void drawPhoto(final RenderedPhoto renderedPhoto, boolean firstDraw) {
        // Removing the entry lets isPhotosStillToBeDrawn turn false once every assigned photo has
        // arrived; a photo not assigned here yields null, and nothing is rendered.
        final DrawableView viewToDrawPhoto = viewsChosenForPhotos.remove(renderedPhoto.getPhoto());
        // Rendering runs later on the handler's thread, using the view looked up beforehand.
        handler.post(() -> {
            final PhotoAnimation photoAnimation = firstDraw ? FIRST_PHOTO_ANIMATION : animation;
            if (viewToDrawPhoto != null) {
                viewToDrawPhoto.render(renderedPhoto, photoAnimation, PhotoLoader.MoveSource.AUTO, false, false);
            }
        });
    }

    Optional<Size> getImageViewSizeForPhoto(final Photo photo) {
        final com.zalvilor.android.photoscreensaver.ui.drawable.DrawableView photoToDraw = viewsChosenForPhotos.get(photo);
        // Empty when the photo was never assigned here or has already been drawn.
        if (photoToDraw == null) {
            return Optional.empty();
        } else {
            return Optional.of(photoToDraw.getSize());
        }
    }

    int getNumberPhotos() {
        return collage.getDrawableViews().size();
    }

    View getView() {
        return collage;
    }

    boolean isInitialisedWithPhotos() {
        return givenPhotos;
    }

    boolean isPhotosDrawn() {
        // False before any assignment, even though the map is empty then.
        return givenPhotos && !isPhotosStillToBeDrawn();
    }

    boolean isPhotosStillToBeDrawn() {
        return !viewsChosenForPhotos.isEmpty();
    }
}

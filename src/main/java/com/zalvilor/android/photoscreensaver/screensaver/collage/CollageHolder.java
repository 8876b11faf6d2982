package com.zalvilor.android.photoscreensaver.screensaver.collage;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilor.android.photoscreensaver.R;
import com.zalvilor.android.photoscreensaver.ui.drawable.DrawableView;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A LinearLayout tree. Leaves are inflated photo views and inner nodes are nested holders of
 * alternating orientation. Each level splits its own size among its children along its orientation
 * only.
 */
class CollageHolder extends LinearLayout {

    /**
     * Number of random layouts tried. The one that keeps the most photo views after layout wins.
     */
    private static final int MAX_REGENERATE_COLLAGE_ATTEMPTS = 5;

    private final List<DrawableView> drawableViews = Lists.newLinkedList();

    private final Orientation orientation;

    private float childRatio;

    private int width;
    private int height;

    CollageHolder(final Context context, final CollageHolder.Orientation orientation) {
        this(context, orientation, makeChildRatio(orientation));
    }

    CollageHolder(final Context context, final CollageHolder.Orientation orientation, final float childRatio) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.ap_black));

        this.orientation = orientation;

        this.childRatio = childRatio;
        setOrientation(orientation == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /**
     * The loop always runs at least once, so the result is never null. Layout can drop views, so
     * the winner may still hold fewer than numPhotos views.
     */
    public static CollageHolder generate(final Context context, final Size size, final int numPhotos) {
        CollageHolder bestCollage = null;
        for (int i = 0; i < MAX_REGENERATE_COLLAGE_ATTEMPTS; i++) {
            // Use a HORIZONTAL collage as first one which determines the split of separate images
            // which need to appear on the screen
            final CollageHolder collage = new CollageHolder(context, Orientation.HORIZONTAL);
            collage.generateSubCollage(numPhotos);
            collage.layout(size);

            // Strictly greater, so on a tie the earlier attempt is kept.
            if (bestCollage == null || collage.getDrawableViews().size() > bestCollage.getDrawableViews().size()) {
                bestCollage = collage;
            }
        }
        return bestCollage;
    }

    /**
     * With exactly two children the first gets childRatio and the second the rest, e.g. 0.3 gives
     * 0.3 and 0.7. Otherwise every child gets an equal share, e.g. a third each for three.
     */
    private float getRatioForChild(final int childIndex) {
        if (getChildCount() == 2) {
            return childIndex == 0 ? childRatio : 1 - childRatio;
        } else {
            return (float) 1 / getChildCount();
        }
    }

    private void layout() {
        layout(width, height);
    }

    /**
     * The ratio falls in [0.25, 0.4) or [0.6, 0.75), never near 0.5, so a two-way split is always
     * visibly uneven.
     */
    private static float makeChildRatio(final Orientation orientation) {
        final float ratio;
        if (ThreadLocalRandom.current().nextBoolean()) {
            ratio = randomRange(0.25f, 0.4f);
        } else {
            ratio = randomRange(0.6f, 0.75f);
        }
        return ratio;
    }

    private static float randomRange(final float min, final float max) {
        return min + (max - min) * ThreadLocalRandom.current().nextFloat();
    }

    /**
     * Only the axis of this holder's orientation is scaled; the other axis keeps the full extent,
     * truncated to int. Returns false only for a photo view whose width/height ratio is outside
     * (0.6, 3), e.g. 300x600 gives 0.5. Nested holders and null children always count as fitting.
     */
    private boolean setChildSize(final int width, final int height, final View child, final float ratio) {
        if (child != null) {
            final int childWidth  =  orientation == Orientation.HORIZONTAL ? ((int) (width * ratio)) : width;
            final int childHeight = orientation != Orientation.HORIZONTAL ? ((int) (height * ratio)) : height;
            final Size size = new Size(childWidth, childHeight);

            if (child instanceof CollageHolder) {
                ((CollageHolder) child).layout(size.getWidth(), size.getHeight());
            } else {
                // A zero height gives infinity or NaN, and both fail the range test below.
                float ratioOfChild = (float) size.getWidth() / size.getHeight();
                // Only add the photo to the collage if the aspect ratio isn't too extreme
                if (ratioOfChild > 0.6 && ratioOfChild < 3) {
                    child.getLayoutParams().width = size.getWidth();
                    child.getLayoutParams().height = size.getHeight();
                } else {
                    // The child's aspect ratio is too extreme to draw a photo into
                    return false;
                }
            }
        }
        return true;
    }

    public void generateSubCollage(int numPhotos) {

        // nextInt(2, 4) returns 2 or 3. So 2 or fewer photos never split, 3 splits half the time
        // and 4 or more always split.
        if (numPhotos > ThreadLocalRandom.current().nextInt(2, 4)) {
            // Split the collage into two child collages of the opposite orientation
            final Orientation newOrientation = orientation.opposite();

            final float subRatio = makeChildRatio(newOrientation);
            final CollageHolder first = new CollageHolder(getContext(), newOrientation, subRatio);
            final CollageHolder second = new CollageHolder(getContext(), newOrientation, 1 - subRatio);

            // Divide the photos between the two collages depending on their size
            final int firstPhotos = numPhotos / 2;
            final int secondPhotos = numPhotos - firstPhotos;

            // Add the child collages to the UI before their photos are decided so that
            // their aspect ratio dimensions can be calculated from this parent
            addView(first);
            addView(second);

            // Allocate more photos to the larger collage
            first.generateSubCollage(childRatio <= 0.5 ? firstPhotos : secondPhotos);
            second.generateSubCollage(childRatio <= 0.5 ? secondPhotos : firstPhotos);
        } else {
            // If we are making a collage of 3 horizontally, all the imageviews have the
            // same size which means if we remove one, the width of all the other will change
            // and this will mean other half-width child collages could become too small...
            // So to avoid this just avoid 3 wide collages
            if (numPhotos > 2 && (numPhotos % 2) == 1 && getParent() != null) {
                // Make the sibling collages split their children 50:50 to avoid a collage
                // of three where the side ones are too narrow
                CollageHolder parentHolder = (CollageHolder) getParent();
                for (int i = 0; i < parentHolder.getChildCount(); i++) {
                    CollageHolder childHolderOfParent = (CollageHolder) parentHolder.getChildAt(i);
                    if (childHolderOfParent != this) {
                        childHolderOfParent.setChildRatio(0.5f);
                    }
                }
            }
            // Only add the photo views at the lowest level of each collage holder
            for (int i = 0; i < numPhotos; i++) {
                // Not attached on inflate, so the view gets layout params from this parent and is
                // added explicitly below.
                final View child = LayoutInflater.from(getContext())
                        .inflate(R.layout.drawableview, this, false);
                addView(child);
            }
        }
    }

    /**
     * Cached until the next layout(int, int) clears it, so it reflects the views that survived the
     * latest layout.
     */
    public List<DrawableView> getDrawableViews() {
        if (!drawableViews.isEmpty()) {
            return drawableViews;
        }

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof DrawableView) {
                drawableViews.add((DrawableView) child);
            } else {
                drawableViews.addAll(((CollageHolder) child).getDrawableViews());
            }
        }
        return drawableViews;
    }

    /**
     * Removes at most one unfitting child per pass, then lays out again at the new shares until a
     * pass removes nothing. An emptied holder removes itself and re-lays its parent at the
     * parent's stored size. A top-level holder that empties stays empty.
     */
    public void layout(int width, int height) {
        drawableViews.clear();

        // Stored so that parent.layout() can rerun with the same size after a child removes
        // itself.
        this.width = width;
        this.height = height;
        setLayoutParams(new LayoutParams(width, height));

        final int startChildCount = getChildCount();

        for (int i = 0; i < getChildCount(); i++) {
            boolean canDrawPhotoIntoChild = setChildSize(width, height, getChildAt(i), getRatioForChild(i));
            if (!canDrawPhotoIntoChild) {
                removeView(getChildAt(i));
                break;
            }
        }

        final int finalChildCount = getChildCount();

        if (startChildCount != finalChildCount) {
            if (finalChildCount == 0) {
                final CollageHolder parent = (CollageHolder) getParent();
                if (parent != null) {
                    parent.removeView(this);
                    // Re-layout the parent now that this empty collage is gone
                    parent.layout();
                }
            } else {
                // try again to layout, some of the children disappeared which means the sizes
                // must be wrong
                layout(width, height);
            }
        }
    }

    public void layout(final Size size) {
        layout(size.getWidth(), size.getHeight());
    }

    public void setChildRatio(float childRatio) {
        this.childRatio = childRatio;
    }

    enum Orientation {
        VERTICAL,
        HORIZONTAL;

        Orientation opposite() {
            switch (this) {
                case HORIZONTAL:
                    return VERTICAL;
                case VERTICAL:
                    return HORIZONTAL;
                default:
                    throw new IllegalStateException();
            }
        }
    }
}

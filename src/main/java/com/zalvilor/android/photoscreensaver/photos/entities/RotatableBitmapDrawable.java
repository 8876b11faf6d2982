/*
 * Draws a bitmap upright. draw builds a matrix from the EXIF orientation that centres the bitmap,
 * turns or mirrors it, and stretches it onto the bounds. The intrinsic size getters report the
 * turned size, so whatever sizes the bounds from them gets the upright shape. Orientation 1,
 * values outside 2 to 8, and a missing bitmap fall through to plain BitmapDrawable drawing.
 */
package com.zalvilor.android.photoscreensaver.photos.entities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Size;
import android.widget.ImageView;

import com.google.common.base.MoreObjects;

/**
 * A BitmapDrawable that shows its bitmap turned upright as the EXIF orientation (1 to 8) says.
 * Orientations 5 to 8 turn by 90 degrees, so the intrinsic width and height swap. Being a
 * BitmapDrawable, the views can still hand its bitmap back to BitmapCache.
 */
public class RotatableBitmapDrawable extends BitmapDrawable {

    private final String hash;
    private final int orientation;
    private final ImageView.ScaleType scaleType;
    private final Size displaySize;
    /**
     * One matrix serves every draw call, so draw resets it before each use.
     */
    private final Matrix matrix = new Matrix();

    public RotatableBitmapDrawable(final Resources resources, final String hash, final Bitmap bitmap, final int orientation,
                                   final ImageView.ScaleType scaleType, final Size displaySize) {
        super(resources, bitmap);
        this.hash = hash;
        this.orientation = orientation;
        this.scaleType = scaleType;
        this.displaySize = displaySize;
    }

    /**
     * The turn each EXIF orientation needs, about the bitmap centre.
     */
    private static void setOrientation(final Matrix m, final int orientation) {
        // Each case replaces the matrix content through a set call, so no earlier value carries
        // over. The mirrored cases flip left to right after the turn; for example, 5 turns 90
        // degrees and then mirrors.
        switch (orientation) {
            case 2:
                m.setScale(-1, 1);
                break;
            case 3:
                m.setRotate(180);
                break;
            case 4:
                m.setRotate(180);
                m.postScale(-1, 1);
                break;
            case 5:
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case 6:
                m.setRotate(90);
                break;
            case 7:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case 8:
                m.setRotate(-90);
                break;
            default:
                m.reset();
                break;
        }
    }

    private boolean isTransformed() {
        return orientation >= 2 && orientation <= 8;
    }

    private boolean isSwapped() {
        return isSwapped(orientation);
    }

    /**
     * Orientations 5 to 8 turn by 90 degrees: width and height swap.
     */
    static boolean isSwapped(final int orientation) {
        // Package-visible so RenderedPhoto.getSize applies the same rule.
        return orientation >= 5 && orientation <= 8;
    }

    @Override
    public void draw(final Canvas canvas) {
        final Bitmap bitmap = getBitmap();
        if (!isTransformed() || bitmap == null) {
            super.draw(canvas);
            return;
        }
        final Rect bounds = getBounds();
        // The bitmap's size after the turn: a 400x300 bitmap with orientation 6 counts as 300x400.
        final float turnedWidth = isSwapped() ? bitmap.getHeight() : bitmap.getWidth();
        final float turnedHeight = isSwapped() ? bitmap.getWidth() : bitmap.getHeight();
        // Centre the bitmap on the origin, turn it, stretch it onto the bounds.
        matrix.reset();
        setOrientation(matrix, orientation);
        // Pre-translate runs before the turn, so the bitmap turns about its centre; without it the
        // turn would swing the image about its top-left corner and out of the bounds.
        matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        // x and y scale separately, so the turned bitmap fills the bounds even when the aspect
        // ratios differ. Trace of a 400x300 bitmap with orientation 6 in 300x400 bounds: corner
        // (0,0) moves to (-200,-150), turns to (150,-200), scales by 1 and shifts by (150,200) to
        // (300,0).
        matrix.postScale(bounds.width() / turnedWidth, bounds.height() / turnedHeight);
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        canvas.drawBitmap(bitmap, matrix, getPaint());
    }

    @Override
    public int getIntrinsicWidth() {
        // Swapped so that a view that scales by the intrinsic size sees the upright shape.
        return isSwapped() ? super.getIntrinsicHeight() : super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return isSwapped() ? super.getIntrinsicWidth() : super.getIntrinsicHeight();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hash", hash)
                .add("orientation", orientation)
                .add("scaleType", scaleType)
                .add("displaySize", displaySize)
                .toString();
    }
}

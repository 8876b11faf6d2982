/*
 * Chooses image sizes for display in an ImageView. Cropping scale types must cover the target on
 * both sides, while the others must fit inside it. calculateLargerSize shrinks an original to the
 * smallest size that still meets that rule. getSource picks, among several available sizes, the
 * nearest one above the target or the nearest one below it.
 */
package com.zalvilor.android.photoscreensaver.util;

import android.util.Size;
import android.widget.ImageView;

import com.zalvilor.android.photoscreensaver.db.dao.Source;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public final class SourceUtil {

    /**
     * MATRIX is grouped with CENTER_CROP, so it is sized as if cropping.
     */
    private static final Set<ImageView.ScaleType> CROP_SCALE_TYPES = ImmutableSet.of(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.MATRIX);

    private SourceUtil() {
    }

    /**
     * Example: original 4000x3000 and target 1920x1080 give ratios 0.48 and 0.36; cropping takes
     * 0.48 so the width fills and the height overflows, and fitting takes 0.36 so the height fits
     * and the width stays inside.
     */
    private static float calculateDesiredRatio(final Size original, final Size target, final ImageView.ScaleType scaleType) {
        final float widthRatio = (float) target.getWidth() / (float) original.getWidth();
        final float heightRatio = (float) target.getHeight() / (float) original.getHeight();
        return CROP_SCALE_TYPES.contains(scaleType)
                ? Math.max(widthRatio, heightRatio)
                : Math.min(widthRatio, heightRatio);
    }

    public static Size calculateLargerSize(final Size original, final Size target, final ImageView.ScaleType scaleType) {
        final float desiredRatio = calculateDesiredRatio(original, target, scaleType);
        // A ratio of 1 or more would upscale, so the original is kept; with the example ratio 0.48
        // the result is 1920x1440.
        if (desiredRatio >= 1.0f) {
            return original;
        } else {
            return new Size(Math.round(original.getWidth() * desiredRatio), Math.round(original.getHeight() * desiredRatio));
        }
    }

    public static Optional<Source> getSource(final Collection<Source> sources, final Size target, final ImageView.ScaleType scaleType, final boolean preferClosest) {
        if (sources.isEmpty()) {
            return Optional.empty();
        }
        // A lone source is returned without checking its size.
        if (sources.size() == 1) {
            return Optional.of(Iterables.getOnlyElement(sources));
        }
        final boolean cropping = CROP_SCALE_TYPES.contains(scaleType);
        Source closestLarger = null, closestSmaller = null;
        for (final Source source : sources) {
            // When cropping, a source is larger only if both sides exceed the target, and
            // otherwise one side is enough. Example: for target 1920x1080, 2048x1000 is larger for
            // fitting but smaller for cropping.
            final boolean largerSource = cropping
                    ? source.getWidth() > target.getWidth() && source.getHeight() > target.getHeight()
                    : source.getWidth() > target.getWidth() || source.getHeight() > target.getHeight();
            if (largerSource) {
                // A source replaces the current pick when either side is smaller, so for sources
                // whose sides disagree the result depends on iteration order.
                if (closestLarger == null || source.getWidth() < closestLarger.getWidth() || source.getHeight() < closestLarger.getHeight()) {
                    closestLarger = source;
                }
            } else {
                if (closestSmaller == null || source.getWidth() > closestSmaller.getWidth() || source.getHeight() > closestSmaller.getHeight()) {
                    closestSmaller = source;
                }
            }
        }
        if (preferClosest) {
            if (closestSmaller == null) {
                return Optional.of(closestLarger);
            } else if (closestLarger == null) {
                return Optional.of(closestSmaller);
            } else {
                // Only widths are compared. Example: target 1920, smaller 1600 and larger 2048
                // give 320 against 128, so the larger is chosen; a tie also picks the larger.
                return Optional.of(target.getWidth() - closestSmaller.getWidth() < closestLarger.getWidth() - target.getWidth()
                        ? closestSmaller
                        : closestLarger);
            }
        } else {
            // Without preferClosest, the smallest larger source wins and the biggest smaller one
            // is the fallback; at least one is non-null because the loop put every source in one
            // of the two buckets.
            return Optional.of(MoreObjects.firstNonNull(closestLarger, closestSmaller));
        }
    }

}

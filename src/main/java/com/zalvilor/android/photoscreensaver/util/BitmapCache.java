/*
 * Keeps weakly referenced bitmaps that decoding can reuse instead of allocating new memory.
 * addReusableBitmap offers a bitmap, and takeReusableBitmap removes and returns the first one that
 * is big enough; both share one static set under the class lock.
 */
package com.zalvilor.android.photoscreensaver.util;

import android.graphics.Bitmap;

import com.google.api.client.util.Sets;
import com.google.common.collect.ImmutableMap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class BitmapCache {

    /**
     * Pixel sizes for the configs the lookup understands; any other config makes
     * takeReusableBitmap return empty.
     */
    private static final Map<Bitmap.Config, Integer> BYTES_PER_PIXEL = ImmutableMap.of(
            Bitmap.Config.ALPHA_8, 1,
            Bitmap.Config.RGB_565, 2,
            Bitmap.Config.ARGB_4444, 2,
            Bitmap.Config.ARGB_8888, 4
    );

    private static final Set<Reference<Bitmap>> reusableBitmaps = Sets.newHashSet();
    public static synchronized void addReusableBitmap(final Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            reusableBitmaps.add(new WeakReference<>(bitmap));
        }
    }

    public static synchronized Optional<Bitmap> takeReusableBitmap(final int width, final int height, final Bitmap.Config config) {
        final Integer bytesPerPixel = BYTES_PER_PIXEL.get(config);
        if (bytesPerPixel == null) {
            return Optional.empty();
        }
        // Example: 1920 x 1080 in ARGB_8888 needs 1920*1080*4 = 8,294,400 bytes, and any cached
        // bitmap with at least that allocation fits; the first match in set order wins, not the
        // smallest.
        final int additionalBytesRequired = width * height * bytesPerPixel;

        final Iterator<Reference<Bitmap>> iterator = reusableBitmaps.iterator();
        while (iterator.hasNext()) {
            final Bitmap b = iterator.next().get();

            // Entries whose bitmap has been garbage-collected are pruned during the scan.
            if (b == null) {
                iterator.remove();
            } else if (additionalBytesRequired <= b.getAllocationByteCount()) {
                iterator.remove();
                return Optional.of(b);
            }
        }
        return Optional.empty();
    }

}

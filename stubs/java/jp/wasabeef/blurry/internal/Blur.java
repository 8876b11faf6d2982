// Stand-in for Blurry (jp.wasabeef:blurry 2.x/3.x, jp.wasabeef.blurry.internal), not the real
// library: only the members this app uses. The served blurry 4.x keeps these classes package-private.
package jp.wasabeef.blurry.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Blurs a bitmap: scales it down by the factor's sampling, runs a box blur of the factor's radius
 * over it (three passes, close to a Gaussian blur), then lays the factor's colour on top. The
 * result has the scaled-down size.
 */
public final class Blur {

    private static final int PASSES = 3;

    private Blur() {
    }

    public static Bitmap of(final Context context, final Bitmap source, final BlurFactor factor) {
        final int sampling = Math.max(1, factor.sampling);
        final int width = Math.max(1, (factor.width > 0 ? factor.width : source.getWidth()) / sampling);
        final int height = Math.max(1, (factor.height > 0 ? factor.height : source.getHeight()) / sampling);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        final int radius = Math.max(0, factor.radius);
        if (radius > 0) {
            final int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            final int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < PASSES; pass++) {
                boxBlur(pixels, buffer, width, height, radius, true);
                boxBlur(buffer, pixels, width, height, radius, false);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        if (factor.color != 0) {
            new Canvas(bitmap).drawColor(factor.color, PorterDuff.Mode.SRC_ATOP);
        }
        return bitmap;
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns, from {@code in} to {@code out};
     * the edge pixels stand in for those outside the picture.
     */
    private static void boxBlur(final int[] in, final int[] out, final int width, final int height,
                                final int radius, final boolean horizontal) {
        final int lines = horizontal ? height : width;
        final int length = horizontal ? width : height;
        final int step = horizontal ? 1 : width;
        final int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            final int start = horizontal ? line * width : line;
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                final int p = in[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
                final int leaving = in[start + clamp(i - radius, length) * step];
                final int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(final int index, final int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}

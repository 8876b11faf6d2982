// Stand-in for Blurry (jp.wasabeef:blurry 2.x/3.x, jp.wasabeef.blurry.internal), not the real
// library: only the members this app uses. The served blurry 4.x keeps these classes package-private.
package jp.wasabeef.blurry.internal;

import android.graphics.Color;

/**
 * Settings of one blur: the source size, the blur radius (px, after scaling down), the scale-down
 * factor and a colour laid over the result.
 */
public class BlurFactor {

    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
    public int color = Color.TRANSPARENT;
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.data;

/**
 * One bar at position x: a single value, or a stack of values drawn on top of each other.
 */
public class BarEntry {

    private final float x;
    private final float y;
    private final float[] yVals;

    public BarEntry(final float x, final float y) {
        this.x = x;
        this.y = y;
        this.yVals = null;
    }

    public BarEntry(final float x, final float[] yVals) {
        this.x = x;
        this.yVals = yVals;
        float sum = 0f;
        if (yVals != null) {
            for (final float value : yVals) {
                sum += value;
            }
        }
        this.y = sum;
    }

    public float getX() {
        return x;
    }

    /**
     * The bar's height: its value, or the sum of its stack.
     */
    public float getY() {
        return y;
    }

    public float[] getYVals() {
        return yVals;
    }

    public boolean isStacked() {
        return yVals != null;
    }
}

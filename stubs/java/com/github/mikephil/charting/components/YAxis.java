// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A vertical axis, with head room above and below the values and an optional zero line.
 */
public class YAxis extends AxisBase {

    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    private boolean drawZeroLine = false;
    private int zeroLineColor = Color.GRAY;

    public float getSpaceTop() {
        return spaceTop;
    }

    /**
     * Head room above the highest value, in percent of the value range.
     */
    public void setSpaceTop(final float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    /**
     * Room below the lowest value, in percent of the value range.
     */
    public void setSpaceBottom(final float percent) {
        this.spaceBottom = percent;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setDrawZeroLine(final boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    public void setZeroLineColor(final int color) {
        this.zeroLineColor = color;
    }
}

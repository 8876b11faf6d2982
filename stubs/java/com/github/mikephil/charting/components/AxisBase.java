// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * What both axes share: labels, grid lines, the axis line, label spacing and the lowest value.
 */
public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean centerAxisLabels = false;
    private float granularity = 0f;
    private boolean customAxisMinimum = false;
    private float axisMinimum = 0f;
    private ValueFormatter valueFormatter;

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(final boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(final boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawAxisLine(final boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setCenterAxisLabels(final boolean enabled) {
        this.centerAxisLabels = enabled;
    }

    public float getGranularity() {
        return granularity;
    }

    /**
     * The smallest step between two labels, e.g. 1 so whole numbers are never split.
     */
    public void setGranularity(final float granularity) {
        this.granularity = granularity;
    }

    public boolean isAxisMinimumCustom() {
        return customAxisMinimum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(final float min) {
        this.customAxisMinimum = true;
        this.axisMinimum = min;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(final ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * Label text for a value: the formatter's, or the value as a whole or decimal number.
     */
    public String getFormattedLabel(final float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value);
        }
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return String.valueOf(value);
    }
}

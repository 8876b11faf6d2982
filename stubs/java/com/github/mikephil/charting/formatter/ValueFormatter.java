// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis value into its label text. Subclasses override getFormattedValue.
 */
public abstract class ValueFormatter {

    public String getFormattedValue(final float value) {
        return String.valueOf(value);
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

/**
 * A series of bars as the chart reads it: its entries and the colour of each stack segment.
 */
public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /**
     * Colour of the stack segment with this index; the colours repeat when there are fewer of them.
     */
    int getColor(int index);

    String getLabel();
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.components;

/**
 * The chart's description text. This stand-in carries no text: only whether it is shown.
 */
public class Description extends ComponentBase {
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only), not the real
// library: only the members this app uses.
package com.github.mikephil.charting.components;

/**
 * The chart's own legend. This stand-in never draws one: the app only switches it off.
 */
public class Legend extends ComponentBase {
}

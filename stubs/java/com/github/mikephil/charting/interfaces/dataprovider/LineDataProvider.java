/*
 * Stand-in for MPAndroidChart's LineDataProvider (com.github.mikephil.charting.interfaces.dataprovider),
 * written from this app's calls; not the library's code.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

/** What a fill formatter may ask of the line chart it fills. */
public interface LineDataProvider {
    /** The lowest value shown by the chart's Y axes. */
    float getYChartMin();
}

/*
 * Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data), written from this
 * app's calls; not the library's code.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    /** Width of a bar in X-axis units, so bars one unit apart leave a gap between them. */
    private static final float BAR_WIDTH = 0.8f;

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    /**
     * Fixed at 0.8 here; the library defaults to 0.85 and lets setBarWidth change it.
     */
    public float getBarWidth() {
        return BAR_WIDTH;
    }
}

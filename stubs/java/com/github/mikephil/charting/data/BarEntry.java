/*
 * Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data), written from this
 * app's calls; not the library's code. One bar: centred on x, reaching from 0 to y.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}

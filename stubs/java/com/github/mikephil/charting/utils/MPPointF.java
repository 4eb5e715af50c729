/*
 * Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting.utils), written from this
 * app's calls; not the library's code. A point in pixels or an offset.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Hands a point back after use. This stand-in keeps no pool, so the point is simply dropped. */
    public static void recycleInstance(MPPointF instance) {
    }
}

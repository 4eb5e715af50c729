/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data), written from this app's
 * calls; not the library's code. One value of a chart: x along the X axis, y along a Y axis.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), written from this
 * app's calls; not the library's code. The left or right value axis.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {

    /** Which Y axis a data set is scaled against. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    /** Where the labels go: beside the chart, outside its drawing area. */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency axisDependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine;
    private int zeroLineColor = Color.GRAY;
    private float zeroLineWidth = 1f;

    public YAxis(AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
        spaceTop = 10f;
        spaceBottom = 10f;
    }

    public AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    /** Room above the highest value, in percent of the range, when the maximum is not fixed. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    /** Zero line width in dp. */
    public void setZeroLineWidth(float width) {
        zeroLineWidth = width;
    }

    public float getZeroLineWidth() {
        return zeroLineWidth;
    }
}

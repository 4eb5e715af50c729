/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components), written from
 * this app's calls; not the library's code. An axis range (set, or taken from the data), its label
 * positions and how they are drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawLimitLinesBehindData;
    private DashPathEffect gridDashPathEffect;
    private int labelCount = 6;
    private boolean forceLabels;
    private IAxisValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean customMinimum, customMaximum;
    private float axisMinimum, axisMaximum;
    /** Room left above and below the data, in percent of its range, when the range is automatic. */
    protected float spaceTop, spaceBottom;
    private float[] labelValues = new float[0];
    private float labelInterval;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return gridDashPathEffect;
    }

    /** About this many labels at round values. */
    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** With force, exactly count labels evenly spread from the axis minimum to its maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The app's formatter, or one that prints the value with as many decimals as the label step needs. */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter != null) {
            return valueFormatter;
        }
        int decimals = labelInterval > 0 && labelInterval < 1 ? (int) Math.ceil(-Math.log10(labelInterval)) : 0;
        DecimalFormat format = new DecimalFormat(decimals == 0 ? "0" : "0." + "0".repeat(decimals));
        return (value, axis) -> format.format(value);
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }

    /** Fixes the top of the axis; otherwise it follows the data. */
    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    /** Older name of setAxisMaximum. */
    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    /** Fixes the bottom of the axis; otherwise it follows the data. */
    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** Sets the range from the data's (where not fixed) and places the labels in it. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? axisMinimum : dataMin;
        float max = customMaximum ? axisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (!customMinimum) {
            min -= range * spaceBottom / 100f;
        }
        if (!customMaximum) {
            max += range * spaceTop / 100f;
        }
        if (min == max) {
            // A flat series still gets a range of its own around its value.
            if (!customMaximum) {
                max += 1f;
            }
            if (!customMinimum) {
                min -= 1f;
            }
        }
        axisMinimum = min;
        axisMaximum = max;
        computeLabels();
    }

    private void computeLabels() {
        float range = axisMaximum - axisMinimum;
        int count = Math.max(2, Math.min(25, labelCount));
        if (range <= 0) {
            labelValues = new float[]{axisMinimum};
            labelInterval = 0;
        } else if (forceLabels) {
            labelInterval = range / (count - 1);
            labelValues = new float[count];
            for (int i = 0; i < count; i++) {
                labelValues[i] = axisMinimum + i * labelInterval;
            }
        } else {
            // The step is the smallest of 1, 2, 5 or 10 times a power of ten that gives no more
            // labels than asked, and the labels sit on its multiples inside the range.
            double raw = range / count;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = magnitude;
            for (double m : new double[]{1, 2, 5, 10}) {
                step = m * magnitude;
                if (step >= raw) {
                    break;
                }
            }
            double first = Math.ceil(axisMinimum / step) * step;
            int n = (int) Math.floor((axisMaximum - first) / step + 1e-6) + 1;
            labelValues = new float[Math.max(n, 0)];
            for (int i = 0; i < labelValues.length; i++) {
                labelValues[i] = (float) (first + i * step);
            }
            labelInterval = (float) step;
        }
    }

    /** Values at which labels (and grid lines) stand, as placed by the last calculate. */
    public float[] getLabelValues() {
        return labelValues;
    }

    /**
     * An index outside the labels throws here; the library returns an empty string.
     */
    public String getFormattedLabel(int index) {
        return getValueFormatter().getFormattedValue(labelValues[index], this);
    }
}

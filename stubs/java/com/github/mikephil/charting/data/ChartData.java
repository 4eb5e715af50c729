/*
 * Part of the stand-in for MPAndroidChart (com.github.mikephil.charting.data), written from this
 * app's calls; not the library's code. The data sets of one chart and their joint ranges.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;
    private float xMin, xMax;
    // Y ranges by YAxis.AxisDependency ordinal, and whether any entries depend on that axis.
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];
    private final boolean[] hasAxis = new boolean[2];

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    /** Recomputes the ranges after a data set's entries were replaced. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (int i = 0; i < 2; i++) {
            yMin[i] = Float.MAX_VALUE;
            yMax[i] = -Float.MAX_VALUE;
            hasAxis[i] = false;
        }
        for (T set : dataSets) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            int axis = set.getAxisDependency().ordinal();
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
            yMin[axis] = Math.min(yMin[axis], set.getYMin());
            yMax[axis] = Math.max(yMax[axis], set.getYMax());
            hasAxis[axis] = true;
        }
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * An index out of range throws here; the library returns null.
     */
    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** Lowest y of the entries on that axis; an axis no data set uses follows the other one. */
    public float getYMin(YAxis.AxisDependency axis) {
        return yMin[rangeIndex(axis)];
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return yMax[rangeIndex(axis)];
    }

    private int rangeIndex(YAxis.AxisDependency axis) {
        int i = axis.ordinal();
        return hasAxis[i] ? i : 1 - i;
    }
}

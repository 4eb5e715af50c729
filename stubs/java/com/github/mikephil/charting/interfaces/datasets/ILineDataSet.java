/*
 * Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting.interfaces.datasets),
 * written from this app's calls; not the library's code.
 */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet extends IDataSet<Entry> {
    LineDataSet.Mode getMode();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    int getFillColor();

    int getFillAlpha();

    Drawable getFillDrawable();

    IFillFormatter getFillFormatter();

    boolean isDrawCirclesEnabled();
}

/*
 * Stand-in for MPAndroidChart's IFillFormatter (com.github.mikephil.charting.formatter), written
 * from this app's calls; not the library's code.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Gives the Y value down (or up) to which the area under a filled line is painted. */
public interface IFillFormatter {
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}

/*
 * Stand-in for MPAndroidChart's IAxisValueFormatter (com.github.mikephil.charting.formatter),
 * written from this app's calls; not the library's code.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns the value at an axis label position into the label text. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}

/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.mikephil.charting.listener),
 * written from this app's calls; not the library's code.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a value of the chart is selected (by a tap or highlightValue) or the selection is cleared. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}

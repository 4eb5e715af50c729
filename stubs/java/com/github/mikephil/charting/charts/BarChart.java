/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts), written from this
 * app's calls; not the library's code. Draws each entry as a bar from 0 to its value.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {

    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the full height of the chart is shaded behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    /** Kept as a setting; values are only drawn by data sets that ask for them, and this app's do not. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public boolean isDrawValueAboveBarEnabled() {
        return drawValueAboveBar;
    }

    @Override
    protected float getXRangeExtension() {
        return data.getBarWidth() / 2;
    }

    /** The pixel rectangle of the bar of entry e. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        prepare();
        // An entry that belongs to no data set is measured on the left axis here, whereas the
        // library fills the rectangle with Float.MIN_VALUE.
        YAxis axis = getAxisLeft();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                if (set.getEntryForIndex(i) == e) {
                    axis = getAxis(set.getAxisDependency());
                }
            }
        }
        barRect(e, e.getY(), axis, outputRect);
    }

    private void barRect(BarEntry e, float y, YAxis axis, RectF out) {
        float half = data.getBarWidth() / 2;
        out.set(toPixelX(e.getX() - half), toPixelY(Math.max(y, 0f), axis),
                toPixelX(e.getX() + half), toPixelY(Math.min(y, 0f), axis));
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF bar = new RectF();
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            YAxis axis = getAxis(set.getAxisDependency());
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntryForIndex(i);
                barRect(e, e.getY() * phaseY, axis, bar);
                if (drawBarShadow) {
                    paint.setColor(SHADOW_COLOR);
                    canvas.drawRect(bar.left, content.top, bar.right, content.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(bar, paint);
            }
        }
    }
}

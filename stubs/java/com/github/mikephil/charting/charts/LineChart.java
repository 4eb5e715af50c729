/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), written from this
 * app's calls; not the library's code. Draws each data set as a line, optionally filled below.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends Chart<LineData> implements LineDataProvider {

    /** How far a curve's control points reach, as a share of the neighbouring points' distance. */
    private static final float SMOOTHNESS = 0.2f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The lower of the two Y axes' minimums. */
    @Override
    public float getYChartMin() {
        return Math.min(getAxisLeft().getAxisMinimum(), getAxisRight().getAxisMinimum());
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : data.getDataSets()) {
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            if (shown == 0) {
                continue;
            }
            YAxis axis = getAxis(set.getAxisDependency());
            float[] xs = new float[shown];
            float[] ys = new float[shown];
            for (int i = 0; i < shown; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = toPixelX(e.getX());
                ys[i] = toPixelY(e.getY() * phaseY, axis);
            }
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            for (int i = 1; i < shown; i++) {
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    // Each control point follows the direction from the point before to the point
                    // after, so the curve passes every point without corners.
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, shown - 1);
                    line.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * SMOOTHNESS, ys[i - 1] + (ys[i] - ys[before]) * SMOOTHNESS,
                            xs[i] - (xs[after] - xs[i - 1]) * SMOOTHNESS, ys[i] - (ys[after] - ys[i - 1]) * SMOOTHNESS,
                            xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                drawFill(canvas, set, axis, line, xs[0], xs[shown - 1]);
            }
            paint.setStyle(Paint.Style.STROKE);
            // The first colour only; the library colours each segment by its entry when a set has
            // several colours.
            paint.setColor(set.getColor(0));
            paint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(line, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < shown; i++) {
                    // Fixed at 3 dp here; the library's default circle is 8 dp with a hole.
                    canvas.drawCircle(xs[i], ys[i], Utils.convertDpToPixel(3f), paint);
                }
            }
        }
    }

    /** Paints the area between the line and the fill level (the formatter's, else the axis bottom). */
    private void drawFill(Canvas canvas, ILineDataSet set, YAxis axis, Path line, float firstX, float lastX) {
        float level = set.getFillFormatter() != null
                ? set.getFillFormatter().getFillLinePosition(set, this) : axis.getAxisMinimum();
        float fillY = toPixelY(level, axis);
        Path fill = new Path(line);
        fill.lineTo(lastX, fillY);
        fill.lineTo(firstX, fillY);
        fill.close();
        Drawable drawable = set.getFillDrawable();
        if (drawable != null) {
            int saved = canvas.save();
            canvas.clipPath(fill);
            drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
            drawable.draw(canvas);
            canvas.restoreToCount(saved);
        } else {
            paint.setStyle(Paint.Style.FILL);
            int color = set.getFillColor();
            paint.setColor(Color.argb(set.getFillAlpha(), Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawPath(fill, paint);
        }
    }

    /** A thin vertical line through the selected point. */
    @Override
    protected void drawHighlightIndicator(Canvas canvas, float x, float y) {
        // Vertical only, in a fixed grey; the library's line sets also draw a horizontal one in
        // their highlight colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(160, 0, 0, 0));
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        canvas.drawLine(x, content.top, x, content.bottom, paint);
    }
}

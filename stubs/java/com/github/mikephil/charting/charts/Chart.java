/*
 * Part of the stand-in for MPAndroidChart (com.github.mikephil.charting.charts), written from this
 * app's calls; not the library's code. What LineChart and BarChart share: data, the X axis and two
 * Y axes, the drawing of grid, limit lines and labels, selection of a value and its marker.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private static final int GRID_COLOR = Color.rgb(200, 200, 200);
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private Highlight highlighted;
    /** Share of the entries (X) and of their heights (Y) drawn; animateX/animateY run it from 0 to 1. */
    protected float phaseX = 1f, phaseY = 1f;
    /** The drawing area of the data inside the axis labels, in pixels. */
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return data;
    }

    /** Takes up changed data: the axis ranges are computed again and the chart redrawn. */
    public void notifyDataSetChanged() {
        calcMinMax();
        invalidate();
    }

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    private void calcMinMax() {
        if (!hasEntries()) {
            return;
        }
        float extra = getXRangeExtension();
        xAxis.calculate(data.getXMin() - extra, data.getXMax() + extra);
        axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Room added on both sides of the X range (bars need half their width). */
    protected float getXRangeExtension() {
        return 0f;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Text shown while the chart has no entries. */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    /** Whether a tap selects a value. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Dragging and scaling are kept as settings; this stand-in always shows the whole range. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /** Selects the entry of the data set nearest to x, as a tap on it does. */
    public void highlightValue(float x, int dataSetIndex) {
        IDataSet<? extends Entry> set = data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()
                ? data.getDataSetByIndex(dataSetIndex) : null;
        Entry e = set != null ? nearestEntry(set, x) : null;
        highlightValue(e != null ? new Highlight(e.getX(), e.getY(), dataSetIndex) : null);
    }

    /**
     * Selects the value (null clears the selection): the marker is filled with it and the listener
     * told, then the chart is redrawn with the marker on the value.
     */
    public void highlightValue(Highlight h) {
        Entry e = h != null ? entryFor(h) : null;
        highlighted = e != null ? h : null;
        if (e != null && marker != null) {
            marker.refreshContent(e, h);
        }
        // The listener is told on every call of this one-argument form; in MPAndroidChart,
        // highlightValue(Highlight) does not call the listener, and only a tap or
        // highlightValue(x, dataSetIndex) does.
        if (selectionListener != null) {
            if (e != null) {
                selectionListener.onValueSelected(e, h);
            } else {
                selectionListener.onNothingSelected();
            }
        }
        invalidate();
    }

    private Entry entryFor(Highlight h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        return nearestEntry(data.getDataSetByIndex(h.getDataSetIndex()), h.getX());
    }

    private static Entry nearestEntry(IDataSet<? extends Entry> set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x)) {
                best = e;
            }
        }
        return best;
    }

    /** Pixel position of an entry in this view, scaled on the given Y axis. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        prepare();
        return new MPPointF(toPixelX(e.getX()), toPixelY(e.getY(), getAxis(axis)));
    }

    public void animateX(int durationMillis) {
        runAnimation(true, durationMillis);
    }

    public void animateY(int durationMillis) {
        runAnimation(false, durationMillis);
    }

    private void runAnimation(boolean alongX, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            float phase = (float) a.getAnimatedValue();
            if (alongX) {
                phaseX = phase;
            } else {
                phaseY = phase;
            }
            invalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            selectNearest(event.getX(), event.getY());
        }
        return true;
    }

    /** A tap selects the entry nearest to it; a tap on the selected entry clears the selection. */
    private void selectNearest(float px, float py) {
        prepare();
        int bestSet = -1;
        Entry best = null;
        float bestDx = 0, bestDy = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = data.getDataSetByIndex(i);
            YAxis axis = getAxis(set.getAxisDependency());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(toPixelX(e.getX()) - px);
                float dy = Math.abs(toPixelY(e.getY(), axis) - py);
                if (best == null || dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = i;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best != null && highlighted != null && highlighted.getDataSetIndex() == bestSet
                && highlighted.getX() == best.getX()) {
            highlightValue(null);
        } else {
            highlightValue(best != null ? new Highlight(best.getX(), best.getY(), bestSet) : null);
        }
    }

    protected float toPixelX(float x) {
        float range = xAxis.getAxisMaximum() - xAxis.getAxisMinimum();
        return content.left + (x - xAxis.getAxisMinimum()) / (range == 0 ? 1 : range) * content.width();
    }

    protected float toPixelY(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return content.bottom - (y - axis.getAxisMinimum()) / (range == 0 ? 1 : range) * content.height();
    }

    private static boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void useTextOf(ComponentBase component) {
        textPaint.setColor(component.getTextColor());
        textPaint.setTextSize(Utils.convertDpToPixel(component.getTextSize()));
    }

    private float widestLabel(YAxis axis) {
        useTextOf(axis);
        float widest = 0;
        for (int i = 0; i < axis.getLabelValues().length; i++) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(i)));
        }
        return widest;
    }

    /** Computes the axis ranges and the data area left inside the labels. */
    protected void prepare() {
        calcMinMax();
        float gap = Utils.convertDpToPixel(4f);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + gap + Utils.convertDpToPixel(axisLeft.getTextSize()) / 2;
        float bottom = getHeight() - getPaddingBottom();
        if (showsLabels(axisLeft)) {
            left += widestLabel(axisLeft) + gap;
        }
        if (showsLabels(axisRight)) {
            right -= widestLabel(axisRight) + gap;
        }
        if (showsLabels(xAxis)) {
            bottom -= Utils.convertDpToPixel(xAxis.getTextSize()) + 2 * gap;
        }
        content.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    /**
     * Nothing here draws the description label or the legend, which MPAndroidChart draws when they
     * are enabled, so settings made on getDescription() or getLegend() change nothing on screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                useTextOf(description);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        prepare();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, paint);
        }
        drawGrid(canvas);
        drawLimitLines(canvas, true);
        int saved = canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restoreToCount(saved);
        drawLimitLines(canvas, false);
        drawAxisLinesAndZeroLines(canvas);
        drawLabels(canvas);
        drawHighlight(canvas);
    }

    /** Draws the data sets into the content area. */
    protected abstract void drawData(Canvas canvas);

    private void strokePaint(int color, float widthDp, android.graphics.PathEffect effect) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(Utils.convertDpToPixel(widthDp));
        paint.setPathEffect(effect);
    }

    private void drawGrid(Canvas canvas) {
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
                continue;
            }
            strokePaint(GRID_COLOR, 1f, axis.getGridDashPathEffect());
            for (float value : axis.getLabelValues()) {
                float y = toPixelY(value, axis);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            strokePaint(GRID_COLOR, 1f, xAxis.getGridDashPathEffect());
            for (float value : xAxis.getLabelValues()) {
                float x = toPixelX(value);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        paint.setPathEffect(null);
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            for (LimitLine line : axis.getLimitLines()) {
                float y = toPixelY(line.getLimit(), axis);
                if (y < content.top || y > content.bottom) {
                    continue;
                }
                strokePaint(line.getLineColor(), line.getLineWidth(), line.getDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
                if (line.getLabel() != null && !line.getLabel().isEmpty()) {
                    // LEFT_TOP, the only label position: above the line at its left end.
                    useTextOf(line);
                    // The LimitLine's own label position is not read; MPAndroidChart honours it
                    // and defaults to RIGHT_TOP, so a label the library would put at the right end
                    // appears at the left here.
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    float gap = Utils.convertDpToPixel(2f);
                    canvas.drawText(line.getLabel(), content.left + gap, y - gap, textPaint);
                }
            }
        }
        paint.setPathEffect(null);
    }

    private void drawAxisLinesAndZeroLines(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            strokePaint(Color.GRAY, 1f, null);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            if (axis.isDrawAxisLineEnabled()) {
                strokePaint(Color.GRAY, 1f, null);
                float x = axis == axisLeft ? content.left : content.right;
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0 && axis.getAxisMaximum() >= 0) {
                strokePaint(axis.getZeroLineColor(), axis.getZeroLineWidth(), null);
                float y = toPixelY(0f, axis);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
    }

    private void drawLabels(Canvas canvas) {
        float gap = Utils.convertDpToPixel(4f);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!showsLabels(axis)) {
                continue;
            }
            useTextOf(axis);
            boolean left = axis == axisLeft;
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? content.left - gap : content.right + gap;
            float half = textPaint.getTextSize() / 2;
            for (int i = 0; i < axis.getLabelValues().length; i++) {
                float y = toPixelY(axis.getLabelValues()[i], axis);
                canvas.drawText(axis.getFormattedLabel(i), x, y + half * 0.7f, textPaint);
            }
        }
        if (showsLabels(xAxis)) {
            useTextOf(xAxis);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float y = content.bottom + gap + textPaint.getTextSize();
            for (int i = 0; i < xAxis.getLabelValues().length; i++) {
                String label = xAxis.getFormattedLabel(i);
                if (label == null || label.isEmpty()) {
                    continue;
                }
                float half = textPaint.measureText(label) / 2;
                float x = Math.max(half, Math.min(getWidth() - half, toPixelX(xAxis.getLabelValues()[i])));
                canvas.drawText(label, x, y, textPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        Entry e = highlighted != null ? entryFor(highlighted) : null;
        if (e == null) {
            return;
        }
        YAxis.AxisDependency axis = data.getDataSetByIndex(highlighted.getDataSetIndex()).getAxisDependency();
        float x = toPixelX(e.getX());
        float y = toPixelY(e.getY() * phaseY, getAxis(axis));
        drawHighlightIndicator(canvas, x, y);
        if (marker != null) {
            marker.draw(canvas, x, y);
        }
    }

    /** Marks the selected point before the marker is drawn over it; nothing by default. */
    protected void drawHighlightIndicator(Canvas canvas, float x, float y) {
    }
}

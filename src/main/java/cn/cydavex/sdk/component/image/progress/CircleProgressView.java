/*
 * Keeps one clamped progress value and draws it on demand: setProgress stores the value and
 * invalidates, and each onDraw rebuilds the ring's bounds from the current size and padding. It
 * then paints a grey full circle, a white arc over it and the centred percentage text.
 */
package cn.cydavex.sdk.component.image.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the loading progress (0 to 100) and shows the
 * percentage in its middle.
 */
public class CircleProgressView extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw so drawing allocates no rectangle; its bounds are reset on each pass.
     */
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // Ring thickness is 3 dp, so at density 2 the stroke is 6 px.
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    /**
     * Sets the progress in percent, kept within 0 to 100.
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the arc's path, so insetting by half its width keeps it inside
        // the padded area; a 6 px stroke sits 3 px in.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        ringPaint.setColor(Color.GRAY);
        // The grey track is drawn first so the white arc paints over it.
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // Angle -90 is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise, and the
        // float multiply keeps fractional degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        // Ascent is negative and descent positive, so ascent -11 and descent 3 give baseline
        // centerY + 4, centring the text vertically.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", oval.centerX(), baseline, textPaint);
    }
}

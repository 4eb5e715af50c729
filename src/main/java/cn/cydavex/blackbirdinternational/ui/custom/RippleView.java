package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scanning animation shown while devices are searched for: rings grow from the centre and fade
 * out, one after another, for as long as the view is visible on screen.
 */
public class RippleView extends View {

    /** Time one ring takes to grow to the edge, in milliseconds. */
    private static final long RING_DURATION = 3000;
    private static final int RING_COUNT = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The phase counts from construction, so the rings keep their rhythm across visibility
     * changes.
     */
    private final long startTime = SystemClock.uptimeMillis();

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        if (maxRadius <= 0) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < RING_COUNT; i++) {
            // rings start a third of the way apart
            float fraction = ((elapsed + i * RING_DURATION / RING_COUNT) % RING_DURATION) / (float) RING_DURATION;
            // Alpha falls from 120 to 0 as the ring grows, so each ring has faded out by the time
            // it reaches the edge.
            paint.setColor(Color.argb((int) (120 * (1f - fraction)), 0x21, 0x96, 0xF3));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
        // While hidden the redraw loop stops; it resumes at the next draw after the view is shown.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}

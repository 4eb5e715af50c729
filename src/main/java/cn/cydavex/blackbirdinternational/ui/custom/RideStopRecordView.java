package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stop button of a ride that must be held down: while it is pressed a ring around it fills
 * clockwise over {@link #HOLD_DURATION} ms, and only when the ring is full is the
 * {@link OnPressCompletedListener} told, so a short tap does not end the ride. Letting go early
 * empties the ring again. The hold is timed by the clock, not by an animator, so it lasts as long
 * when the system's animations are turned off.
 */
public class RideStopRecordView extends View {

    /** How long the button must be held, in milliseconds. */
    private static final long HOLD_DURATION = 1500;

    public interface OnPressCompletedListener {
        void onPressCompleted();
    }

    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Keeping one Runnable instance lets removeCallbacks cancel exactly the one that was posted.
     */
    private final Runnable completeHold = this::onHoldCompleted;
    private OnPressCompletedListener listener;
    /** When the current press began, or 0 while not pressed. */
    private long pressStart;

    public RideStopRecordView(Context context) {
        this(context, null);
    }

    public RideStopRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RideStopRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        buttonPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        iconPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
    }

    public void setOnPressCompletedListener(OnPressCompletedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This stops a scrolling parent from taking the gesture mid-hold, which would
                    // cancel the press.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Handler delays run on uptimeMillis too, so the ring is full exactly when
                // completeHold fires.
                pressStart = SystemClock.uptimeMillis();
                postDelayed(completeHold, HOLD_DURATION);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endPress();
                return true;
            default:
                // Moves are consumed so the gesture keeps arriving here; sliding off the button
                // does not end the press.
                return true;
        }
    }

    private void endPress() {
        removeCallbacks(completeHold);
        pressStart = 0;
        invalidate();
    }

    private void onHoldCompleted() {
        // The press is reset before the listener runs, so the button is idle by then and one press
        // completes at most once.
        endPress();
        if (listener != null) {
            listener.onPressCompleted();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending completion must not fire after the view has left the window.
        endPress();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring radius is half the smaller inner side minus the stroke, and the button is a
        // further stroke inside it. With 100 px inside and an 8 px stroke: ring 42, button 34, and
        // a square of side 28.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius - stroke, buttonPaint);
        float half = radius / 3f;
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, iconPaint);
        if (pressStart > 0) {
            // Progress is capped at 1; 750 ms into the hold gives 0.5, which is a 180° arc.
            float progress = Math.min(1f, (SystemClock.uptimeMillis() - pressStart) / (float) HOLD_DURATION);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90° starts the arc at the top and sweeps clockwise.
            canvas.drawArc(oval, -90f, 360f * progress, false, ringPaint);
            // The view redraws every frame while pressed; the loop ends once pressStart is back to
            // 0.
            postInvalidateOnAnimation();
        }
    }
}

package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for zcw's ToggleButton (com.zcw.togglebutton), written from this app's calls: an
 * on/off switch drawn as a rounded track with a round knob. A tap flips it; setToggleOn /
 * setToggleOff set it from code. Each change is reported to the OnToggleChanged listener with
 * the new state (the caller compares against its stored settings, so a programmatic change to
 * the value it already holds writes nothing).
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_COLOR = Color.parseColor("#DADBDA");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> setToggle(!toggleOn));
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void setToggleOn() {
        setToggle(true);
    }

    public void setToggleOff() {
        setToggle(false);
    }

    private void setToggle(boolean on) {
        toggleOn = on;
        // Redrawn at once, without the library's spring animation of the knob.
        invalidate();
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float border = h * 0.07f;
        float knobRadius = radius - border;
        float cx = toggleOn ? w - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}

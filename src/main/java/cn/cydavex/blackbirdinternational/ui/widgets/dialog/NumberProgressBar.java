/*
 * Draws a thin bar with the percentage text placed at the end of the filled part. setMax and
 * setProgress store their values and invalidate. onMeasure asks for just enough height for the
 * text or the bar. onDraw splits the width left after the text and its gaps into a coloured part
 * before the text and a grey part after it.
 */
package cn.cydavex.blackbirdinternational.ui.widgets.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with its percentage written in it: the part done is drawn in colour up
 * to the number, the rest in grey after it.
 */
public class NumberProgressBar extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textGap;
    /**
     * Starts at 100 and stays positive, because setMax ignores values of 0 or below, so the
     * divisions in onDraw never divide by zero.
     */
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textGap = 3 * density;
        int colour = Color.rgb(0x21, 0x96, 0xF3);
        reachedPaint.setColor(colour);
        unreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        textPaint.setColor(colour);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /** Sets the progress, kept within 0 and the maximum. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the taller of one text line and the bar, rounded up, plus vertical padding.
        float content = Math.max(textPaint.descent() - textPaint.ascent(), barHeight);
        int wanted = (int) Math.ceil(content) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The percentage uses integer arithmetic and rounds down: progress 37 of max 150 gives
        // 3700 / 150 = 24, shown as "24%".
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        // The bar length leaves room for the text and one gap on each side of it; if nothing is
        // left, nothing is drawn.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - 2 * textGap;
        if (width <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // The filled part is proportional to progress: with width 200, progress 50 and max 100, it
        // ends 100 px after left.
        float reachedEnd = left + width * progress / max;
        // At zero progress the filled part has no length, so no rectangle is drawn.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textGap;
        // Subtracting half of descent plus ascent from the centre line puts the text's vertical
        // middle on the bar.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textGap;
        float right = getWidth() - getPaddingRight();
        // At full progress unreachedStart equals right (left + width + two gaps + text width), so
        // no grey part is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}

package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Letter index bar beside a sorted list: A to Z and then "#" (names that start with no letter),
 * spread over its height. Touching or sliding over it reports each newly touched letter to the
 * {@link OnTouchingLetterChangedListener} and shows it large in the tip TextView given by
 * {@link #setTextView}, which hides again when the finger is lifted.
 */
public class SideBar extends View {

    /**
     * The index maths assumes these 27 equal cells in this order, with "#" last; the list's
     * sections must use the same labels.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /** Index of the letter under the finger, or -1 while not touched. */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Using scaledDensity makes the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The view that shows the touched letter while the bar is touched. */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // Each letter gets an equal share of the inner height; 540 px gives 20 px per letter.
        float cellHeight = height / (float) LETTERS.length;
        float x = getWidth() / 2f;
        // The baseline is shifted so each glyph's vertical middle sits at its cell's middle.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            float y = getPaddingTop() + cellHeight * i + cellHeight / 2 + textOffset;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The touch y is mapped to a cell; with top padding 10 and height 540, y 250 gives 240 /
        // 540 * 27 = 12, which is "M". The cast truncates toward zero, so a finger just above the
        // bar still reads as "A". Further above, or anywhere below the last cell, the index is out
        // of range and ignored.
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger reports no letter; it only clears the highlight and the tip.
                choose = -1;
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                // Only a newly touched letter is reported, so sliding within one cell does not
                // repeat it.
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textView != null) {
                        textView.setText(LETTERS[index]);
                        textView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                // Every event is consumed so the moves of the same gesture keep arriving.
                return true;
        }
    }
}

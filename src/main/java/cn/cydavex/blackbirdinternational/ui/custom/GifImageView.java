package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView for album tiles. The loader shows a GIF as its first frame, so a tile told that it holds
 * a GIF ({@link #setGif}) marks itself with a small "GIF" label in its bottom right corner.
 */
public class GifImageView extends AppCompatImageView {

    private final Paint labelBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isGif;

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelBackground.setColor(Color.argb(0x99, 0, 0, 0));
        labelText.setColor(Color.WHITE);
        labelText.setTextSize(10 * getResources().getDisplayMetrics().density);
        labelText.setTextAlign(Paint.Align.CENTER);
        labelText.setFakeBoldText(true);
    }

    /** Whether the image shown is a GIF; set on every bind, since tiles are recycled. */
    public void setGif(boolean gif) {
        // Only a change of state redraws the view.
        if (isGif != gif) {
            isGif = gif;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The label is drawn after the image so it lies on top of it.
        super.onDraw(canvas);
        if (!isGif) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The label is the text width plus 4 dp on each side, and the text size plus 2 dp above
        // and below.
        float width = labelText.measureText("GIF") + 8 * density;
        float height = labelText.getTextSize() + 4 * density;
        // The label is inset 4 dp from the view's right and bottom edges, whatever the padding.
        float right = getWidth() - 4 * density;
        float bottom = getHeight() - 4 * density;
        canvas.drawRect(right - width, bottom - height, right, bottom, labelBackground);
        // Ascent is negative and descent positive, so this puts the text's vertical middle at the
        // label's middle.
        float baseline = bottom - height / 2 - (labelText.descent() + labelText.ascent()) / 2;
        canvas.drawText("GIF", right - width / 2, baseline, labelText);
    }
}

/*
 * Image-based refresh indicator for the pull layout. init loads the loading animation and keeps
 * its drawable as an Animatable, doRefresh starts it and stop halts it, while onPull draws nothing
 * extra.
 */
package cn.cydavex.sdk.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.cydavex.sdk.R;

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class BikeRefreshView extends AppCompatImageView implements QMUIPullRefreshLayout.IRefreshView {

    public BikeRefreshView(Context context) {
        super(context, null);
        init();
    }

    public BikeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public BikeRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The drawable from this resource must implement Animatable or the cast throws; only the
     * one-argument constructor calls this.
     */
    private void init() {
        setImageResource(R.drawable.animation_base_loading);
        if (animatable == null) {
            animatable = ((Animatable) getDrawable());
        }
    }

    public Animatable animatable;

    @Override
    public void onPull(int offset, int pullThreshold, int total) {
    }

    @Override
    public void doRefresh() {
        // The running checks make repeated calls harmless, and a null animatable turns both
        // doRefresh and stop into no-ops.
        if (animatable != null && !animatable.isRunning()) {
            animatable.start();
        }
    }

    @Override
    public void stop() {
        if (animatable != null && animatable.isRunning()) {
            animatable.stop();
        }
    }
}

/*
 * A floating action button that shrinks to 88% on press and grows back on release, with its own
 * ClickListener. The two scale animators are built once in the constructors. onTouchEvent switches
 * between them and fires the click only when the finger lifts inside the button's bounds.
 */
package cn.cydavex.blackbirdinternational.ui.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class RideMiniFloatingActionButton extends FloatingActionButton {

    private ClickListener listener;
    private Animator anim1;
    private Animator anim2;
    /**
     * Created on the constructing thread, so animator swaps run on that thread's looper after the
     * touch event returns.
     */
    private Handler mHandler = new Handler();

    public interface ClickListener {
        void onClick();
    }

    public RideMiniFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public RideMiniFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each animator runs 200 ms linearly: anim1 scales down from 1 to 0.88, anim2 scales back up.
     */
    private void init() {
        anim1 = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.88f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.88f));
        anim1.setDuration(200);
        anim1.setInterpolator(new LinearInterpolator());
        anim2 = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0.88f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.88f, 1f));
        anim2.setDuration(200);
        anim2.setInterpolator(new LinearInterpolator());
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Ending the other animator first snaps the button to its final scale before the
                // opposite animation starts.
                mHandler.post(() -> {
                    anim1.end();
                    anim2.start();
                });
                if (listener != null && event.getX() >= 0 && event.getX() < getWidth()
                        && event.getY() >= 0 && event.getY() < getHeight()) {
                    // Fires only when the finger is released inside the button.
                    listener.onClick();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mHandler.post(() -> {
                    anim2.end();
                    anim1.start();
                });
                break;
        }
        // Every event is consumed and super.onTouchEvent is never called, so clicks reach the host
        // only through ClickListener.
        return true;
    }
}

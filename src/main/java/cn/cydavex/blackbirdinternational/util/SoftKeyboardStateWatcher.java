/*
 * Registers on the root view's global layout observer as soon as it is constructed and keeps a
 * single opened/closed flag. Every layout pass is compared against that flag, so listeners hear
 * about transitions only, never about repeated layouts in the same state.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听软键盘的弹出和收起：根布局每次重新布局时，用 MeasureUtils.isKeyboardShown 判断键盘是否显示，状态变化时通知监听器。
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    /**
     * Starts false, so a keyboard that is already shown at the first layout still reports opened.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateWatcher(View activityRootView, Context context) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        boolean shown = MeasureUtils.isKeyboardShown(activityRootView);
        if (!isSoftKeyboardOpened && shown) {
            isSoftKeyboardOpened = true;
            Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            // The height is the part of the root below the visible window frame. For example, a
            // root bottom of 2000 and a frame bottom of 1200 give 800 px.
            int keyboardHeight = activityRootView.getBottom() - r.bottom;
            // Iterates over a copy, so a listener may add another listener during the callback
            // without a ConcurrentModificationException.
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardOpened(keyboardHeight);
            }
        } else if (isSoftKeyboardOpened && !shown) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : new ArrayList<>(listeners)) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    /**
     * A listener added later misses the current state and only hears the next change.
     */
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}

package cn.cydavex.blackbirdinternational.ui.widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.util.LogUtil;

/**
 * Vertical LinearLayoutManager for the app's feeds and lists. Their data lists are changed in
 * place (cleared, appended) by callbacks that may run between a change and its notify call, and
 * RecyclerView then fails a layout pass with "Inconsistency detected" (IndexOutOfBoundsException).
 * Such a pass is logged and skipped; the notify that follows lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "WrapContentLinearLayoutManager";

    public WrapContentLinearLayoutManager(Context context) {
        // This is a vertical, non-reversed list.
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e(TAG, "layout skipped: " + e.getMessage());
        }
    }
}

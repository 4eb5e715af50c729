package cn.cydavex.blackbirdinternational.ui.widgets.moment;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid of picked photos that sits inside a scrolling page: it never scrolls by itself, so the page
 * scrolls instead, and a wrap_content grid (RecyclerView measures every row) shows all its rows.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // Only vertical scrolling is switched off. Horizontal scrolling follows GridLayoutManager.
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

/*
 * Leaves room after every item except the last, equal to the divider drawable's intrinsic width or
 * height, and paints the drawable into that room. getItemOffsets and onDraw both rely on the
 * divider field and isLast, so a divider is only drawn where room was made for it. Until
 * setDrawable is called, neither method does anything: no room is reserved and nothing is drawn.
 */
package cn.cydavex.blackbirdinternational.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows (or columns) of a RecyclerView, drawn with the given drawable at its
 * own height (or width). Unlike the platform-style DividerItemDecoration there is none after the
 * last item. The orientation is 0 (horizontal) or 1 (vertical), as in DividerItemDecoration.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Only horizontal is checked, so 1 or any other orientation value takes the vertical branch.
     */
    private static final int HORIZONTAL = 0;

    private final int orientation;
    private Drawable divider;

    public MyDividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(@NonNull Drawable drawable) {
        this.divider = drawable;
    }

    /**
     * Also treated as last: a list with no adapter, or a child with no adapter position
     * (NO_POSITION). Such children get no room and no divider. Example: with 5 items, position 4
     * satisfies 4 >= 4 and is last, so only positions 0 to 3 get a divider.
     */
    private boolean isLast(View child, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (divider == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == HORIZONTAL) {
            // Horizontal lists reserve the drawable's width to the right of each item; vertical
            // lists reserve its height below each item.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Only the children currently laid out are visited, so items that are off screen cost
        // nothing here.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == HORIZONTAL) {
                // Starts just past the child's right margin and follows its horizontal
                // translation, so the divider moves along with an item while it is animated.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                // Example: child bottom 100, bottomMargin 8 and translationY 0 give top 108, so a
                // 2 px drawable covers 108 to 110 and spans the parent's width minus its left and
                // right padding.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + divider.getIntrinsicHeight());
            }
            divider.draw(canvas);
        }
    }
}

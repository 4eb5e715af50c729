/*
 * Pull-to-refresh layout that keeps the QMUI pull behaviour and only swaps in a BikeRefreshView as
 * the indicator shown while pulling and refreshing.
 */
package cn.cydavex.sdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class BikePullRefreshLayout extends QMUIPullRefreshLayout {

    public BikePullRefreshLayout(Context context) {
        super(context);
    }

    public BikePullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BikePullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a new indicator built with this layout's context.
     */
    @Override
    protected View createRefreshView() {
        //自定义刷新视图
        return new BikeRefreshView(getContext());
    }
}

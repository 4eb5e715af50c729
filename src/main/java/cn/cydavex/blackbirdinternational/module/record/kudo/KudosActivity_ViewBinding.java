/*
 * Wires KudosActivity's top bar, list and pull-to-refresh fields to views looked up by id, and
 * sets them back to null on unbind.
 */
package cn.cydavex.blackbirdinternational.module.record.kudo;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class KudosActivity_ViewBinding implements Unbinder {
    private KudosActivity target;

    public KudosActivity_ViewBinding(KudosActivity target) {
        // Uses the window's decor view as the search root, so the activity's content layout must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public KudosActivity_ViewBinding(KudosActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view is of another type, and
        // the quoted field name goes into that error.
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
        target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
        target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
    }

    @Override
    public void unbind() {
        KudosActivity target = this.target;
        // The first unbind sets target to null, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBar = null;
        target.rvList = null;
        target.pullToRefresh = null;
    }
}

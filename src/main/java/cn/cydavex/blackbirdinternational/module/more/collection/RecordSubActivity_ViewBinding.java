/*
 * Looks up the three views of RecordSubActivity by id and assigns them to its fields, then clears
 * those fields again in unbind. The one-argument constructor searches the window's decor view.
 * findRequiredViewAsType fails when an id is missing or the view has another type.
 */
package cn.cydavex.blackbirdinternational.module.more.collection;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class RecordSubActivity_ViewBinding implements Unbinder {
    private RecordSubActivity target;

    public RecordSubActivity_ViewBinding(RecordSubActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RecordSubActivity_ViewBinding(RecordSubActivity target, View source) {
        this.target = target;

        target.rvRecordSub = Utils.findRequiredViewAsType(source, R.id.rv_record_sub, "field 'rvRecordSub'", RecyclerView.class);
        target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    }

    @Override
    public void unbind() {
        RecordSubActivity target = this.target;
        // A second unbind throws, because the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvRecordSub = null;
        target.pullToRefresh = null;
        target.topBar = null;
    }
}

/*
 * Fills RecordStatActivity's top bar, list and pull-to-refresh layout with views found by id, and
 * clears them on unbind. Every lookup requires a view of the stated type, such as
 * BikePullRefreshLayout for pull_to_refresh.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class RecordStatActivity_ViewBinding implements Unbinder {
  private RecordStatActivity target;

  public RecordStatActivity_ViewBinding(RecordStatActivity target) {
    // The one-argument form searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RecordStatActivity_ViewBinding(RecordStatActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
  }

  @Override
  public void unbind() {
    RecordStatActivity target = this.target;
    // unbind may run only once. A second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All three view fields are set to null after the activity reference is released.
    target.topBar = null;
    target.rvList = null;
    target.pullToRefresh = null;
  }
}

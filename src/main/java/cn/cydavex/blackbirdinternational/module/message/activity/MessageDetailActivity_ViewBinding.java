/*
 * Binds MessageDetailActivity's top bar layout, list and pull-to-refresh layout from its view
 * hierarchy, and nulls them on unbind. The top_bar id is looked up as a QMUITopBarLayout, so
 * binding throws if that view has another type. unbind clears the activity reference first, so a
 * second call throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.module.message.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MessageDetailActivity_ViewBinding implements Unbinder {
  private MessageDetailActivity target;

  @UiThread
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target) {
    // Searches from the window's decor view, so all three ids must be in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageDetailActivity_ViewBinding(MessageDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws when its id is missing or the view's class does not match.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBarLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.rvList = null;
    target.pullToRefresh = null;
  }
}

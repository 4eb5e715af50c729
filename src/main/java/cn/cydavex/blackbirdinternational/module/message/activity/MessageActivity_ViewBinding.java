/*
 * Binds MessageActivity's top bar, list and pull-to-refresh layout from its view hierarchy, and
 * clears them again on unbind. None of these views gets a listener, so unbind only nulls fields.
 * Calling unbind a second time throws IllegalStateException.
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

import com.qmuiteam.qmui.widget.QMUITopBar;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // Searches from the window's decor view, so the three ids must be in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has a different class.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any repeated unbind trips the guard above.
    this.target = null;

    target.topBar = null;
    target.rvList = null;
    target.pullToRefresh = null;
  }
}

/*
 * Binds the medal list screen's back button, list and pull-refresh layout into the activity, and
 * routes back-button clicks to onViewClicked. unbind nulls those fields, removes the click
 * listener, and throws IllegalStateException if it is called a second time.
 */
package cn.cydavex.blackbirdinternational.module.honor.medal.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.sdk.ui.widgets.BikePullRefreshLayout;

public class MedalListActivity_ViewBinding implements Unbinder {
  private MedalListActivity target;

  /**
   * The back button is kept so that unbind can remove the listener attached to it.
   */
  private View view7f0a01c9;

  public MedalListActivity_ViewBinding(MedalListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MedalListActivity_ViewBinding(final MedalListActivity target, View source) {
    this.target = target;

    View view;
    // The back button is looked up once as a plain View, so the same reference serves the field
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.img_btn_back, "field 'imgBtnBack' and method 'onViewClicked'");
    target.imgBtnBack = Utils.castView(view, R.id.img_btn_back, "field 'imgBtnBack'", ImageButton.class);
    view7f0a01c9 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap calls finish only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.pullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pullToRefresh'", BikePullRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MedalListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBtnBack = null;
    target.rvList = null;
    target.pullToRefresh = null;

    // Clearing the listener releases its captured reference to the activity.
    view7f0a01c9.setOnClickListener(null);
    view7f0a01c9 = null;
  }
}

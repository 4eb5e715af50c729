/*
 * Connects HonorLevelActivity's four view fields to views found by id, and clears them again. The
 * constructor looks up each required view under the given root, which by default is the window's
 * decor view. unbind nulls the fields and may run only once.
 */
package cn.cydavex.blackbirdinternational.module.honor.level;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class HonorLevelActivity_ViewBinding implements Unbinder {
  private HonorLevelActivity target;

  @UiThread
  public HonorLevelActivity_ViewBinding(HonorLevelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HonorLevelActivity_ViewBinding(HonorLevelActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is absent or the view
    // has another type.
    target.imgLevelTop = Utils.findRequiredViewAsType(source, R.id.img_level_top, "field 'imgLevelTop'", ImageView.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBar.class);
    target.collapsingTopbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_topbar_layout, "field 'collapsingTopbarLayout'", QMUICollapsingTopBarLayout.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HonorLevelActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgLevelTop = null;
    target.topbar = null;
    target.collapsingTopbarLayout = null;
    target.rvList = null;
  }
}

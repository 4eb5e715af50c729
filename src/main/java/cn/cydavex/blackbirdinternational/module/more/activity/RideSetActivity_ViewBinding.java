/*
 * Fills the three @BindView fields of RideSetActivity by view id, searching the window's decor
 * view unless another root is given. Each lookup fails if the view is missing. unbind nulls the
 * fields.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class RideSetActivity_ViewBinding implements Unbinder {
  private RideSetActivity target;

  public RideSetActivity_ViewBinding(RideSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RideSetActivity_ViewBinding(RideSetActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.lvGroup = Utils.findRequiredViewAsType(source, R.id.lv_group, "field 'lvGroup'", QMUIGroupListView.class);
    target.lvVoice = Utils.findRequiredViewAsType(source, R.id.lv_voice, "field 'lvVoice'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    RideSetActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.lvGroup = null;
    target.lvVoice = null;
  }
}

/*
 * Finds the top bar and the group list by id in the given root view and assigns them to the
 * DeviceCadenceSelectActivity fields, throwing if either is missing or has the wrong type; unbind
 * clears both fields and marks the binder as used.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class DeviceCadenceSelectActivity_ViewBinding implements Unbinder {
  private DeviceCadenceSelectActivity target;

  public DeviceCadenceSelectActivity_ViewBinding(DeviceCadenceSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceCadenceSelectActivity_ViewBinding(DeviceCadenceSelectActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.lvGroup = Utils.findRequiredViewAsType(source, R.id.lv_group, "field 'lvGroup'", QMUIGroupListView.class);
  }

  @Override
  public void unbind() {
    DeviceCadenceSelectActivity target = this.target;
    // A second unbind call fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.lvGroup = null;
  }
}

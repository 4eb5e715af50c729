/*
 * Connects a DevicePowerOperateActivity's view fields to the views in its layout and sends clicks
 * on the MAC save button to the activity's onViewClicked. The two-argument constructor does all
 * the lookups and fails if any required view is missing. The one-argument form uses the window's
 * decor view as the root, so the activity's content view must already be set. unbind nulls every
 * bound field and detaches the listener, and it may run only once.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class DevicePowerOperateActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null here marks the bindings as cleared.
   */
  private DevicePowerOperateActivity target;

  /**
   * Kept apart from the target's field so unbind can still detach the click listener after that
   * field is nulled.
   */
  private View btnPowerMacSaveView;

  public DevicePowerOperateActivity_ViewBinding(DevicePowerOperateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DevicePowerOperateActivity_ViewBinding(final DevicePowerOperateActivity target,
      View source) {
    this.target = target;

    View view;
    target.tvPowerValue = Utils.findRequiredViewAsType(source, R.id.tv_power_value, "field 'tvPowerValue'", TextView.class);
    target.tvPowerStatus = Utils.findRequiredViewAsType(source, R.id.tv_power_status, "field 'tvPowerStatus'", TextView.class);
    target.tvPowerMac = Utils.findRequiredViewAsType(source, R.id.tv_power_mac, "field 'tvPowerMac'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_power_mac_save, "field 'btnPowerMacSave' and method 'onViewClicked'");
    target.btnPowerMacSave = Utils.castView(view, R.id.btn_power_mac_save, "field 'btnPowerMacSave'", Button.class);
    btnPowerMacSaveView = view;
    // The debouncing listener drops rapid repeat taps before passing the click to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
  }

  @Override
  public void unbind() {
    DevicePowerOperateActivity target = this.target;
    // A second unbind call fails here instead of nulling fields on an already released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPowerValue = null;
    target.tvPowerStatus = null;
    target.tvPowerMac = null;
    target.btnPowerMacSave = null;
    target.topBar = null;

    btnPowerMacSaveView.setOnClickListener(null);
    btnPowerMacSaveView = null;
  }
}

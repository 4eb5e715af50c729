/*
 * Connects DeviceHeartRateActivity's view fields to views found by id under a given root view, and
 * sends clicks on three of those views to the activity's onViewClicked(View). The constructor
 * looks up each required view and stores it on the target. It also keeps the three clickable views
 * in its own fields. unbind reverses this by clearing the target's fields and the click listeners.
 * A second unbind call throws, so it can run only once per binding.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class DeviceHeartRateActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value also marks that the bindings were already released.
   */
  private DeviceHeartRateActivity target;

  /**
   * Kept only so unbind can detach the click listener from the default-button view; the other two
   * view fields do the same for the rl_has_set and btn_heart_set views.
   */
  private View view7f0a0082;

  private View view7f0a00ab;

  private View view7f0a03c3;

  /**
   * Uses the activity window's decor view as the root, so every id below must exist somewhere in
   * the activity's content.
   */
  public DeviceHeartRateActivity_ViewBinding(DeviceHeartRateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceHeartRateActivity_ViewBinding(final DeviceHeartRateActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field name if the id is absent or of the wrong
    // class, so a layout that drops one of these ids fails here rather than later.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rippleView = Utils.findRequiredViewAsType(source, R.id.ripple_view, "field 'rippleView'", RippleView.class);
    target.imgDeviceSearching = Utils.findRequiredViewAsType(source, R.id.img_device_searching, "field 'imgDeviceSearching'", ImageView.class);
    target.tvDeviceNotFind = Utils.findRequiredViewAsType(source, R.id.tv_device_not_find, "field 'tvDeviceNotFind'", TextView.class);
    // rl_has_set is both a field and a click source, so it is found untyped, then cast for the
    // field, then kept for listener removal.
    view = Utils.findRequiredView(source, R.id.rl_has_set, "field 'rlHasSet' and method 'onViewClicked'");
    target.rlHasSet = Utils.castView(view, R.id.rl_has_set, "field 'rlHasSet'", RelativeLayout.class);
    view7f0a03c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so the single onViewClicked handler can tell the three
        // click sources apart.
        target.onViewClicked(p0);
      }
    });
    target.bleHeartDeviceList = Utils.findRequiredViewAsType(source, R.id.ble_heart_device_list, "field 'bleHeartDeviceList'", ListView.class);
    target.bleHeartRateInfo = Utils.findRequiredViewAsType(source, R.id.ble_heart_rate_info, "field 'bleHeartRateInfo'", TextView.class);
    target.bleHeartRateBattery = Utils.findRequiredViewAsType(source, R.id.ble_heart_rate_battery, "field 'bleHeartRateBattery'", TextView.class);
    target.bleHeartRateData = Utils.findRequiredViewAsType(source, R.id.ble_heart_rate_data, "field 'bleHeartRateData'", TextView.class);
    target.etHeart = Utils.findRequiredViewAsType(source, R.id.et_heart, "field 'etHeart'", EditText.class);
    target.svHeart = Utils.findRequiredViewAsType(source, R.id.sv_heart, "field 'svHeart'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.ble_button_set_default, "field 'btnSetDefault' and method 'onViewClicked'");
    target.btnSetDefault = Utils.castView(view, R.id.ble_button_set_default, "field 'btnSetDefault'", Button.class);
    view7f0a0082 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlDeviceSearch = Utils.findRequiredViewAsType(source, R.id.rl_device_search, "field 'rlDeviceSearch'", RelativeLayout.class);
    // btn_heart_set is bound only for clicks; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_heart_set, "method 'onViewClicked'");
    view7f0a00ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceHeartRateActivity target = this.target;
    // target is nulled before the fields are cleared, so a repeated unbind reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.rippleView = null;
    target.imgDeviceSearching = null;
    target.tvDeviceNotFind = null;
    target.rlHasSet = null;
    target.bleHeartDeviceList = null;
    target.bleHeartRateInfo = null;
    target.bleHeartRateBattery = null;
    target.bleHeartRateData = null;
    target.etHeart = null;
    target.svHeart = null;
    target.btnSetDefault = null;
    target.rlDeviceSearch = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the activity.
    view7f0a03c3.setOnClickListener(null);
    view7f0a03c3 = null;
    view7f0a0082.setOnClickListener(null);
    view7f0a0082 = null;
    view7f0a00ab.setOnClickListener(null);
    view7f0a00ab = null;
  }
}

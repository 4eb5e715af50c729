/*
 * Binds DevicePowerActivity's six view fields by id under a root view and sends clicks on the
 * rl_has_set row to the activity's no-argument onViewClicked. The constructor performs all lookups
 * and keeps the clickable view. unbind clears the fields and that view's listener, and throws if
 * it is called a second time.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class DevicePowerActivity_ViewBinding implements Unbinder {
  private DevicePowerActivity target;

  private View view7f0a03c3;

  /**
   * Looks up views under the activity window's decor view.
   */
  public DevicePowerActivity_ViewBinding(DevicePowerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DevicePowerActivity_ViewBinding(final DevicePowerActivity target, View source) {
    this.target = target;

    View view;
    target.lvDevicePower = Utils.findRequiredViewAsType(source, R.id.lv_device_power, "field 'lvDevicePower'", ListView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.rippleView = Utils.findRequiredViewAsType(source, R.id.ripple_view, "field 'rippleView'", RippleView.class);
    target.imgDeviceSearching = Utils.findRequiredViewAsType(source, R.id.img_device_searching, "field 'imgDeviceSearching'", ImageView.class);
    target.tvDeviceNotFind = Utils.findRequiredViewAsType(source, R.id.tv_device_not_find, "field 'tvDeviceNotFind'", TextView.class);
    // The only click source here; it is kept in view7f0a03c3 so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.rl_has_set, "field 'rlHasSet' and method 'onViewClicked'");
    target.rlHasSet = Utils.castView(view, R.id.rl_has_set, "field 'rlHasSet'", RelativeLayout.class);
    view7f0a03c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on because the activity's handler takes no argument.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DevicePowerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind fails the null check above.
    this.target = null;

    target.lvDevicePower = null;
    target.topBar = null;
    target.rippleView = null;
    target.imgDeviceSearching = null;
    target.tvDeviceNotFind = null;
    target.rlHasSet = null;

    view7f0a03c3.setOnClickListener(null);
    view7f0a03c3 = null;
  }
}

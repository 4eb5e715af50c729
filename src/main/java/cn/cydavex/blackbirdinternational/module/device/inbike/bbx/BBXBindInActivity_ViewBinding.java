/*
 * Binds the activity's view fields to the views with matching ids and later clears them. The
 * constructor looks each view up in the given root and assigns it straight into the target's
 * fields, and unbind drops the target and nulls those fields so the views can be released.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bbx;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUILoadingView;

public class BBXBindInActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the bindings as released.
   */
  private BBXBindInActivity target;

  public BBXBindInActivity_ViewBinding(BBXBindInActivity target) {
    // Uses the window's decor view as the root, so the views are only found once the content view
    // has been set.
    this(target, target.getWindow().getDecorView());
  }

  public BBXBindInActivity_ViewBinding(BBXBindInActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when its id is absent or the view has
    // another type, so the layout must hold all fifteen views.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_title, "field 'titleView'", TextView.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_battery, "field 'batteryView'", TextView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.view_loading, "field 'loadingView'", QMUILoadingView.class);
    target.deviceConnectStatusImage = Utils.findRequiredViewAsType(source, R.id.img_device_connect_status, "field 'deviceConnectStatusImage'", ImageView.class);
    target.deviceConnectView = Utils.findRequiredViewAsType(source, R.id.tv_device_connect, "field 'deviceConnectView'", TextView.class);
    target.bindTipView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_tips, "field 'bindTipView'", TextView.class);
    target.bindingLayout = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_layout, "field 'bindingLayout'", RelativeLayout.class);
    target.bondFunctionLayout = Utils.findRequiredViewAsType(source, R.id.id_isbinding_layout, "field 'bondFunctionLayout'", LinearLayout.class);
    target.settingHeartAlarmValue = Utils.findRequiredViewAsType(source, R.id.setting_heart_alarm_value, "field 'settingHeartAlarmValue'", TextView.class);
    target.updateLayout = Utils.findRequiredViewAsType(source, R.id.bind_update_layout, "field 'updateLayout'", RelativeLayout.class);
    target.updateRedIcon = Utils.findRequiredViewAsType(source, R.id.bind_version_update_red_icon, "field 'updateRedIcon'", ImageView.class);
    target.updateTipsView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_update_tips, "field 'updateTipsView'", TextView.class);
    target.disconnectButton = Utils.findRequiredViewAsType(source, R.id.btn_disconnect, "field 'disconnectButton'", Button.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.bind_in_bike_logo, "field 'logoImageView'", ImageView.class);
    target.segmentLayout = Utils.findRequiredViewAsType(source, R.id.setting_bb10s_bike_segment, "field 'segmentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BBXBindInActivity target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be released even while the activity object lives on.
    target.titleView = null;
    target.batteryView = null;
    target.loadingView = null;
    target.deviceConnectStatusImage = null;
    target.deviceConnectView = null;
    target.bindTipView = null;
    target.bindingLayout = null;
    target.bondFunctionLayout = null;
    target.settingHeartAlarmValue = null;
    target.updateLayout = null;
    target.updateRedIcon = null;
    target.updateTipsView = null;
    target.disconnectButton = null;
    target.logoImageView = null;
    target.segmentLayout = null;
  }
}

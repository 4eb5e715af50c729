/*
 * Wires a DeviceCadenceActivity to its layout: the constructor looks up each required view by id
 * in the source view, casts it and stores it in the matching activity field. It then attaches
 * debounced click listeners to the default button and the preferred-device row, and both listeners
 * call the activity's onViewClicked. The binder keeps the activity and those two clicked views so
 * that unbind can later clear every field and detach both listeners. Binding must happen after the
 * activity's content view exists, and unbind may run only once.
 */
package cn.cydavex.blackbirdinternational.module.device.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.custom.RippleView;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class DeviceCadenceActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private DeviceCadenceActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view; the other bound views get no
   * listeners and need no such handle.
   */
  private View btnSetDefaultClickView;

  private View rlHasSetClickView;

  /**
   * Uses the window's decor view as the search root, so every id is looked up across the whole
   * activity layout; calling this before the content view is set makes the required lookups fail.
   */
  public DeviceCadenceActivity_ViewBinding(DeviceCadenceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceCadenceActivity_ViewBinding(final DeviceCadenceActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type; the quoted
    // text names the field in that error message.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.tvCadenceInfo = Utils.findRequiredViewAsType(source, R.id.tv_cadence_info, "field 'tvCadenceInfo'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
    target.tvCadenceDataSpeed = Utils.findRequiredViewAsType(source, R.id.tv_cadence_data_speed, "field 'tvCadenceDataSpeed'", TextView.class);
    target.rlCadenceDataSpeed = Utils.findRequiredViewAsType(source, R.id.rl_cadence_data_speed, "field 'rlCadenceDataSpeed'", RelativeLayout.class);
    target.tvCadenceDistance = Utils.findRequiredViewAsType(source, R.id.tv_cadence_distance, "field 'tvCadenceDistance'", TextView.class);
    target.rlCadenceDataDistance = Utils.findRequiredViewAsType(source, R.id.rl_cadence_data_distance, "field 'rlCadenceDataDistance'", RelativeLayout.class);
    target.tvCadenceCadence = Utils.findRequiredViewAsType(source, R.id.tv_cadence_cadence, "field 'tvCadenceCadence'", TextView.class);
    target.rlCadenceDataCadence = Utils.findRequiredViewAsType(source, R.id.rl_cadence_data_cadence, "field 'rlCadenceDataCadence'", RelativeLayout.class);
    target.tvCadenceBattery = Utils.findRequiredViewAsType(source, R.id.tv_cadence_battery, "field 'tvCadenceBattery'", TextView.class);
    target.rlCadenceDataBattery = Utils.findRequiredViewAsType(source, R.id.rl_cadence_data_battery, "field 'rlCadenceDataBattery'", RelativeLayout.class);
    target.bleHeartDeviceSet = Utils.findRequiredViewAsType(source, R.id.ble_heart_device_set, "field 'bleHeartDeviceSet'", TextView.class);
    target.spinnerCircumferenceSelect = Utils.findRequiredViewAsType(source, R.id.spinner_circumference_select, "field 'spinnerCircumferenceSelect'", Spinner.class);
    target.etCircumference = Utils.findRequiredViewAsType(source, R.id.et_circumference, "field 'etCircumference'", EditText.class);
    target.rlCadenceDataParam = Utils.findRequiredViewAsType(source, R.id.rl_cadence_data_param, "field 'rlCadenceDataParam'", RelativeLayout.class);
    // Fetched first as a plain View so the same reference can both be cast into the field and
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.btn_set_default, "field 'btnSetDefault' and method 'onViewClicked'");
    target.btnSetDefault = Utils.castView(view, R.id.btn_set_default, "field 'btnSetDefault'", Button.class);
    btnSetDefaultClickView = view;
    // The debouncing listener drops further clicks that arrive in quick succession, so one tap
    // reaches onViewClicked once; the clicked view is passed on so the activity can tell the two
    // sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llCadenceData = Utils.findRequiredViewAsType(source, R.id.ll_cadence_data, "field 'llCadenceData'", LinearLayout.class);
    target.rippleView = Utils.findRequiredViewAsType(source, R.id.ripple_view, "field 'rippleView'", RippleView.class);
    target.imgDeviceSearching = Utils.findRequiredViewAsType(source, R.id.img_device_searching, "field 'imgDeviceSearching'", ImageView.class);
    target.tvDeviceNotFind = Utils.findRequiredViewAsType(source, R.id.tv_device_not_find, "field 'tvDeviceNotFind'", TextView.class);
    target.rlDeviceSearch = Utils.findRequiredViewAsType(source, R.id.rl_device_search, "field 'rlDeviceSearch'", RelativeLayout.class);
    // Same pattern as the default button, so both clickable views share the single onViewClicked
    // handler.
    view = Utils.findRequiredView(source, R.id.rl_has_set, "field 'rlHasSet' and method 'onViewClicked'");
    target.rlHasSet = Utils.castView(view, R.id.rl_has_set, "field 'rlHasSet'", RelativeLayout.class);
    rlHasSetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceCadenceActivity target = this.target;
    // A second unbind finds target already null and fails here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tvCadenceInfo = null;
    target.rvList = null;
    target.tvCadenceDataSpeed = null;
    target.rlCadenceDataSpeed = null;
    target.tvCadenceDistance = null;
    target.rlCadenceDataDistance = null;
    target.tvCadenceCadence = null;
    target.rlCadenceDataCadence = null;
    target.tvCadenceBattery = null;
    target.rlCadenceDataBattery = null;
    target.bleHeartDeviceSet = null;
    target.spinnerCircumferenceSelect = null;
    target.etCircumference = null;
    target.rlCadenceDataParam = null;
    target.btnSetDefault = null;
    target.llCadenceData = null;
    target.rippleView = null;
    target.imgDeviceSearching = null;
    target.tvDeviceNotFind = null;
    target.rlDeviceSearch = null;
    target.rlHasSet = null;

    // Removing the listeners drops the anonymous classes that hold the activity, so these views no
    // longer reach it after unbinding.
    btnSetDefaultClickView.setOnClickListener(null);
    btnSetDefaultClickView = null;
    rlHasSetClickView.setOnClickListener(null);
    rlHasSetClickView = null;
  }
}

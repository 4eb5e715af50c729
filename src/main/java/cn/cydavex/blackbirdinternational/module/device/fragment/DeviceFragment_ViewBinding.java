/*
 * Connects DeviceFragment to its inflated layout. The constructor finds the four cards, four icons
 * and four buttons in source, stores the cards and icons in the fragment's fields, and sends
 * clicks from all eight clickable views to target.onViewClicked. It keeps its own reference to
 * each clickable view so unbind can remove their listeners later. unbind clears the fragment
 * fields and listeners, and a second call throws.
 */
package cn.cydavex.blackbirdinternational.module.device.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.layout.QMUILinearLayout;

public class DeviceFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the bindings as already cleared.
   */
  private DeviceFragment target;

  /**
   * These eight views are held here only so unbind can remove their click listeners.
   */
  private View llCadenceView;
  private View llHeartRateView;
  private View llPowerView;
  private View llBikeComputerView;
  private View btnCadenceView;
  private View btnHeartView;
  private View btnPowerView;
  private View btnBikeComputerView;

  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is missing from source.
    // castView throws if the view is not a QMUILinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_cadence, "field 'llCadence' and method 'onViewClicked'");
    target.llCadence = Utils.castView(view, R.id.ll_cadence, "field 'llCadence'", QMUILinearLayout.class);
    llCadenceView = view;
    // DebouncingOnClickListener ignores a second click that comes before the first one is handled,
    // so a quick double tap makes only one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_heart_rate, "field 'llHeartRate' and method 'onViewClicked'");
    target.llHeartRate = Utils.castView(view, R.id.ll_heart_rate, "field 'llHeartRate'", QMUILinearLayout.class);
    llHeartRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_power, "field 'llPower' and method 'onViewClicked'");
    target.llPower = Utils.castView(view, R.id.ll_power, "field 'llPower'", QMUILinearLayout.class);
    llPowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bike_computer, "field 'llBikeComputer' and method 'onViewClicked'");
    target.llBikeComputer = Utils.castView(view, R.id.ll_bike_computer, "field 'llBikeComputer'", QMUILinearLayout.class);
    llBikeComputerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The icons get no click handler. findRequiredViewAsType does the lookup and type check in one
    // step.
    target.imgCadence = Utils.findRequiredViewAsType(source, R.id.img_cadence, "field 'imgCadence'", ImageView.class);
    target.imgHeartRate = Utils.findRequiredViewAsType(source, R.id.img_heart_rate, "field 'imgHeartRate'", ImageView.class);
    target.imgPower = Utils.findRequiredViewAsType(source, R.id.img_power, "field 'imgPower'", ImageView.class);
    target.imgBikeComputer = Utils.findRequiredViewAsType(source, R.id.img_bike_computer, "field 'imgBikeComputer'", ImageView.class);
    // The buttons are only wired for clicks and are never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.btn_cadence, "method 'onViewClicked'");
    btnCadenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_heart, "method 'onViewClicked'");
    btnHeartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_power, "method 'onViewClicked'");
    btnPowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bike_computer, "method 'onViewClicked'");
    btnBikeComputerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DeviceFragment target = this.target;
    // Throws if unbind is called again after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from holding views after the view is torn down.
    target.llCadence = null;
    target.llHeartRate = null;
    target.llPower = null;
    target.llBikeComputer = null;
    target.imgCadence = null;
    target.imgHeartRate = null;
    target.imgPower = null;
    target.imgBikeComputer = null;

    // Removing each listener drops the anonymous listener that holds a reference to the fragment.
    llCadenceView.setOnClickListener(null);
    llCadenceView = null;
    llHeartRateView.setOnClickListener(null);
    llHeartRateView = null;
    llPowerView.setOnClickListener(null);
    llPowerView = null;
    llBikeComputerView.setOnClickListener(null);
    llBikeComputerView = null;
    btnCadenceView.setOnClickListener(null);
    btnCadenceView = null;
    btnHeartView.setOnClickListener(null);
    btnHeartView = null;
    btnPowerView.setOnClickListener(null);
    btnPowerView = null;
    btnBikeComputerView.setOnClickListener(null);
    btnBikeComputerView = null;
  }
}

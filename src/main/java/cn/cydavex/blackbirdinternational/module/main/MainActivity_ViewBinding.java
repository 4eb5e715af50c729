/*
 * Wires MainActivity's bound fields and its click handler to views found under a source view,
 * which defaults to the window's decor view. The ride button and the layout around it both get
 * listeners that forward to onViewClicked. unbind reverses every field assignment and listener,
 * and it may run only once.
 */
package cn.cydavex.blackbirdinternational.module.main;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null when unbind runs, so a second unbind throws.
   */
  private MainActivity target;

  private View btnRideView;
  private View llBtnRideView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", BottomNavigationView.class);
    // findRequiredView throws if the layout lacks this id, and the exception message names the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_ride, "field 'btnRide' and method 'onViewClicked'");
    target.btnRide = Utils.castView(view, R.id.btn_ride, "field 'btnRide'", Button.class);
    btnRideView = view;
    // ButterKnife's debouncing listener ignores clicks that come in too close together, so a quick
    // double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_btn_ride, "method 'onViewClicked'");
    llBtnRideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first makes any later unbind fail at this check instead of touching views
    // that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomBar = null;
    target.btnRide = null;

    btnRideView.setOnClickListener(null);
    btnRideView = null;
    llBtnRideView.setOnClickListener(null);
    llBtnRideView = null;
  }
}

/*
 * Binds the views of RideRootFragment. The constructor finds each required id in the source view,
 * casts it to the field type and assigns the six bound fields on the target. It also attaches
 * debounced click listeners to the back, team location and settings buttons, all of which call
 * onViewClicked. unbind reverses this once: it nulls the fields and removes the listeners, and a
 * second call throws IllegalStateException.
 */
package cn.cydavex.blackbirdinternational.module.ride.fragment;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.ui.custom.RideMiniFloatingActionButton;
import cn.cydavex.blackbirdinternational.ui.custom.RideStopRecordView;

public class RideRootFragment_ViewBinding implements Unbinder {
  private RideRootFragment target;

  /**
   * Kept so unbind can remove the click listener; the team location and settings views are held
   * only here, never on the target.
   */
  private View imgBtnBackView;

  private View imgBtnTeamLocationView;

  private View imgBtnSetView;

  public RideRootFragment_ViewBinding(final RideRootFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the description string if the id is absent from the layout.
    // castView then checks that the view is an ImageButton.
    view = Utils.findRequiredView(source, R.id.img_btn_back, "field 'imgBtnBack' and method 'onViewClicked'");
    target.imgBtnBack = Utils.castView(view, R.id.img_btn_back, "field 'imgBtnBack'", ImageButton.class);
    imgBtnBackView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These five views have no click handlers, so they are looked up and type-checked in one call
    // each.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.fabRideRidingOrPause = Utils.findRequiredViewAsType(source, R.id.fab_ride_riding_or_pause, "field 'fabRideRidingOrPause'", RideMiniFloatingActionButton.class);
    target.viewRideStop = Utils.findRequiredViewAsType(source, R.id.view_ride_stop, "field 'viewRideStop'", RideStopRecordView.class);
    target.fabRideCamera = Utils.findRequiredViewAsType(source, R.id.fab_ride_camera, "field 'fabRideCamera'", RideMiniFloatingActionButton.class);
    target.fabRideLocation = Utils.findRequiredViewAsType(source, R.id.fab_ride_location, "field 'fabRideLocation'", RideMiniFloatingActionButton.class);
    view = Utils.findRequiredView(source, R.id.img_btn_team_location, "method 'onViewClicked'");
    imgBtnTeamLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_set, "method 'onViewClicked'");
    imgBtnSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    RideRootFragment target = this.target;
    // Clearing target first makes any later unbind call fail fast instead of nulling the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgBtnBack = null;
    target.viewPager = null;
    target.fabRideRidingOrPause = null;
    target.viewRideStop = null;
    target.fabRideCamera = null;
    target.fabRideLocation = null;

    // Removing the listeners drops their references to the fragment.
    imgBtnBackView.setOnClickListener(null);
    imgBtnBackView = null;
    imgBtnTeamLocationView.setOnClickListener(null);
    imgBtnTeamLocationView = null;
    imgBtnSetView.setOnClickListener(null);
    imgBtnSetView = null;
  }
}

/*
 * Wires RideTrackMapActivity to its inflated layout. The constructor writes seven found views into
 * the activity's fields and puts a listener on five clickable views. Each listener forwards the
 * clicked view to onViewClicked. The clickable views are also kept here, so unbind can take their
 * listeners off again. Construct this only after the activity's content view is set. unbind may
 * run once, and it leaves the activity with no view references and the views with no path back to
 * it.
 */
package cn.cydavex.blackbirdinternational.module.ride.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import me.grantland.widget.AutofitTextView;

/**
 * Binds the ride data panel, the back and map-type buttons to RideTrackMapActivity; clicks on back,
 * team location, place search, route book and map type go to onViewClicked.
 */
public class RideTrackMapActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind reads it to reject a second call.
   */
  private RideTrackMapActivity target;

  private View imgBtnBackView;

  /**
   * The team-location, place-search and route-book views get no field on the activity, so these
   * references are the only handle unbind has on them.
   */
  private View imgBtnTeamLocationView;

  private View llRidePoiSearchView;

  private View imgBtnMapRouteBookView;

  private View imgBtnMapTypeView;

  @UiThread
  public RideTrackMapActivity_ViewBinding(RideTrackMapActivity target) {
    // The window's decor view is the root, so any id in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RideTrackMapActivity_ViewBinding(final RideTrackMapActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view is not of the given class; the string
    // only names the field in that error.
    target.llRecordDataThree = Utils.findRequiredViewAsType(source, R.id.ll_record_data_three, "field 'llRecordDataThree'", LinearLayout.class);
    target.tvRideTrackTime = Utils.findRequiredViewAsType(source, R.id.tv_ride_track_time, "field 'tvRideTrackTime'", AutofitTextView.class);
    target.tvRideTrackSpeed = Utils.findRequiredViewAsType(source, R.id.tv_ride_track_speed, "field 'tvRideTrackSpeed'", AutofitTextView.class);
    target.tvRideTrackDistance = Utils.findRequiredViewAsType(source, R.id.tv_ride_track_distance, "field 'tvRideTrackDistance'", AutofitTextView.class);
    target.llRideTrackRecordInfo = Utils.findRequiredViewAsType(source, R.id.ll_ride_track_record_info, "field 'llRideTrackRecordInfo'", LinearLayout.class);
    // The back button needs both a field and a click handler, so the view is found once, cast for
    // the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.img_btn_back, "field 'imgBtnBack' and method 'onViewClicked'");
    target.imgBtnBack = Utils.castView(view, R.id.img_btn_back, "field 'imgBtnBack'", ImageButton.class);
    imgBtnBackView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks. All five listeners call the same
    // method, so onViewClicked has to branch on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_map_type, "field 'imgBtnMapType' and method 'onViewClicked'");
    target.imgBtnMapType = Utils.castView(view, R.id.img_btn_map_type, "field 'imgBtnMapType'", ImageButton.class);
    imgBtnMapTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound for clicks only; the activity has no field for this view.
    view = Utils.findRequiredView(source, R.id.img_btn_team_location, "method 'onViewClicked'");
    imgBtnTeamLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ride_poi_search, "method 'onViewClicked'");
    llRidePoiSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_map_route_book, "method 'onViewClicked'");
    imgBtnMapRouteBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RideTrackMapActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so a repeated call is caught by the check above.
    this.target = null;

    target.llRecordDataThree = null;
    target.tvRideTrackTime = null;
    target.tvRideTrackSpeed = null;
    target.tvRideTrackDistance = null;
    target.llRideTrackRecordInfo = null;
    target.imgBtnBack = null;
    target.imgBtnMapType = null;

    // Removing the listener drops the anonymous class's captured reference to the activity, so a
    // view that lives on no longer calls into it.
    imgBtnBackView.setOnClickListener(null);
    imgBtnBackView = null;
    imgBtnMapTypeView.setOnClickListener(null);
    imgBtnMapTypeView = null;
    imgBtnTeamLocationView.setOnClickListener(null);
    imgBtnTeamLocationView = null;
    llRidePoiSearchView.setOnClickListener(null);
    llRidePoiSearchView = null;
    imgBtnMapRouteBookView.setOnClickListener(null);
    imgBtnMapRouteBookView = null;
  }
}

/*
 * Connects the ten AutofitTextView fields of RideDataFragment to views looked up by id in an
 * inflated layout, and releases them on unbind, following the Butter Knife Unbinder contract. The
 * fragment can only read or write these fields between construction of this object and the call to
 * unbind.
 */
package cn.cydavex.blackbirdinternational.module.ride.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import me.grantland.widget.AutofitTextView;

public class RideDataFragment_ViewBinding implements Unbinder {
  private RideDataFragment target;

  /**
   * Each id must resolve to an AutofitTextView inside source. If any of the ten is missing or has
   * another type, Utils.findRequiredViewAsType throws with a message naming the field, and the
   * fields assigned before it stay set.
   */
  public RideDataFragment_ViewBinding(RideDataFragment target, View source) {
    this.target = target;

    target.tvRideStatus = Utils.findRequiredViewAsType(source, R.id.tv_ride_status, "field 'tvRideStatus'", AutofitTextView.class);
    target.tvRideSpeed = Utils.findRequiredViewAsType(source, R.id.tv_ride_speed, "field 'tvRideSpeed'", AutofitTextView.class);
    target.tvRideTime = Utils.findRequiredViewAsType(source, R.id.tv_ride_time, "field 'tvRideTime'", AutofitTextView.class);
    target.tvRideAvgSpeed = Utils.findRequiredViewAsType(source, R.id.tv_ride_avg_speed, "field 'tvRideAvgSpeed'", AutofitTextView.class);
    target.tvRideDistance = Utils.findRequiredViewAsType(source, R.id.tv_ride_distance, "field 'tvRideDistance'", AutofitTextView.class);
    target.tvRideClimbDistance = Utils.findRequiredViewAsType(source, R.id.tv_ride_climb_distance, "field 'tvRideClimbDistance'", AutofitTextView.class);
    target.tvAltitude = Utils.findRequiredViewAsType(source, R.id.tv_altitude, "field 'tvAltitude'", AutofitTextView.class);
    target.tvRideClimb = Utils.findRequiredViewAsType(source, R.id.tv_ride_climb, "field 'tvRideClimb'", AutofitTextView.class);
    target.tvRideScore = Utils.findRequiredViewAsType(source, R.id.tv_ride_score, "field 'tvRideScore'", AutofitTextView.class);
    target.tvRideKcal = Utils.findRequiredViewAsType(source, R.id.tv_ride_kcal, "field 'tvRideKcal'", AutofitTextView.class);
  }

  /**
   * Nulls target first, so a repeated call is detected by the check above and throws
   * IllegalStateException instead of clearing twice. After it returns, all ten view fields are
   * null, so updateView must not be called until a new binding is made.
   */
  @Override
  public void unbind() {
    RideDataFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRideStatus = null;
    target.tvRideSpeed = null;
    target.tvRideTime = null;
    target.tvRideAvgSpeed = null;
    target.tvRideDistance = null;
    target.tvRideClimbDistance = null;
    target.tvAltitude = null;
    target.tvRideClimb = null;
    target.tvRideScore = null;
    target.tvRideKcal = null;
  }
}

/*
 * Wires the eight AutofitTextView fields of RideDataDeviceFragment to views found in an inflated
 * layout, and later releases them, following the Butter Knife Unbinder contract. The constructor
 * fills the fields and unbind clears them.
 */
package cn.cydavex.blackbirdinternational.module.ride.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import me.grantland.widget.AutofitTextView;

public class RideDataDeviceFragment_ViewBinding implements Unbinder {
  private RideDataDeviceFragment target;

  /**
   * Each lookup by id must find a view of type AutofitTextView in source. Otherwise
   * Utils.findRequiredViewAsType throws an exception whose message names the field, so the layout
   * has to contain all eight ids.
   */
  public RideDataDeviceFragment_ViewBinding(RideDataDeviceFragment target, View source) {
    this.target = target;

    target.tvRideStatus = Utils.findRequiredViewAsType(source, R.id.tv_ride_status, "field 'tvRideStatus'", AutofitTextView.class);
    target.tvRideSpeed = Utils.findRequiredViewAsType(source, R.id.tv_ride_speed, "field 'tvRideSpeed'", AutofitTextView.class);
    target.tvRideTime = Utils.findRequiredViewAsType(source, R.id.tv_ride_time, "field 'tvRideTime'", AutofitTextView.class);
    target.tvRideDistance = Utils.findRequiredViewAsType(source, R.id.tv_ride_distance, "field 'tvRideDistance'", AutofitTextView.class);
    target.tvRideCadence = Utils.findRequiredViewAsType(source, R.id.tv_ride_cadence, "field 'tvRideCadence'", AutofitTextView.class);
    target.tvRideHeartRate = Utils.findRequiredViewAsType(source, R.id.tv_ride_heart_rate, "field 'tvRideHeartRate'", AutofitTextView.class);
    target.tvAltitude = Utils.findRequiredViewAsType(source, R.id.tv_altitude, "field 'tvAltitude'", AutofitTextView.class);
    target.tvRidePower = Utils.findRequiredViewAsType(source, R.id.tv_ride_power, "field 'tvRidePower'", AutofitTextView.class);
  }

  /**
   * Clears target before nulling the fields, so a second call hits the null check and throws
   * IllegalStateException. Afterwards the fragment's view fields are null, and updateView would
   * fail if called.
   */
  @Override
  public void unbind() {
    RideDataDeviceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRideStatus = null;
    target.tvRideSpeed = null;
    target.tvRideTime = null;
    target.tvRideDistance = null;
    target.tvRideCadence = null;
    target.tvRideHeartRate = null;
    target.tvAltitude = null;
    target.tvRidePower = null;
  }
}

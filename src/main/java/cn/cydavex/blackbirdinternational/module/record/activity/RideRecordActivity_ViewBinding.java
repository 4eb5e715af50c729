/*
 * Looks up the ride record screen's views under a root view and assigns each to the activity's
 * matching field; unbind nulls them again. The fields cover the top bar, the user's portrait and
 * name, the record date and time, a track map image, six statistic values, and five charts. Four
 * charts are line charts and the heart section chart is a bar chart; each chart is paired with a
 * LinearLayout holding it. Each lookup goes through findRequiredViewAsType, which fails when the
 * id is missing from the layout or its view is of another type, with the field name in the
 * message.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.qmuiteam.qmui.widget.QMUITopBar;

public class RideRecordActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only while bound; unbind sets it to null so the activity's views are no
   * longer reached through it.
   */
  private RideRecordActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must be set before
   * this runs.
   */
  public RideRecordActivity_ViewBinding(RideRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every id is looked up under source; a missing one stops the binding at that field.
   */
  public RideRecordActivity_ViewBinding(RideRecordActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.imgUserPortrait = Utils.findRequiredViewAsType(source, R.id.img_user_portrait, "field 'imgUserPortrait'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvRecordDate = Utils.findRequiredViewAsType(source, R.id.tv_record_date, "field 'tvRecordDate'", TextView.class);
    target.imgRecordTrackMap = Utils.findRequiredViewAsType(source, R.id.img_record_track_map, "field 'imgRecordTrackMap'", ImageView.class);
    target.rideRecordDistanceValue = Utils.findRequiredViewAsType(source, R.id.ride_record_distance_value, "field 'rideRecordDistanceValue'", TextView.class);
    target.rideRecordDurationValue = Utils.findRequiredViewAsType(source, R.id.ride_record_duration_value, "field 'rideRecordDurationValue'", TextView.class);
    target.rideRecordAvgSpeedValue = Utils.findRequiredViewAsType(source, R.id.ride_record_avgSpeed_value, "field 'rideRecordAvgSpeedValue'", TextView.class);
    target.rideRecordHeightValue = Utils.findRequiredViewAsType(source, R.id.ride_record_height_value, "field 'rideRecordHeightValue'", TextView.class);
    target.rideRecordCaloriesValue = Utils.findRequiredViewAsType(source, R.id.ride_record_calories_value, "field 'rideRecordCaloriesValue'", TextView.class);
    target.rideRecordScoreValue = Utils.findRequiredViewAsType(source, R.id.ride_record_score_value, "field 'rideRecordScoreValue'", TextView.class);
    // Chart ids follow the layout's own spelling, with capitals such as SpeedHeight and
    // heartRateSpeed, and must match it exactly.
    target.recordChartSpeedHeight = Utils.findRequiredViewAsType(source, R.id.record_chart_SpeedHeight, "field 'recordChartSpeedHeight'", LineChart.class);
    target.llRecordChartSpeed = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_speed, "field 'llRecordChartSpeed'", LinearLayout.class);
    target.recordChartHeight = Utils.findRequiredViewAsType(source, R.id.record_chart_height, "field 'recordChartHeight'", LineChart.class);
    target.llRecordChartHeight = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_height, "field 'llRecordChartHeight'", LinearLayout.class);
    target.recordChartHeartRateSpeed = Utils.findRequiredViewAsType(source, R.id.record_chart_heartRateSpeed, "field 'recordChartHeartRateSpeed'", LineChart.class);
    target.llRecordChartHeart = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_heart, "field 'llRecordChartHeart'", LinearLayout.class);
    target.recordHeartType = Utils.findRequiredViewAsType(source, R.id.record_heart_type, "field 'recordHeartType'", TextView.class);
    // The heart section chart is bound as a BarChart; a line chart under this id would fail the
    // type check.
    target.recordChartHeartSection = Utils.findRequiredViewAsType(source, R.id.record_chart_heart_section, "field 'recordChartHeartSection'", BarChart.class);
    target.llRecordChartHeartSection = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_heart_section, "field 'llRecordChartHeartSection'", LinearLayout.class);
    target.recordChartCadence = Utils.findRequiredViewAsType(source, R.id.record_chart_cadence, "field 'recordChartCadence'", LineChart.class);
    // The cadence chart's container is the field named llRecordChartHeartCadence, not a
    // cadence-named one.
    target.llRecordChartHeartCadence = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_heart_cadence, "field 'llRecordChartHeartCadence'", LinearLayout.class);
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
  }

  @Override
  public void unbind() {
    RideRecordActivity target = this.target;
    // Guards against a repeated unbind: target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a later call hits the guard above.
    this.target = null;

    // Each view field set by the constructor is nulled here, so none keeps a view after unbinding.
    target.topBar = null;
    target.imgUserPortrait = null;
    target.tvUserName = null;
    target.tvRecordDate = null;
    target.imgRecordTrackMap = null;
    target.rideRecordDistanceValue = null;
    target.rideRecordDurationValue = null;
    target.rideRecordAvgSpeedValue = null;
    target.rideRecordHeightValue = null;
    target.rideRecordCaloriesValue = null;
    target.rideRecordScoreValue = null;
    target.recordChartSpeedHeight = null;
    target.llRecordChartSpeed = null;
    target.recordChartHeight = null;
    target.llRecordChartHeight = null;
    target.recordChartHeartRateSpeed = null;
    target.llRecordChartHeart = null;
    target.recordHeartType = null;
    target.recordChartHeartSection = null;
    target.llRecordChartHeartSection = null;
    target.recordChartCadence = null;
    target.llRecordChartHeartCadence = null;
    target.tvRecordTime = null;
  }
}

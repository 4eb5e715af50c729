/*
 * Looks up each chart and its container or label view in the fragment's inflated layout, stores it
 * in the matching RecordChartFragment field, and clears all of them again on unbind. The
 * constructor must run against a layout that holds every listed id, because each lookup is
 * required and fails when a view is missing or has another type. unbind may run only once per
 * binding: the first call drops the target reference, so a second call throws.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

public class RecordChartFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between construction and unbind; a null value marks the binding as already
   * released.
   */
  private RecordChartFragment target;

  /**
   * Fills eighteen fields in one pass. Each call finds the view by id under source, casts it to
   * the given class, and throws with the quoted field name when the id is absent or the view has
   * another type. A layout that drops one of these ids therefore fails here, before any chart
   * setup runs.
   */
  public RecordChartFragment_ViewBinding(RecordChartFragment target, View source) {
    this.target = target;

    target.chartRecordChartSpeedHeight = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_speed_height, "field 'chartRecordChartSpeedHeight'", LineChart.class);
    target.llRecordChartSpeedHeight = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_speed_height, "field 'llRecordChartSpeedHeight'", LinearLayout.class);
    target.chartRecordChartHeight = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_height, "field 'chartRecordChartHeight'", LineChart.class);
    target.llRecordChartHeight = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_height, "field 'llRecordChartHeight'", LinearLayout.class);
    target.chartRecordChartHeartSpeed = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_heart_speed, "field 'chartRecordChartHeartSpeed'", LineChart.class);
    target.llRecordChartHeartSpeed = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_heart_speed, "field 'llRecordChartHeartSpeed'", LinearLayout.class);
    target.btnRecordChartHeartSection = Utils.findRequiredViewAsType(source, R.id.btn_record_chart_heart_section, "field 'btnRecordChartHeartSection'", TextView.class);
    target.tvRecordChartHeartSectionType = Utils.findRequiredViewAsType(source, R.id.tv_record_chart_heart_section_type, "field 'tvRecordChartHeartSectionType'", TextView.class);
    // The two section charts, heart here and power below, are BarChart while the other five charts
    // are LineChart, so the layout must declare those ids with the matching widget class.
    target.chartRecordChartHeartSection = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_heart_section, "field 'chartRecordChartHeartSection'", BarChart.class);
    target.llRecordChartHeartSection = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_heart_section, "field 'llRecordChartHeartSection'", LinearLayout.class);
    target.chartRecordChartPower = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_power, "field 'chartRecordChartPower'", LineChart.class);
    target.llRecordChartPower = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_power, "field 'llRecordChartPower'", LinearLayout.class);
    target.btnRecordChartPowerSection = Utils.findRequiredViewAsType(source, R.id.btn_record_chart_power_section, "field 'btnRecordChartPowerSection'", TextView.class);
    target.tvRecordChartPowerSectionType = Utils.findRequiredViewAsType(source, R.id.tv_record_chart_power_section_type, "field 'tvRecordChartPowerSectionType'", TextView.class);
    target.chartRecordChartPowerSection = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_power_section, "field 'chartRecordChartPowerSection'", BarChart.class);
    target.llRecordChartPowerSection = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_power_section, "field 'llRecordChartPowerSection'", LinearLayout.class);
    target.chartRecordChartCadence = Utils.findRequiredViewAsType(source, R.id.chart_record_chart_cadence, "field 'chartRecordChartCadence'", LineChart.class);
    target.llRecordChartCadence = Utils.findRequiredViewAsType(source, R.id.ll_record_chart_cadence, "field 'llRecordChartCadence'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the nulling below still reaches
    // the fragment while any repeat call sees null and throws.
    RecordChartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops each view reference so the fragment no longer holds the old view tree; code in the
    // fragment that touches these fields after unbind sees null.
    target.chartRecordChartSpeedHeight = null;
    target.llRecordChartSpeedHeight = null;
    target.chartRecordChartHeight = null;
    target.llRecordChartHeight = null;
    target.chartRecordChartHeartSpeed = null;
    target.llRecordChartHeartSpeed = null;
    target.btnRecordChartHeartSection = null;
    target.tvRecordChartHeartSectionType = null;
    target.chartRecordChartHeartSection = null;
    target.llRecordChartHeartSection = null;
    target.chartRecordChartPower = null;
    target.llRecordChartPower = null;
    target.btnRecordChartPowerSection = null;
    target.tvRecordChartPowerSectionType = null;
    target.chartRecordChartPowerSection = null;
    target.llRecordChartPowerSection = null;
    target.chartRecordChartCadence = null;
    target.llRecordChartCadence = null;
  }
}

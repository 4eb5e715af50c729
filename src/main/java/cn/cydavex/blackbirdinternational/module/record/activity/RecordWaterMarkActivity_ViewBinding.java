/*
 * Looks up each view the watermark screen needs under a root view and stores it in the activity's
 * matching field, then nulls those fields again on unbind. The one-argument constructor uses the
 * window's decor view as the root. findRequiredViewAsType fails when an id is absent or its view
 * has another type, naming the field in its message.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.QMUITopBar;

public class RecordWaterMarkActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the bindings as released.
   */
  private RecordWaterMarkActivity target;

  public RecordWaterMarkActivity_ViewBinding(RecordWaterMarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup must succeed, since each field is treated as required.
   */
  public RecordWaterMarkActivity_ViewBinding(RecordWaterMarkActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", QMUITopBar.class);
    target.tvWaterMarkRecordDateTime = Utils.findRequiredViewAsType(source, R.id.tv_water_mark_record_dateTime, "field 'tvWaterMarkRecordDateTime'", TextView.class);
    target.tvWaterMarkRecordMileage = Utils.findRequiredViewAsType(source, R.id.tv_water_mark_record_mileage, "field 'tvWaterMarkRecordMileage'", TextView.class);
    target.tvWaterMarkRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_water_mark_record_time, "field 'tvWaterMarkRecordTime'", TextView.class);
    target.tvWaterMarkRecordAltitude = Utils.findRequiredViewAsType(source, R.id.tv_water_mark_record_altitude, "field 'tvWaterMarkRecordAltitude'", TextView.class);
    target.tvWaterMarkRecordClimb = Utils.findRequiredViewAsType(source, R.id.tv_water_mark_record_climb, "field 'tvWaterMarkRecordClimb'", TextView.class);
    target.llWaterMarkRecord = Utils.findRequiredViewAsType(source, R.id.ll_water_mark_record, "field 'llWaterMarkRecord'", LinearLayout.class);
    target.imgWaterMark = Utils.findRequiredViewAsType(source, R.id.img_water_mark, "field 'imgWaterMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecordWaterMarkActivity target = this.target;
    // A second unbind call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.tvWaterMarkRecordDateTime = null;
    target.tvWaterMarkRecordMileage = null;
    target.tvWaterMarkRecordTime = null;
    target.tvWaterMarkRecordAltitude = null;
    target.tvWaterMarkRecordClimb = null;
    target.llWaterMarkRecord = null;
    target.imgWaterMark = null;
  }
}

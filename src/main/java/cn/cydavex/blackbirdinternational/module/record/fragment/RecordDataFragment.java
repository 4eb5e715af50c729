/*
 * Shows a ride record as a list of summary rows. When a Record event arrives, it builds one
 * RecordDetailDataShow per group, each holding two or three name/value pairs formatted from the
 * record, and hands the list to a RecyclerView adapter. Registration on the default EventBus
 * happens in initView and is undone in onDestroy. Groups for heart rate, power and cadence are
 * left out when their average is zero, so the list has five to eight rows.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.RecordDataContract;
import cn.cydavex.blackbirdinternational.module.record.adapter.RecordDetailDataAdapter;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordDetailDataShow;
import cn.cydavex.blackbirdinternational.ui.widgets.WrapContentLinearLayoutManager;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.base.fragment.BaseCompatFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordDataFragment extends BaseCompatFragment implements RecordDataContract.IRecordDataView {
  @BindView(R.id.rv_list)
  RecyclerView rvList;
  /**
   * Rebuilt on each received record rather than updated in place.
   */
  private RecordDetailDataAdapter recordDetailDataAdapter;

  /**
   * Takes no arguments; the record to show arrives only through the event bus.
   */
  public static RecordDataFragment newInstance() {
    RecordDataFragment fragment = new RecordDataFragment();
    return fragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.record_fragment_data_list;
  }

  @Override
  protected void initView(View view, Bundle savedInstanceState) {
    //注册事件处理 (after the list is bound; the view may be made again when the pager returns to it)
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void initParam() {
    super.initParam();
  }

  /**
   * Sticky, so a Record posted before this fragment registers in initView is still delivered on
   * registration.
   */
  @Subscribe(sticky = true)
  public void onRecordDataResult(Record record) {
    // A null record leaves the current list untouched.
    if (record == null) {
      return;
    }
    // Removing the sticky copy stops the same record from being delivered again the next time a
    // subscriber registers for Record, such as a fresh instance of this fragment.
    EventBus.getDefault().removeStickyEvent(record);
    // Row order is fixed: speed, distance and time, then heart, power and cadence only when
    // present, then height and other.
    List<RecordDetailDataShow> recordDetailDataShows = new ArrayList<>();

    recordDetailDataShows.add(getSpeedData(record));
    recordDetailDataShows.add(getDistanceData(record));
    recordDetailDataShows.add(getTimeData(record));
    // The three optional getters return null when their average value is zero, and these checks
    // keep null rows out of the list.
    RecordDetailDataShow heartData = getHeartData(record);
    if (heartData != null) {
      recordDetailDataShows.add(heartData);
    }
    RecordDetailDataShow powerData = getPowerData(record);
    if (powerData != null) {
      recordDetailDataShows.add(powerData);
    }
    RecordDetailDataShow cadenceData = getCadenceData(record);
    if (cadenceData != null) {
      recordDetailDataShows.add(cadenceData);
    }
    recordDetailDataShows.add(getHeightData(record));
    recordDetailDataShows.add(getOtherData(record));

    // The list is replaced as a whole each time, so a second record replaces the rows of the first
    // rather than appending to them.
    recordDetailDataAdapter = new RecordDetailDataAdapter(mActivity, R.layout.item_record_fragment_data, recordDetailDataShows);
    recordDetailDataAdapter.openLoadAnimation(1);
    rvList.setAdapter(recordDetailDataAdapter);
    WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mActivity);
    rvList.setLayoutManager(wrapContentLinearLayoutManager);

  }

  /**
   * 获取速度data
   */
  private RecordDetailDataShow getSpeedData(Record record) {
    //时间
    long time = (record.getEndTime() - record.getStartTime()) / 1000;
    //全程最大速度
    double allMaxSpeed = record.getDistance() / (double) time * 3.6;
    // allMaxSpeed above is total distance over elapsed seconds times 3.6; for example, 36000 over
    // 3600 s gives 10 × 3.6 = 36.0. Elapsed time is end minus start, truncated to whole seconds,
    // so a record shorter than one second gives time 0 and a double result of Infinity, or NaN
    // when distance is also 0.
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_speed));
    recordDetailDataShow.setDataNumber(3);
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_avg_speed));
    // Both stored speeds are divided by 1000 and passed to doubleRound with 2, so a raw 25340
    // becomes 25.34 before rounding.
    recordDetailDataShow.setFirstDataValue(String.valueOf(PublicUtils.doubleRound(record.getAvgSpeed() / 1000.0, 2)));
    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_max_speed));
    recordDetailDataShow.setSecondDataValue(String.valueOf(PublicUtils.doubleRound(record.getMaxSpeed() / 1000.0, 2)));
    recordDetailDataShow.setThirdDataName(getString(R.string.record_data_all_max_speed));
    recordDetailDataShow.setThirdDataValue(String.valueOf(PublicUtils.doubleRound(allMaxSpeed, 2)));
    return recordDetailDataShow;
  }

  /**
   * 获取距离data
   */
  private RecordDetailDataShow getDistanceData(Record record) {
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_distance));
    recordDetailDataShow.setDataNumber(3);
    //全程距离
    long distance = record.getDistance();
    //全程爬坡距离
    long sumAllHeight = record.getSumHeightDistance();
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_all_distance));
    recordDetailDataShow.setFirstDataValue(String.valueOf(PublicUtils.doubleRound(distance / 1000.0, 2)));
    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_normal_diatance));
    // Normal distance is total minus climbing distance, each divided by 1000: distance 42500 with
    // 12500 of climbing gives 42.5, 30 and 12.5 for the three values.
    recordDetailDataShow.setSecondDataValue(String.valueOf(PublicUtils.doubleRound((distance - sumAllHeight) / 1000.0, 2)));
    recordDetailDataShow.setThirdDataName(getString(R.string.record_data_climb_distance));
    recordDetailDataShow.setThirdDataValue(String.valueOf(PublicUtils.doubleRound(sumAllHeight / 1000.0, 2)));
    return recordDetailDataShow;
  }

  /**
   * 获取时间data
   */
  private RecordDetailDataShow getTimeData(Record record) {
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_time));
    recordDetailDataShow.setDataNumber(3);
    //全程时间
    long allTime = (record.getEndTime() - record.getStartTime()) / 1000;
    //全程休息时间
    long restTime = allTime - record.getDuration();
    // Clamping keeps the rest value non-negative when the riding duration is longer than the
    // whole-second span from start to end; for example, span 3599 with duration 3600 shows rest 0.
    if (restTime < 0) {
      restTime = 0;
    }

    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_all_time));
    recordDetailDataShow.setFirstDataValue(PublicUtils.secondToString2(allTime));

    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_ride_time));
    recordDetailDataShow.setSecondDataValue(PublicUtils.secondToString2(record.getDuration()));

    recordDetailDataShow.setThirdDataName(getString(R.string.record_data_rest_time));
    recordDetailDataShow.setThirdDataValue(PublicUtils.secondToString2(restTime));

    int localTimeZone = DeviceThreeUtil.getLocalTimeZone();
    long startTime;
    long endTime;
    // Start and end are shifted by the gap between the device zone and 8 before formatting. For
    // example, zone 0 subtracts 8 × 3600000 = 28800000 ms and zone 9 adds 3600000 ms, while zone 8
    // uses the stored values unchanged. The product is computed in int, which holds it for any
    // offset under about 596 hours.
    if (localTimeZone != 8) {
      //与东八区的时差（毫秒）
      long timeDifference = (8 - localTimeZone) * 3600000;
      startTime = record.getStartTime() - timeDifference;
      endTime = record.getEndTime() - timeDifference;
    } else {
      startTime = record.getStartTime();
      endTime = record.getEndTime();
    }

    // Only the display string uses the shifted times; the record itself is not changed, and the
    // log lines print its raw start and end.
    String time = TimeUtil.milliseconds2String(startTime) + "-" + TimeUtil.milliseconds2String(endTime);
    LogUtil.e("RecordDataFragment", "getStartTime:" + record.getStartTime());
    LogUtil.e("RecordDataFragment", "getEndTime:" + record.getEndTime());
    LogUtil.e("RecordDataFragment", "time:" + time);
    recordDetailDataShow.setTimeData(time);
    return recordDetailDataShow;
  }

  /**
   * 获取心率data
   */
  private RecordDetailDataShow getHeartData(Record record) {
    // A zero average counts as no heart data, so the row is skipped even when the maximum or
    // minimum is non-zero.
    if (record.getAvgHeartRate() == 0) {
      return null;
    }
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_heart));
    recordDetailDataShow.setDataNumber(3);
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_max_heart));
    recordDetailDataShow.setFirstDataValue(String.valueOf(record.getMaxHeartRate()));

    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_min_heart));
    recordDetailDataShow.setSecondDataValue(String.valueOf(record.getMinHeartRate()));

    recordDetailDataShow.setThirdDataName(getString(R.string.record_data_avg_heart));
    recordDetailDataShow.setThirdDataValue(String.valueOf(record.getAvgHeartRate()));
    return recordDetailDataShow;
  }

  /**
   * 获取功率data
   */
  private RecordDetailDataShow getPowerData(Record record) {
    if (record.getAvgPower() == 0) {
      return null;
    }
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_power));
    // Power carries only two pairs, so dataNumber is 2 and the third name and value stay unset.
    recordDetailDataShow.setDataNumber(2);
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_avg_power));
    recordDetailDataShow.setFirstDataValue(String.valueOf(record.getAvgPower()));

    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_max_power));
    recordDetailDataShow.setSecondDataValue(String.valueOf(record.getMaxPower()));
    return recordDetailDataShow;
  }

  /**
   * 获取踏频data
   */
  private RecordDetailDataShow getCadenceData(Record record) {
    // Same zero-average rule as heart rate: no cadence row when the average is 0.
    if (record.getAvgCadence() == 0) {
      return null;
    }
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_cadence));
    recordDetailDataShow.setDataNumber(3);
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_max_cadence));
    recordDetailDataShow.setFirstDataValue(String.valueOf(record.getMaxCadence()));

    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_min_cadence));
    recordDetailDataShow.setSecondDataValue(String.valueOf(record.getMinCadence()));

    recordDetailDataShow.setThirdDataName(getString(R.string.record_data_avg_cadence));
    recordDetailDataShow.setThirdDataValue(String.valueOf(record.getAvgCadence()));
    return recordDetailDataShow;
  }

  /**
   * 获取海拔data
   */
  private RecordDetailDataShow getHeightData(Record record) {
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_height));
    recordDetailDataShow.setDataNumber(3);
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_all_height));
    // Height values are shown as the raw getter values through String.valueOf, with no scaling or
    // rounding, unlike speed and distance.
    recordDetailDataShow.setFirstDataValue(String.valueOf(record.getSumHeight()));

    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_max_height));
    recordDetailDataShow.setSecondDataValue(String.valueOf(record.getMaxHeight()));

    recordDetailDataShow.setThirdDataName(getString(R.string.record_data_min_height));
    recordDetailDataShow.setThirdDataValue(String.valueOf(record.getMinHeight()));
    return recordDetailDataShow;
  }

  /**
   * 获取其他
   */
  private RecordDetailDataShow getOtherData(Record record) {
    RecordDetailDataShow recordDetailDataShow = new RecordDetailDataShow();
    recordDetailDataShow.setType(getString(R.string.record_data_other));
    recordDetailDataShow.setDataNumber(2);

    // VAM is total climb divided by riding hours taken from getDuration; for example, 600 over
    // 1800 s gives 600 / 0.5 = 1200, then cut to an int. A zero duration makes the divisor 0.0,
    // giving Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
    double seconds = record.getDuration();
    //vam，平均爬升速度 上升的高度/时间（单位h）
    double vam = record.getSumHeight() / (seconds / 3600);
    recordDetailDataShow.setFirstDataName(getString(R.string.record_data_vam));
    recordDetailDataShow.setFirstDataValue(String.valueOf((int) vam));

    recordDetailDataShow.setSecondDataName(getString(R.string.record_data_kcal));
    recordDetailDataShow.setSecondDataValue(String.valueOf(record.getCalories()));
    return recordDetailDataShow;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Unregistering here ends Record delivery to this instance; the isRegistered check mirrors the
    // conditional register in initView.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
}

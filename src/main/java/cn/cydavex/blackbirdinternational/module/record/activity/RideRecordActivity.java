/*
 * Shows one finished ride on a single screen: a user header, summary figures, a track map image
 * and five charts. The charts are heart rate with speed, speed with altitude, cadence, altitude,
 * and heart-rate zones as bars. initView passes the launch extras to the presenter. The other
 * public methods implement RideRecordContract.IRideRecordView and receive a Record plus lists of
 * per-sample values; a sample's list position becomes its x value, and a parallel distance list
 * supplies the x-axis labels. initChartView sizes and styles the charts, and the show…Chart
 * methods then add axis ranges, limit lines, data and label formatters on top of that styling, so
 * it should run before them. Each show…Chart method either refreshes the values of data sets that
 * already exist or builds them on its first call, and it depends on a fixed data set order to do
 * so.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.content.Intent;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.contract.ride.RideRecordContract;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeFragment;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.helper.HeightFillFormatter;
import cn.cydavex.blackbirdinternational.module.record.helper.XYMarkerView;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.ride.RideRecordPresenter;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.component.image.GlideUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;

/**
 * <b>功能描述：</b> 骑行记录界面<br>
 *
 */

public class RideRecordActivity extends BaseMvpCompatActivity<RideRecordContract.AbstractRideRecordPresenter> implements
        RideRecordContract.IRideRecordView {

    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    // 用户头像
    @BindView(R.id.img_user_portrait)
    ImageView imgUserPortrait;
    // 用户名
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    // 线路地图
    @BindView(R.id.img_record_track_map)
    ImageView imgRecordTrackMap;
    // 日期
    @BindView(R.id.tv_record_date)
    TextView tvRecordDate;
    // 时间
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    // 得分
    @BindView(R.id.ride_record_score_value)
    TextView rideRecordScoreValue;
    // 里程
    @BindView(R.id.ride_record_distance_value)
    TextView rideRecordDistanceValue;
    // 时长
    @BindView(R.id.ride_record_duration_value)
    TextView rideRecordDurationValue;
    // 平均速度
    @BindView(R.id.ride_record_avgSpeed_value)
    TextView rideRecordAvgSpeedValue;
    // 累计上升
    @BindView(R.id.ride_record_height_value)
    TextView rideRecordHeightValue;
    // 消耗热量
    @BindView(R.id.ride_record_calories_value)
    TextView rideRecordCaloriesValue;
    // 心率速度表
    @BindView(R.id.record_chart_heartRateSpeed)
    LineChart recordChartHeartRateSpeed;
    // 高度速度表
    @BindView(R.id.record_chart_SpeedHeight)
    LineChart recordChartSpeedHeight;
    // 踏频表
    @BindView(R.id.record_chart_cadence)
    LineChart recordChartCadence;
    // 海拔表
    @BindView(R.id.record_chart_height)
    LineChart recordChartHeight;
    // 心率分区表
    @BindView(R.id.record_chart_heart_section)
    BarChart recordChartHeartSection;

    // 心率速度表高度布局
    @BindView(R.id.ll_record_chart_heart)
    LinearLayout llRecordChartHeart;
    // 速度高度表高度布局
    @BindView(R.id.ll_record_chart_speed)
    LinearLayout llRecordChartSpeed;
    // 海拔表高度布局
    @BindView(R.id.ll_record_chart_height)
    LinearLayout llRecordChartHeight;
    // 心率踏频表高度布局
    @BindView(R.id.ll_record_chart_heart_cadence)
    LinearLayout llRecordChartHeartCadence;
    // 心率区间表高度布局
    @BindView(R.id.ll_record_chart_heart_section)
    LinearLayout llRecordChartHeartSection;
    // 心率分区
    @BindView(R.id.record_heart_type)
    TextView recordHeartType;

    // 选中柱的边界
    protected RectF mOnValueSelectedRectF = new RectF();

    @Override
    public BasePresenter initPresenter() {
        // The presenter comes from RideRecordPresenter.getInstance() instead of being constructed
        // here, and the mPresenter calls further down (initParam, addImageToRecord,
        // onActivityResult) are made on it.
        return RideRecordPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id referenced by the @BindView annotations above, or
        // binding cannot fill those fields.
        return R.layout.ride_activity_record;
    }

    @Override
    protected void initView(Bundle paramBundle) {
        // The superclass call runs first, and the top bar and presenter are only touched after it
        // returns.
        super.initView(paramBundle);
        topBar.setTitle(getString(R.string.ride_record_title_sport_data));
        // The top bar back button goes through exitActivity, the same path as the hardware back
        // key in onKeyDown, so either way of leaving ends at MainActivity and not at whatever
        // screen lies below in the stack.
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> exitActivity());
        // The launch extras go to the presenter unchanged. Bundle getExtras() returns null when
        // the intent carries no extras, so initParam receives null in that case.
        mPresenter.initParam(getIntent().getExtras());
    }

    @Override
    public void initChartView(ArrayList<String> xAxisList) {
        // Heights are set first, then each chart is styled. Only the heart-zone bar chart needs
        // the x labels, because its formatter looks them up by bar index.
        initChartLayoutParams();
        initHeartSpeedChart();
        initSpeedHeightChart();
        initCadenceChart();
        initHeightChart();
        initHeartSection(xAxisList);
    }

    private void initChartLayoutParams() {
        // Each chart gets one quarter of the screen height after 105dp is removed. For example, a
        // 1920px-tall screen at density 3 gives 105dp = 315px, so (1920 - 315) / 4 = 401px per
        // chart, with integer division dropping the remainder.
        int itemChartHeight = (QMUIDisplayHelper.getScreenHeight(RideRecordActivity.this) - QMUIDisplayHelper
                .dp2px(RideRecordActivity.this, 105)) / 4;
        ViewGroup.LayoutParams heartSpeedLayoutParam = recordChartHeartRateSpeed.getLayoutParams();
        ViewGroup.LayoutParams speedHeightLayoutParam = recordChartSpeedHeight.getLayoutParams();
        ViewGroup.LayoutParams cadenceLayoutParam = recordChartCadence.getLayoutParams();
        ViewGroup.LayoutParams heightLayoutParam = recordChartHeight.getLayoutParams();
        ViewGroup.LayoutParams heartSectionLayoutParam = recordChartHeartSection.getLayoutParams();
        // All five charts get the same computed height, although that height is derived by
        // dividing by four, so together they are taller than the space the formula set aside.
        heartSpeedLayoutParam.height = itemChartHeight;
        speedHeightLayoutParam.height = itemChartHeight;
        cadenceLayoutParam.height = itemChartHeight;
        heightLayoutParam.height = itemChartHeight;
        heartSectionLayoutParam.height = itemChartHeight;
        // The same LayoutParams objects are mutated and then passed back through setLayoutParams
        // so that each view requests a new layout with its new height; changing the field alone
        // would not schedule a relayout.
        recordChartHeartRateSpeed.setLayoutParams(heartSpeedLayoutParam);
        recordChartSpeedHeight.setLayoutParams(speedHeightLayoutParam);
        recordChartCadence.setLayoutParams(cadenceLayoutParam);
        recordChartHeight.setLayoutParams(heightLayoutParam);
        recordChartHeartSection.setLayoutParams(heartSectionLayoutParam);
    }

    /**
     * 初始化心率速度表
     */
    private void initHeartSpeedChart() {
        // disable the touch listener
        recordChartHeartRateSpeed.setTouchEnabled(false);
        // 禁止移动（拖拽）
        recordChartHeartRateSpeed.setDragEnabled(false);
        // 禁止缩放
        recordChartHeartRateSpeed.setScaleEnabled(false);

        // 配置Y轴
        YAxis leftYAxis = recordChartHeartRateSpeed.getAxisLeft();
        // The dashed horizontal grid (10px dash, 10px gap) belongs to the left axis only; the
        // right axis turns its grid off below so that two overlapping grids are not drawn.
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawLimitLinesBehindData(true);
        // Forcing six labels spreads them evenly from the axis minimum to its maximum. With the
        // 0–200 range set here, the labels read 0, 40, 80, 120, 160 and 200.
        leftYAxis.setLabelCount(6, true);
        leftYAxis.setDrawGridLines(true);
        // The left axis text uses darkYellow, the same colour as the heart-rate line and its
        // average limit line in showHeartRateChart, which is how the two axes are told apart
        // without a legend.
        leftYAxis.setTextColor(getResources().getColor(R.color.darkYellow));
        // This 0–200 range is provisional. showHeartRateChart sets the maximum again to 200 or 300
        // from the record's maximum heart rate.
        leftYAxis.setAxisMaxValue(200f);
        leftYAxis.setAxisMinimum(0f);

        YAxis rightYAxis = recordChartHeartRateSpeed.getAxisRight();
        // The right axis has to be enabled because the speed data set in showHeartRateChart is
        // bound to AxisDependency.RIGHT, and its range is scaled separately from the heart-rate
        // axis.
        rightYAxis.setEnabled(true);
        rightYAxis.setTextColor(getResources().getColor(R.color.darkSkyBlue));
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawZeroLine(false);
        rightYAxis.setLabelCount(6, true);
        rightYAxis.setDrawGridLines(false);
        // 配置X轴
        recordChartHeartRateSpeed.getXAxis().setDrawAxisLine(false);
        recordChartHeartRateSpeed.getXAxis().setDrawGridLines(false);
        recordChartHeartRateSpeed.getXAxis().setDrawLabels(true);
        recordChartHeartRateSpeed.getDescription().setEnabled(false);
        recordChartHeartRateSpeed.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // 不显示图例
        recordChartHeartRateSpeed.getLegend().setEnabled(false);
        recordChartHeartRateSpeed.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        // An empty no-data text keeps the chart blank until setData is called, instead of drawing
        // the library's default placeholder message.
        recordChartHeartRateSpeed.setNoDataText("");

    }

    /**
     * 初始化高度速度表
     */
    private void initSpeedHeightChart() {
        // disable the touch listener
        recordChartSpeedHeight.setTouchEnabled(false);
        // 禁止移动（拖拽）
        recordChartSpeedHeight.setDragEnabled(false);
        // 禁止缩放
        recordChartSpeedHeight.setScaleEnabled(false);
        // 配置Y轴
        YAxis leftYAxis = recordChartSpeedHeight.getAxisLeft();
        // Speed is on the left axis of this chart, so the dashed grid follows the speed scale.
        // Altitude is on the right axis, which has no grid.
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setLabelCount(6, true);
        leftYAxis.setDrawGridLines(true);
        // darkSkyBlue matches the speed line and the average-speed limit line added in
        // showSpeedHeightChart.
        leftYAxis.setTextColor(getResources().getColor(R.color.darkSkyBlue));
        // 开启右侧 Y 轴
        YAxis rightYAxis = recordChartSpeedHeight.getAxisRight();
        // The right axis carries the altitude data set (AxisDependency.RIGHT in
        // showSpeedHeightChart), whose minimum can go below zero for rides under sea level.
        rightYAxis.setEnabled(true);
        rightYAxis.setTextColor(getResources().getColor(R.color.lightBlack));
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawZeroLine(false);
        rightYAxis.setLabelCount(6, true);
        rightYAxis.setDrawGridLines(false);
        recordChartSpeedHeight.getXAxis().setDrawAxisLine(false);
        recordChartSpeedHeight.getXAxis().setDrawGridLines(false);
        recordChartSpeedHeight.getXAxis().setDrawLabels(true);
        recordChartSpeedHeight.getDescription().setEnabled(false);
        recordChartSpeedHeight.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        recordChartSpeedHeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // 不显示图例
        recordChartSpeedHeight.getLegend().setEnabled(false);
        // The chart stays blank until showSpeedHeightChart supplies data.
        recordChartSpeedHeight.setNoDataText("");
    }


    /**
     * 初始化踏频表
     */
    private void initCadenceChart() {
        // disable the touch listener
        recordChartCadence.setTouchEnabled(false);
        // 禁止移动（拖拽）
        recordChartCadence.setDragEnabled(false);
        // 禁止缩放
        recordChartCadence.setScaleEnabled(false);
        // 配置Y轴
        YAxis leftYAxis = recordChartCadence.getAxisLeft();
        // This is the same dashed-grid and six-label setup as the other line charts; the cadence
        // range itself is chosen in showCadenceChart.
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setLabelCount(6, true);
        leftYAxis.setDrawGridLines(true);
        // The light green text matches the cadence line and its average-cadence limit line.
        leftYAxis.setTextColor(getResources().getColor(R.color.color_theme_light_green));

        YAxis rightYAxis = recordChartCadence.getAxisRight();
        // No cadence data set is bound to the right axis. It is still enabled, with white labels
        // and no line or grid.
        rightYAxis.setEnabled(true);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setTextColor(getResources().getColor(R.color.white));
        // 配置X轴
        recordChartCadence.getXAxis().setDrawAxisLine(false);
        recordChartCadence.getXAxis().setDrawGridLines(false);
        recordChartCadence.getXAxis().setDrawLabels(true);
        recordChartCadence.getDescription().setEnabled(false);
        recordChartCadence.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        recordChartCadence.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        // 不显示图例
        recordChartCadence.getLegend().setEnabled(false);
        // The chart stays blank until showCadenceChart supplies data.
        recordChartCadence.setNoDataText("");
    }

    /**
     * 初始化海拔表
     */
    private void initHeightChart() {
        // disable the touch listener
        recordChartHeight.setTouchEnabled(false);
        // 禁止移动（拖拽）
        recordChartHeight.setDragEnabled(false);
        // 禁止缩放
        recordChartHeight.setScaleEnabled(false);
        // 配置Y轴
        YAxis leftYAxis = recordChartHeight.getAxisLeft();
        // Only the left axis carries altitude in this chart. Its maximum and minimum are picked
        // from the record in showHeightChart.
        leftYAxis.enableGridDashedLine(10f, 10f, 0f);
        leftYAxis.setDrawZeroLine(false);
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setLabelCount(6, true);
        leftYAxis.setDrawGridLines(true);
        // Grey matches the colour of the altitude line in showHeightChart.
        leftYAxis.setTextColor(getResources().getColor(R.color.grey));
        // 开启右侧 Y 轴
        YAxis rightYAxis = recordChartHeight.getAxisRight();
        // The right axis is enabled with white labels and no line or grid, but no data set is
        // bound to it.
        rightYAxis.setEnabled(true);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setTextColor(getResources().getColor(R.color.white));
        // 配置X轴
        recordChartHeight.getXAxis().setDrawAxisLine(false);
        recordChartHeight.getXAxis().setDrawGridLines(false);
        recordChartHeight.getXAxis().setDrawLabels(true);
        recordChartHeight.getDescription().setEnabled(false);
        recordChartHeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        recordChartHeight.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        // 不显示图例
        recordChartHeight.getLegend().setEnabled(false);
        // The chart stays blank until showHeightChart supplies data.
        recordChartHeight.setNoDataText("");
    }

    /**
     * 初始化心率区间柱状图
     *
     * @param xAxisList
     */
    private void initHeartSection(ArrayList<String> xAxisList) {
        // Touch is left on for the bar chart, unlike the line charts, so tapping a bar highlights
        // it, this listener runs, and the marker view set below is drawn over the selected bar.
        recordChartHeartSection.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // The shared RectF field is reused on every selection instead of allocating a new
                // rectangle per tap; getBarBounds writes the selected bar's pixel bounds into it.
                RectF bounds = mOnValueSelectedRectF;
                recordChartHeartSection.getBarBounds((BarEntry) e, bounds);
                // MPPointF instances come from a pool in the chart library; recycleInstance hands
                // the point back once it has been obtained.
                MPPointF position = recordChartHeartSection.getPosition(e, YAxis.AxisDependency.LEFT);
                MPPointF.recycleInstance(position);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Values above the bars are enabled here, but each data set later turns its values off.
        // Drag and scale are disabled so that the bar layout stays fixed.
        recordChartHeartSection.setDrawBarShadow(false);
        recordChartHeartSection.setDrawValueAboveBar(true);
        recordChartHeartSection.setDragEnabled(false);
        recordChartHeartSection.setScaleEnabled(false);
        recordChartHeartSection.getDescription().setEnabled(false);
        recordChartHeartSection.setDrawGridBackground(false);
        // 设置x轴
        XAxis xAxis = recordChartHeartSection.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Without the force flag this label count is a suggestion: the library may place fewer
        // labels depending on the number of bars and the spacing.
        xAxis.setLabelCount(5);
        xAxis.setTextColor(getResources().getColor(R.color.chartXAxisColor));
        // 设置y轴
        YAxis leftAxis = recordChartHeartSection.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15);
        // The zone axis starts at zero with five forced labels. Its maximum is supplied with the
        // data in showHeartSectionChart, so labels are evenly divided from 0 up to that value.
        leftAxis.setAxisMinimum(0);
        leftAxis.setLabelCount(5, true);
        leftAxis.setDrawAxisLine(true);
        // Dotted grid lines plus a thin zero line give the bars a baseline, while the right axis
        // is hidden because all bars depend on the left one.
        leftAxis.setDrawGridLines(true); // 是否绘制在图表里面的线 zero 0 % 这一类
        leftAxis.enableGridDashedLine(0f, 10f, 0f); // 设置虚线
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setZeroLineColor(getResources().getColor(R.color.black_dark));
        leftAxis.setZeroLineWidth(0.1f);
        leftAxis.setDrawZeroLine(true); // 绘制零线
        // 隐藏右侧Y轴
        YAxis rightAxis = recordChartHeartSection.getAxisRight();
        rightAxis.setEnabled(false);
        recordChartHeartSection.getLegend().setEnabled(false); // 不显示图例
        // Each bar's x value is cast to int and used as an index into xAxisList, so the BarEntry x
        // values must lie between 0 and xAxisList.size() - 1 for every label the axis asks for.
        xAxis.setValueFormatter((value, axis1) -> xAxisList.get((int) value));
        // The marker is tied to this chart so it can position itself relative to the chart's
        // bounds when a bar is highlighted.
        XYMarkerView markerView = new XYMarkerView(RideRecordActivity.this);
        markerView.setChartView(recordChartHeartSection);
        recordChartHeartSection.setMarker(markerView);
        // The bar chart also stays blank until showHeartSectionChart sets data.
        recordChartHeartSection.setNoDataText("");

    }

    /**
     * 显示用户信息
     *
     * @param user
     */
    @Override
    public void showUserInfo(User user) {
        // The nickname is shown as given, and the portrait loads through GlideUtil's
        // default-portrait helper into the round header image.
        tvUserName.setText(user.getNickname());
        GlideUtil.loadImageViewDefaultPortrait45(this, user.getPortrait(), imgUserPortrait);
        // The date text comes from DateUtils.getCurTimeString, the current time when this method
        // runs, not a timestamp taken from the Record.
        tvRecordDate.setText(DateUtils.getCurTimeString());
    }

    /**
     * 显示record 数据
     *
     * @param record 骑行信息
     */
    @Override
    public void showRecordInfo(Record record) {
        // The score and the rest of the summary values are shown as String.valueOf of the record's
        // numbers; only distance and average speed are rounded here.
        rideRecordScoreValue.setText(String.valueOf(record.getScore()));
        // Distance is treated as metres and shown in kilometres rounded to two decimals. For
        // example, 12340 m becomes 12.34.
        rideRecordDistanceValue.setText(String.valueOf(PublicUtils.doubleRound((double) record.getDistance() / 1000, 2)));
        // Duration is passed to PublicUtils.secondToString2 as a number of seconds, which matches
        // the seconds-based speed calculation below.
        rideRecordDurationValue.setText(PublicUtils.secondToString2(record.getDuration()));
        // Metres divided by seconds gives m/s, and multiplying by 3.6 converts that to km/h. For
        // example, 18000 m over 3600 s is 5 m/s, or 18 km/h, shown as 18.0 after rounding to two
        // decimals.
        double avgSpeed = (double) record.getDistance() / record.getDuration() * 3.6;
        rideRecordAvgSpeedValue.setText(String.valueOf(PublicUtils.doubleRound(avgSpeed, 2)));
        // Climb and calories are shown raw, with no unit conversion or rounding.
        rideRecordHeightValue.setText(String.valueOf(record.getSumHeight()));
        rideRecordCaloriesValue.setText(String.valueOf(record.getCalories()));
    }

    /**
     * 显示记录线路图
     *
     * @param record
     * @param numCount
     * @param startPhoto
     * @param mapLogoPath
     */
    @Override
    public void showRecordTrack(Record record, long numCount, String startPhoto, String mapLogoPath) {
        // 有轨迹数据时显示地图和时间
        if (numCount != 0) {
            // 加载地图
            GlideUtil.loadImageViewDefaultOption(this, mapLogoPath, imgRecordTrackMap);
            // The start and end times go through TimeUtil.milliseconds2String and are joined with
            // "~" as a start~end range. The time view is only written when track points exist.
            String startTimeStr = TimeUtil.milliseconds2String(record.getStartTime());
            String endTimeStr = TimeUtil.milliseconds2String(record.getEndTime());
            String rideTime = startTimeStr + "~" + endTimeStr;
            tvRecordTime.setText(rideTime);
        } else {
            // With no track points the map image is set to GONE, which removes it from the layout
            // entirely instead of leaving an empty frame.
            imgRecordTrackMap.setVisibility(View.GONE);
        }
        // 当存在图片情况下,添加右侧相机按钮
        if (!StringUtil.isEmpty(startPhoto)) {
            // The camera button is added to the right of the top bar only when startPhoto is
            // non-empty according to StringUtil.isEmpty. A click hands this activity to the
            // presenter's addImageToRecord.
            topBar.addRightImageButton(R.drawable.icon_vector_ride_record_camera, R.id.top_bar_right_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.addImageToRecord(RideRecordActivity.this);
                        }
                    });
        }
    }

    /**
     * 设置 心率是否显示
     *
     * @param gone
     */
    @Override
    public void showHeartSpeedLayoutVisibility(int gone) {
        // The argument is a View visibility constant such as View.VISIBLE or View.GONE, and it is
        // applied to both heart-related containers, so the heart/speed chart and the heart-zone
        // bars always share one visibility.
        llRecordChartHeart.setVisibility(gone);
        llRecordChartHeartSection.setVisibility(gone);
    }

    /**
     * 设置 踏频是否显示
     *
     * @param gone
     */
    @Override
    public void showCadenceLayoutVisibility(int gone) {
        // Only the cadence chart container is affected; the altitude and speed containers are left
        // as they are.
        llRecordChartHeartCadence.setVisibility(gone);
    }

    /**
     * 绘制心率速度图
     *
     * @param heartDataList
     * @param speedDataList
     * @param distanceDataChartLists
     * @param record
     */
    @Override
    public void showHeartRateChart(ArrayList<Double> heartDataList, ArrayList<Double> speedDataList,
                                   ArrayList<Double> distanceDataChartLists, Record record) {
        ArrayList<Entry> heartRateList = new ArrayList<>();
        ArrayList<Entry> speedList = new ArrayList<>();
        // Integer division truncates: a stored maximum of 45600 gives 45, which selects the 0–50
        // bucket below.
        int maxSpeed = record.getMaxSpeed() / 1000;
        int aveHeartRate = record.getAvgHeartRate();
        // A dashed limit line with an empty label marks the average heart rate across the
        // heart-rate axis, in the same darkYellow as the heart line.
        LimitLine ll = new LimitLine(aveHeartRate, "");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineColor(AppApplication.getContext().getResources().getColor(R.color.darkYellow));
        ll.setTextSize(8f);
        // 取得心率数据的最大值
        YAxis leftAxis = recordChartHeartRateSpeed.getAxisLeft();
        YAxis rightAxis = recordChartHeartRateSpeed.getAxisRight();
        int maxHeartRateValue = record.getMaxHeartRate();
        // The heart-rate axis grows from 200 to 300 once the recorded maximum reaches 200. For
        // example, 185 keeps 0–200, while 210 gives 0–300.
        if (maxHeartRateValue >= 200) {
            leftAxis.setAxisMaximum(300f);
        } else {
            leftAxis.setAxisMaximum(200f);
        }
        leftAxis.setAxisMinimum(0f);
        leftAxis.addLimitLine(ll);
        // 取得速度数据的最大值
        if (maxSpeed <= 50) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(50f);
        } else if (maxSpeed <= 100) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(100f);
        } else if (maxSpeed <= 150) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(150f);
        } else if (maxSpeed <= 200) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(200f);
        } else if (maxSpeed <= 250) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(250f);
        } else if (maxSpeed <= 300) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(300f);
        } else if (maxSpeed <= 350) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(350f);
        } else if (maxSpeed <= 400) {
            rightAxis.setAxisMinimum(0f);
            rightAxis.setAxisMaximum(400f);
        }
        // The sample position becomes the x value, so heart sample i and speed sample i share an x
        // position, and the distance formatter reads distanceDataChartLists at that same index.
        for (int i = 0; i < heartDataList.size(); i++) {
            heartRateList.add(new Entry(i, heartDataList.get(i).floatValue()));
        }
        for (int i = 0; i < speedDataList.size(); i++) {
            speedList.add(new Entry(i, speedDataList.get(i).floatValue()));
        }
        // On a later call the existing data sets are refilled in place. Index 1 is the heart set
        // and index 0 the speed set, matching the order they are added below; changing one order
        // without the other would swap the curves.
        if (recordChartHeartRateSpeed.getData() != null && recordChartHeartRateSpeed.getData().getDataSetCount() > 0) {
            LineDataSet heartRateSet = (LineDataSet) recordChartHeartRateSpeed.getData().getDataSetByIndex(1);
            LineDataSet speedSet = (LineDataSet) recordChartHeartRateSpeed.getData().getDataSetByIndex(0);
            heartRateSet.setValues(heartRateList);
            speedSet.setValues(speedList);
            // Both the data object and the chart are notified, so the min/max values are
            // recomputed from the new entries before the next redraw.
            recordChartHeartRateSpeed.getData().notifyDataChanged();
            recordChartHeartRateSpeed.notifyDataSetChanged();
        } else {
            // Speed is drawn against the right axis as a smoothed cubic line with a gradient fill
            // and no point circles or value labels.
            LineDataSet setSpeed = new LineDataSet(speedList, getString(R.string.record_data_analyse_item_speed));
            setSpeed.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setSpeed.setColor(getResources().getColor(R.color.lightSpeed));
            setSpeed.setLineWidth(1f);
            setSpeed.setFormLineWidth(1f);
            setSpeed.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            setSpeed.setFormSize(15.f);
            setSpeed.setDrawValues(false);
            setSpeed.setDrawFilled(true);
            setSpeed.setDrawCircles(false);
            setSpeed.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            // On API 18 and above the fill uses the gradient drawable; on older versions it falls
            // back to a solid fill colour.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_speed);
                setSpeed.setFillDrawable(drawable);
            } else {
                setSpeed.setFillColor(getResources().getColor(R.color.lightSpeed));
            }
            // The heart line uses the left axis, so its height follows the 200 or 300 maximum
            // chosen above, and the average limit line sits on that same scale.
            LineDataSet setHeart = new LineDataSet(heartRateList, getString(R.string.record_data_analyse_item_heart));
            setHeart.setAxisDependency(YAxis.AxisDependency.LEFT);
            setHeart.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setHeart.setColor(getResources().getColor(R.color.darkYellow));
            setHeart.setDrawFilled(true);
            setHeart.setLineWidth(1f);
            setHeart.setDrawValues(false);
            setHeart.setDrawFilled(true);
            setHeart.setDrawCircles(false);
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_red);
                setHeart.setFillDrawable(drawable);
            } else {
                setHeart.setFillColor(getResources().getColor(R.color.darkYellow));
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(setSpeed);
            dataSets.add(setHeart);
            LineData data = new LineData(dataSets);
            recordChartHeartRateSpeed.setData(data);
            // With fewer than seven samples one label is forced per sample. For example, 4 samples
            // give labels at x = 0, 1, 2 and 3; longer rides get six evenly spaced labels.
            if (heartDataList.size() < 7) {
                recordChartHeartRateSpeed.getXAxis().setLabelCount(heartDataList.size(), true);
            } else {
                recordChartHeartRateSpeed.getXAxis().setLabelCount(6, true);
            }
            // The formatter turns the float x position into a list index and labels it with the
            // distance covered at that sample. Indices outside the distance list get an empty
            // label instead of failing.
            recordChartHeartRateSpeed.getXAxis().setValueFormatter((value, axis12) -> {
                int realValue = (int) value;
                if (realValue >= 0 && realValue <= distanceDataChartLists.size() - 1) {
                    // Rides up to 1000 metres are labelled in whole metres with an "m" suffix;
                    // longer rides are labelled in kilometres to one decimal. For example, 2300 m
                    // on a 5000 m ride is shown as 2.3 with "km".
                    if (record.getDistance() < 1001) {
                        return PublicUtils.doubleRound(distanceDataChartLists.get(realValue), 0) + "m";
                    } else {
                        return PublicUtils.doubleRound(distanceDataChartLists.get(realValue) / 1000, 1) + "km";
                    }
                }
                return "";
            });
            recordChartHeartRateSpeed.notifyDataSetChanged();
        }
        // The Y animation runs for 1000 ms after the data has been set or refreshed, on both
        // paths.
        recordChartHeartRateSpeed.animateY(1000);
    }

    /**
     * 绘制海拔图
     *
     * @param heightDataChartLists
     * @param distanceDataChartLists
     * @param record
     */
    @Override
    public void showHeightChart(ArrayList<Double> heightDataChartLists, final ArrayList<Double> distanceDataChartLists,
                                Record record) {
        ArrayList<Entry> heightList = new ArrayList<>();
        int maxHeight = record.getMaxHeight();
        int minHeight = record.getMinHeight();
        YAxis heightAxis = recordChartHeight.getAxisLeft();
        // The altitude maximum is rounded up to a bucket. For example, 750 gives 1000, 2100 gives
        // 2500, and any maximum at or below zero makes the top of the axis 0.
        if (maxHeight <= 0) {
            heightAxis.setAxisMaximum(0f);
        } else if (maxHeight < 100) {
            heightAxis.setAxisMaximum(100f);
        } else if (100 < maxHeight && maxHeight <= 500) {
            heightAxis.setAxisMaximum(500f);
        } else if (500 < maxHeight && maxHeight <= 1000) {
            heightAxis.setAxisMaximum(1000f);
        } else if (1000 < maxHeight && maxHeight <= 1500) {
            heightAxis.setAxisMaximum(1500f);
        } else if (1500 < maxHeight && maxHeight <= 2000) {
            heightAxis.setAxisMaximum(2000f);
        } else if (2000 < maxHeight && maxHeight <= 2500) {
            heightAxis.setAxisMaximum(2500f);
        } else if (2500 < maxHeight && maxHeight <= 3000) {
            heightAxis.setAxisMaximum(3000f);
        } else if (3500 < maxHeight && maxHeight <= 4000) {
            heightAxis.setAxisMaximum(4000f);
        } else if (4000 < maxHeight && maxHeight <= 4500) {
            heightAxis.setAxisMaximum(4500f);
        } else if (4500 < maxHeight && maxHeight <= 5000) {
            heightAxis.setAxisMaximum(5000f);
        } else if (5000 < maxHeight && maxHeight <= 5500) {
            heightAxis.setAxisMaximum(5500f);
        } else if (5500 < maxHeight && maxHeight <= 6000) {
            heightAxis.setAxisMaximum(6000f);
        } else if (6000 < maxHeight && maxHeight <= 6500) {
            heightAxis.setAxisMaximum(6500f);
        } else if (6500 < maxHeight && maxHeight <= 7000) {
            heightAxis.setAxisMaximum(7000f);
        }
        // The minimum is 0 for rides that never go below sea level; otherwise it steps down
        // through -100, -500, -1000 and -1500 to -2000. For example, -250 gives -500.
        if (minHeight >= 0) {
            heightAxis.setAxisMinimum(0f);
        } else if (-100 < minHeight) {
            heightAxis.setAxisMinimum(-100f);
        } else if (-500 < minHeight) {
            heightAxis.setAxisMinimum(-500f);
        } else if (-1000 < minHeight) {
            heightAxis.setAxisMinimum(-1000f);
        } else if (-1500 < minHeight) {
            heightAxis.setAxisMinimum(-1500f);
        } else {
            heightAxis.setAxisMinimum(-2000f);
        }
        // Altitude samples use their list position as x, the same indexing the distance formatter
        // relies on.
        for (int i = 0; i < heightDataChartLists.size(); i++) {
            heightList.add(new Entry(i, heightDataChartLists.get(i).floatValue()));
        }
        // This chart has a single data set at index 0, so a later call only replaces its values.
        if (recordChartHeight.getData() != null && recordChartHeight.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) recordChartHeight.getData().getDataSetByIndex(0);
            set1.setValues(heightList);
            recordChartHeight.getData().notifyDataChanged();
            recordChartHeight.notifyDataSetChanged();
        } else {
            LineDataSet setHeight = new LineDataSet(heightList, getString(R.string.record_data_analyse_item_height));
            setHeight.setAxisDependency(YAxis.AxisDependency.LEFT);
            setHeight.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setHeight.setColor(getResources().getColor(R.color.grey));
            setHeight.setDrawFilled(true);
            setHeight.setLineWidth(1f);
            setHeight.setDrawValues(false);
            setHeight.setDrawFilled(true);
            setHeight.setDrawCircles(false);
            // HeightFillFormatter decides where the filled area under the altitude line ends,
            // which matters when the axis minimum is not zero.
            setHeight.setFillFormatter(new HeightFillFormatter());
            // The gradient fill needs API 18 or higher; below that a solid lightHeight fill is
            // used.
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_height2);
                setHeight.setFillDrawable(drawable);
            } else {
                setHeight.setFillColor(getResources().getColor(R.color.lightHeight));
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(setHeight);
            LineData data = new LineData(dataSets);
            recordChartHeight.setData(data);
            // The same label-count rule applies as in the heart chart: one label per sample below
            // seven samples, otherwise six.
            if (heightDataChartLists.size() < 7) {
                recordChartHeight.getXAxis().setLabelCount(heightDataChartLists.size(), true);
            } else {
                recordChartHeight.getXAxis().setLabelCount(6, true);
            }
            // The formatter is the same distance labelling as the heart chart: metres up to 1000 m
            // total distance, kilometres with one decimal above that, and empty text outside the
            // list.
            recordChartHeight.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int realValue = (int) value;
                    if (realValue >= 0 && realValue <= distanceDataChartLists.size() - 1) {
                        if (record.getDistance() < 1001) {
                            return PublicUtils.doubleRound(distanceDataChartLists.get(realValue), 0) + "m";
                        } else {
                            return PublicUtils.doubleRound(distanceDataChartLists.get(realValue) / 1000, 1) + "km";
                        }
                    }
                    return "";
                }
            });
            recordChartHeight.notifyDataSetChanged();
        }
        // The chart animates vertically over 1000 ms.
        recordChartHeight.animateY(1000);
    }

    /**
     * 绘制高度速度图
     *
     * @param heightDataChartLists
     * @param speedDataList
     * @param distanceDataChartLists
     * @param record
     */
    @Override
    public void showSpeedHeightChart(ArrayList<Double> heightDataChartLists, ArrayList<Double> speedDataList,
                                     final ArrayList<Double> distanceDataChartLists, Record record) {
        ArrayList<Entry> heightList = new ArrayList<>();
        ArrayList<Entry> speedList = new ArrayList<>();
        // Both the maximum and the average speed are divided by 1000 with integer truncation
        // before they are used as axis values.
        int maxSpeed = record.getMaxSpeed() / 1000;
        int aveSpeed = record.getAvgSpeed() / 1000;
        // The average-speed limit line goes on the left axis, which is the speed axis in this
        // chart.
        LimitLine ll = new LimitLine(aveSpeed, "");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineColor(getResources().getColor(R.color.darkSkyBlue));
        ll.setTextSize(8f);
        // 取得海拔数据的最大值和最小值
        int maxHeight = record.getMaxHeight();
        int minHeight = record.getMinHeight();
        // 取得速度数据的最大值
        YAxis speedAxis = recordChartSpeedHeight.getAxisLeft();
        YAxis heightAxis = recordChartSpeedHeight.getAxisRight();
        speedAxis.addLimitLine(ll);
        // The speed axis uses the same 50-step buckets as the heart/speed chart, for example a
        // truncated maximum of 120 gives 0–150.
        if (maxSpeed <= 50) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(50f);
        } else if (maxSpeed <= 100) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(100f);
        } else if (maxSpeed <= 150) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(150f);
        } else if (maxSpeed <= 200) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(200f);
        } else if (maxSpeed <= 250) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(250f);
        } else if (maxSpeed <= 300) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(300f);
        } else if (maxSpeed <= 350) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(350f);
        } else if (maxSpeed <= 400) {
            speedAxis.setAxisMinimum(0f);
            speedAxis.setAxisMaximum(400f);
        }
        if (maxHeight <= 0) {
            heightAxis.setAxisMaximum(0f);
        } else if (maxHeight < 100) {
            heightAxis.setAxisMaximum(100f);
        } else if (100 < maxHeight && maxHeight <= 500) {
            heightAxis.setAxisMaximum(500f);
        } else if (500 < maxHeight && maxHeight <= 1000) {
            heightAxis.setAxisMaximum(1000f);
        } else if (1000 < maxHeight && maxHeight <= 1500) {
            heightAxis.setAxisMaximum(1500f);
        } else if (1500 < maxHeight && maxHeight <= 2000) {
            heightAxis.setAxisMaximum(2000f);
        } else if (2000 < maxHeight && maxHeight <= 2500) {
            heightAxis.setAxisMaximum(2500f);
        } else if (2500 < maxHeight && maxHeight <= 3000) {
            heightAxis.setAxisMaximum(3000f);
        } else if (3500 < maxHeight && maxHeight <= 4000) {
            heightAxis.setAxisMaximum(4000f);
        } else if (4000 < maxHeight && maxHeight <= 4500) {
            heightAxis.setAxisMaximum(4500f);
        } else if (4500 < maxHeight && maxHeight <= 5000) {
            heightAxis.setAxisMaximum(5000f);
        } else if (5000 < maxHeight && maxHeight <= 5500) {
            heightAxis.setAxisMaximum(5500f);
        } else if (5500 < maxHeight && maxHeight <= 6000) {
            heightAxis.setAxisMaximum(6000f);
        } else if (6000 < maxHeight && maxHeight <= 6500) {
            heightAxis.setAxisMaximum(6500f);
        } else if (6500 < maxHeight && maxHeight <= 7000) {
            heightAxis.setAxisMaximum(7000f);
        }
        if (minHeight >= 0) {
            heightAxis.setAxisMinimum(0f);
        } else if (-100 < minHeight) {
            heightAxis.setAxisMinimum(-100f);
        } else if (-500 < minHeight) {
            heightAxis.setAxisMinimum(-500f);
        } else if (-1000 < minHeight) {
            heightAxis.setAxisMinimum(-1000f);
        } else if (-1500 < minHeight) {
            heightAxis.setAxisMinimum(-1500f);
        } else {
            heightAxis.setAxisMinimum(-2000f);
        }
        for (int i = 0; i < heightDataChartLists.size(); i++) {
            heightList.add(new Entry(i, heightDataChartLists.get(i).floatValue()));
        }
        for (int i = 0; i < speedDataList.size(); i++) {
            speedList.add(new Entry(i, speedDataList.get(i).floatValue()));
        }
        // Index 0 is the height set and index 1 the speed set, matching the order of dataSets.add
        // below; the update path depends on that order.
        if (recordChartSpeedHeight.getData() != null && recordChartSpeedHeight.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) recordChartSpeedHeight.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) recordChartSpeedHeight.getData().getDataSetByIndex(1);
            set1.setValues(heightList);
            set2.setValues(speedList);
            recordChartSpeedHeight.getData().notifyDataChanged();
            recordChartSpeedHeight.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet setSpeed = new LineDataSet(speedList, getString(R.string.record_data_analyse_item_speed));
            // Speed is bound to the left axis, the reverse of the heart/speed chart, so it lines
            // up with the dashed grid and the limit line.
            setSpeed.setAxisDependency(YAxis.AxisDependency.LEFT);
            setSpeed.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            setSpeed.setColor(getResources().getColor(R.color.darkSkyBlue));
            setSpeed.setDrawFilled(true);
            setSpeed.setLineWidth(1f);
            setSpeed.setDrawValues(false);
            setSpeed.setDrawFilled(true);
            setSpeed.setDrawCircles(false);
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_blue);
                setSpeed.setFillDrawable(drawable);
            } else {
                setSpeed.setFillColor(getResources().getColor(R.color.darkSkyBlue));
            }
            // create a dataset and give it a type
            LineDataSet setHeight = new LineDataSet(heightList, getString(R.string.record_data_analyse_item_height));
            // Altitude is drawn against the right axis, whose range comes from the altitude
            // buckets above.
            setHeight.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setHeight.setColor(getResources().getColor(R.color.lightHeight));
            setHeight.setLineWidth(1f);
            setHeight.setFormLineWidth(1f);
            setHeight.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            setHeight.setFormSize(15.f);
            setHeight.setDrawValues(false);
            setHeight.setDrawFilled(true);
            setHeight.setDrawCircles(false);
            // The same HeightFillFormatter as the altitude chart sets the fill boundary under the
            // altitude curve.
            setHeight.setFillFormatter(new HeightFillFormatter());
            setHeight.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_height);
                setHeight.setFillDrawable(drawable);
            } else {
                setHeight.setFillColor(getResources().getColor(R.color.lightHeight));
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            // Height is added first and speed second, which fixes the indices used by the refresh
            // path above.
            dataSets.add(setHeight);
            dataSets.add(setSpeed);
            LineData data = new LineData(dataSets);
            recordChartSpeedHeight.setData(data);
            // Label count follows the altitude list size: one per sample below seven, otherwise
            // six.
            if (heightDataChartLists.size() < 7) {
                recordChartSpeedHeight.getXAxis().setLabelCount(heightDataChartLists.size(), true);
            } else {
                recordChartSpeedHeight.getXAxis().setLabelCount(6, true);
            }
            recordChartSpeedHeight.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int realValue = (int) value;
                    if (realValue >= 0 && realValue <= distanceDataChartLists.size() - 1) {
                        if (record.getDistance() < 1001) {
                            return PublicUtils.doubleRound(distanceDataChartLists.get(realValue), 0) + "m";
                        } else {
                            return PublicUtils.doubleRound(distanceDataChartLists.get(realValue) / 1000, 1) + "km";
                        }
                    }
                    return "";
                }
            });
            recordChartSpeedHeight.notifyDataSetChanged();
        }
        // The chart animates vertically over 1000 ms.
        recordChartSpeedHeight.animateY(1000);
    }

    /**
     * 绘制踏频图
     *
     * @param cadenceDataList
     * @param distanceDataChartLists
     * @param record
     */
    @Override
    public void showCadenceChart(ArrayList<Double> cadenceDataList, final ArrayList<Double> distanceDataChartLists,
                                 Record record) {
        // 填充数据
        ArrayList<Entry> values = new ArrayList<>();
        // The maximum cadence selects the axis range, and the average becomes a dashed light-green
        // limit line on the left axis.
        int maxCadence = record.getMaxCadence();
        int aveCadence = record.getAvgCadence();
        LimitLine ll = new LimitLine(aveCadence, "");
        ll.setLineWidth(2f);
        ll.enableDashedLine(10f, 10f, 0f);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll.setLineColor(getResources().getColor(R.color.color_theme_light_green));
        ll.setTextSize(8f);
        recordChartCadence.getAxisLeft().addLimitLine(ll);
        // For example, a maximum of 120 gives 0–150, 180 gives 0–200, and 230 gives 0–250.
        if (maxCadence <= 150) {
            recordChartCadence.getAxisLeft().setAxisMinimum(0f);
            recordChartCadence.getAxisLeft().setAxisMaximum(150f);
        } else if (maxCadence < 200) {
            recordChartCadence.getAxisLeft().setAxisMinimum(0f);
            recordChartCadence.getAxisLeft().setAxisMaximum(200f);
        } else if (200 < maxCadence && maxCadence < 250) {
            recordChartCadence.getAxisLeft().setAxisMinimum(0f);
            recordChartCadence.getAxisLeft().setAxisMaximum(250f);
        }
        // Cadence samples use their list position as x, the same as the other charts, so distance
        // labels line up by index.
        for (int i = 0; i < cadenceDataList.size(); i++) {
            values.add(new Entry(i, cadenceDataList.get(i).floatValue()));
        }
        // The refresh path replaces the values of the single set at index 0 and notifies both the
        // data and the chart.
        if (recordChartCadence.getData() != null && recordChartCadence.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) recordChartCadence.getData().getDataSetByIndex(0);
            set1.setValues(values);
            recordChartCadence.getData().notifyDataChanged();
            recordChartCadence.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type

            LineDataSet set1 = new LineDataSet(values, getString(R.string.device_cadence_cadence));
            // The cadence line is bound to the left axis so that it matches the light-green labels
            // and the limit line.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(getResources().getColor(R.color.color_theme_light_green));
            set1.setLineWidth(1f);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            set1.setFormSize(15.f);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);
            if (Utils.getSDKInt() >= 18) {
                // fill drawable only supported on api level 18 and above
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.fade_cadance);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(getResources().getColor(R.color.color_theme_light_green));
            }
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets
            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            recordChartCadence.setData(data);
            // One label per sample below seven samples, otherwise six evenly spaced labels.
            if (cadenceDataList.size() < 7) {
                recordChartCadence.getXAxis().setLabelCount(cadenceDataList.size(), true);
            } else {
                recordChartCadence.getXAxis().setLabelCount(6, true);
            }
            // The formatter uses the same distance labelling, with the metre/kilometre switch at
            // 1001 m total distance.
            recordChartCadence.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int realValue = (int) value;
                    if (realValue >= 0 && realValue <= distanceDataChartLists.size() - 1) {
                        if (record.getDistance() < 1001) {
                            return PublicUtils.doubleRound(distanceDataChartLists.get(realValue), 0) + "m";
                        } else {
                            return PublicUtils.doubleRound(distanceDataChartLists.get(realValue) / 1000, 1) + "km";
                        }
                    }
                    return "";
                }
            });
            recordChartCadence.notifyDataSetChanged();
        }
        // Unlike the other charts this one animates along X, so the line is drawn from left to
        // right over 1000 ms.
        recordChartCadence.animateX(1000);
    }

    /**
     * 显示国家标准或者其他标准的心率部分
     *
     * @param heartStandard
     */
    @Override
    public void showHeartTypeViewText(String heartStandard) {
        // The text naming the heart-rate zone standard is shown as given, with no formatting
        // applied.
        recordHeartType.setText(heartStandard);
    }

    /**
     * 预显示心率区间图
     *
     * @param yVals1
     * @param axisMaximum
     * @param colors
     */
    @Override
    public void showHeartSectionChart(ArrayList<BarEntry> yVals1, int axisMaximum, int[] colors) {
        // When data already exists only the entries and the axis maximum are updated; the colours
        // set on creation stay on the existing data set.
        if (recordChartHeartSection.getData() != null && recordChartHeartSection.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) recordChartHeartSection.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            set1.setDrawValues(false);
            // The axis maximum is applied again on every call because the zone totals, and so the
            // needed height of the bars, change with the data.
            recordChartHeartSection.getAxisLeft().setAxisMaximum(axisMaximum);
            recordChartHeartSection.getData().notifyDataChanged();
            recordChartHeartSection.notifyDataSetChanged();
        } else {
            // 创建数据集
            BarDataSet set1 = new BarDataSet(yVals1, getString(R.string.record_chart_basic_heart_section)); // 数据集名字
            // setColors assigns colours by entry position, so bar i gets colors[i %
            // colors.length]; passing as many colours as zones gives each zone its own colour.
            set1.setColors(colors);
            set1.setDrawValues(false);
            // 组合
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            // 把数据添加进组合
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            // The maximum is set before setData, so the first layout of the bars already uses the
            // requested scale.
            recordChartHeartSection.getAxisLeft().setAxisMaximum(axisMaximum);
            recordChartHeartSection.setData(data);
            recordChartHeartSection.notifyDataSetChanged();
        }
        // The bars grow vertically over 1000 ms after either path.
        recordChartHeartSection.animateY(1000);
    }

    @Override
    public void setViewHide() {
        // All five chart containers are hidden; the header, the summary figures and the map image
        // keep whatever visibility they already have.
        llRecordChartHeart.setVisibility(View.GONE);
        llRecordChartSpeed.setVisibility(View.GONE);
        llRecordChartHeight.setVisibility(View.GONE);
        llRecordChartHeartCadence.setVisibility(View.GONE);
        llRecordChartHeartSection.setVisibility(View.GONE);
    }

    /**
     * 监听android的退出键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first BACK event is handled, because a key held down reports a repeat count
        // above zero; the first press goes through exitActivity and is marked as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
            exitActivity();
            return true;
        }
        // All other keys are passed to the superclass, and this method returns false for them.
        super.onKeyDown(keyCode, event);
        return false;

    }

    /**
     * 退出
     */
    @Override
    public void exitActivity() {
        // The static HomeFragment.isAnimationStart flag is cleared before leaving, so HomeFragment
        // reads false the next time it checks the flag.
        HomeFragment.isAnimationStart = false;
        Intent intent = new Intent();
        // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainActivity in the
        // task, so the user returns to it instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The "from" extra is set to "RideActivity" for MainActivity to read when it starts.
        intent.putExtra("from", "RideActivity");
        startActivity(MainActivity.class, intent);
        // This activity finishes only after the navigation intent has been sent.
        finish();
    }

    @Override
    public void finishRideRecordActivity() {
        // Closes only this screen, without the flag reset and MainActivity launch that
        // exitActivity performs.
        finish();
    }

    /**
     * 获取字符串
     *
     * @param paramInt
     * @return
     */
    @Override
    public String getResString(int paramInt) {
        // Lets code that only holds the view interface resolve string resources through this
        // activity's context.
        return getString(paramInt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the superclass first, then to the presenter unchanged, with the request
        // code, result code and data intent all passed through.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

}

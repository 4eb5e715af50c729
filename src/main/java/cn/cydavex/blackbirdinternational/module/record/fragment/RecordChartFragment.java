/*
 * Turns one recorded activity into a column of charts: line charts of heart rate with speed, speed
 * with elevation, cadence, elevation and power against distance, plus bar charts of how the
 * samples fall into heart-rate and power zones. A Record and a User arrive as sticky EventBus
 * events, and onRecordResult splits the record's track string into points and hands them to one of
 * three parsers, chosen by how many fields the first point has. Each parser refills the shared
 * per-series lists, thins long tracks with a sliding window, writes maximum, minimum and average
 * values back into the record, and then calls showChartViews, which shows or hides each chart
 * container and draws it. Axis styling is done once in initChartView, while ranges, limit lines
 * and data are set on every draw, so a later record reuses the same chart objects.
 */
package cn.cydavex.blackbirdinternational.module.record.fragment;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.RecordChartContract;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.helper.HeightFillFormatter;
import cn.cydavex.blackbirdinternational.module.record.helper.LinearRegression;
import cn.cydavex.blackbirdinternational.module.record.helper.PowerXYMarkerView;
import cn.cydavex.blackbirdinternational.module.record.helper.XYMarkerView;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.record.RecordChartPresenter;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.fragment.BaseMvpCompatFragment;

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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.LitePal;

/**
 * Record Analyze Fragment
 *
 */
public class RecordChartFragment extends BaseMvpCompatFragment<RecordChartContract.AbstractRecordChartPresenter> implements RecordChartContract.IRecordChartView {

    private static final String TAG = "RecordChartFragment";

    /**
     * Butter Knife binds each chart and its LinearLayout container from the layout returned by
     * getLayoutId. Visibility is switched on the containers and never on the charts themselves, so
     * a hidden chart keeps its data and styling and the next draw can show it again.
     */
    @BindView(R.id.chart_record_chart_heart_speed)
    LineChart chartRecordChartHeartSpeed;
    @BindView(R.id.chart_record_chart_speed_height)
    LineChart chartRecordChartSpeedHeight;
    @BindView(R.id.chart_record_chart_cadence)
    LineChart chartRecordChartCadence;
    @BindView(R.id.chart_record_chart_height)
    LineChart chartRecordChartHeight;
    @BindView(R.id.ll_record_chart_heart_speed)
    LinearLayout llRecordChartHeartSpeed;
    @BindView(R.id.ll_record_chart_speed_height)
    LinearLayout llRecordChartSpeedHeight;
    @BindView(R.id.ll_record_chart_cadence)
    LinearLayout llRecordChartCadence;
    @BindView(R.id.ll_record_chart_height)
    LinearLayout llRecordChartHeight;
    @BindView(R.id.chart_record_chart_power)
    LineChart chartRecordChartPower;
    @BindView(R.id.ll_record_chart_power)
    LinearLayout llRecordChartPower;
    @BindView(R.id.chart_record_chart_heart_section)
    BarChart chartRecordChartHeartSection;
    @BindView(R.id.ll_record_chart_heart_section)
    LinearLayout llRecordChartHeartSection;
    @BindView(R.id.chart_record_chart_power_section)
    BarChart chartRecordChartPowerSection;
    @BindView(R.id.ll_record_chart_power_section)
    LinearLayout llRecordChartPowerSection;
    /**
     * The two text views show which zone scheme and base value were used, and the two button views
     * are shown or hidden depending on whether the record belongs to the local user;
     * showHeartSectionChart, calculatePowerSection and showPowerSectionChart set them.
     */
    @BindView(R.id.tv_record_chart_heart_section_type)
    TextView tvRecordChartHeartSectionType;
    @BindView(R.id.btn_record_chart_heart_section)
    TextView btnRecordChartHeartSection;
    @BindView(R.id.tv_record_chart_power_section_type)
    TextView tvRecordChartPowerSectionType;
    @BindView(R.id.btn_record_chart_power_section)
    TextView btnRecordChartPowerSection;
    /**
     * The record from the latest onRecordResult whose track was not empty. The parsers write
     * computed heights, heart rate, cadence and power statistics into this same object, and every
     * show method reads its axis ranges, limit lines and total distance from it, so a parser has
     * to finish before any chart is drawn.
     */
    private Record record;
    /**
     * Each flag becomes true once any point carries a positive value of its kind. showChartViews
     * uses them to pick which containers to show, and the parsers use them to decide whether a
     * computed maximum, minimum and average are written to the record. showChartDataWithLatest and
     * loadChartDataWithNewTrack reset all three to false before scanning.
     */
    private boolean isNeedShowHeartRate = false;
    private boolean isNeedShowCadence = false;
    private boolean isNeedShowPower = false;
    /**
     * Filled by calculateHeartSection with one label per zone holding that zone's share of the
     * duration and its percentage; it stays empty when no sample falls in any zone, and
     * showHeartSectionChart then hides the bar chart. Being public and static, its contents are
     * shared by every instance of this fragment.
     */
    public static ArrayList<String> sectionShowList = new ArrayList<>();//心率区间显示文字
    /**
     * The power counterpart, filled by calculatePowerSection with six labels and checked for
     * emptiness the same way by showPowerSectionChart.
     */
    public static ArrayList<String> sectionShowPowerList = new ArrayList<>();//功率显示文字

    /**
     * Defaults used until onUserResult supplies a user. For another user's record, age sets the
     * zone bounds in calculateHeartSection through 220 minus age, so the default 25 gives a top
     * bound of 195; gender picks the default power threshold in calculatePowerSection, with "0"
     * giving 200 and any other value 120.
     */
    private int age = 25;
    private String gender = "0";
    /**
     * One colour per heart-rate zone bar, five in all to match the five counts
     * calculateHeartSection puts in heartSectionTimeList; bar i takes colour i.
     */
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(249, 215, 214),
            Color.rgb(243, 174, 173),
            Color.rgb(237, 134, 132),
            Color.rgb(234, 94, 92),
            Color.rgb(231, 55, 53),
    };
    /**
     * Six colours for the six power zone bars built from powerSectionTimeList, again taken in bar
     * order.
     */
    public static final int[] MATERIAL_COLORS2 = {
            Color.rgb(253, 243, 193),
            Color.rgb(252, 236, 157),
            Color.rgb(251, 230, 121),
            Color.rgb(249, 222, 85),
            Color.rgb(248, 216, 51),
            Color.rgb(247, 208, 25),
    };
    /**
     * Set true by onUserResult when the delivered user has the same account id as the first user
     * stored locally. It selects the stored zone settings in showHeartSectionChart and
     * calculateHeartSection and decides whether the zone buttons are shown. Nothing in this class
     * sets it back to false, so it stays true for the life of the fragment once set.
     */
    private boolean isSelf = false;
    /**
     * One rectangle reused by both bar chart listeners when asking for bar bounds, so a tap on a
     * bar does not allocate a new one.
     */
    protected RectF mOnValueSelectedRectF = new RectF();


    /**
     * Takes no arguments; the record and user reach the fragment through sticky events after
     * registration rather than through a bundle.
     */
    public static RecordChartFragment newInstance() {
        RecordChartFragment fragment = new RecordChartFragment();
        return fragment;
    }

    /**
     * Returns the presenter obtained from RecordChartPresenter.getInstance() instead of
     * constructing a new one.
     */
    @Override
    public BasePresenter initPresenter() {
        return RecordChartPresenter.getInstance();
    }

    @Override
    public void initParam() {
        super.initParam();
        // With sticky subscriptions, EventBus delivers the most recent already-posted event of
        // each subscribed type as soon as the fragment registers, so onRecordResult and
        // onUserResult can run during this call; onDestroy removes the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.record_fragment_chart;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Only styling happens here; nothing is plotted until a Record event with a non-empty
        // track is handled.
        initChartView();
    }

    private void initChartView() {
        // All seven charts get the same height: the screen height minus 105 dp, divided by four.
        // For example, a 1920-pixel-high screen at three pixels per dp loses 315 pixels, leaving
        // 1605, so each chart is 401 pixels high after integer division. The layout params are
        // changed and then set back so the views lay out at the new height.
        int freq = (QMUIDisplayHelper.getScreenHeight(mContext) - QMUIDisplayHelper.dp2px(mContext, 105)) / 4;
        ViewGroup.LayoutParams lp1 = chartRecordChartHeartSpeed.getLayoutParams();
        ViewGroup.LayoutParams lp2 = chartRecordChartSpeedHeight.getLayoutParams();
        ViewGroup.LayoutParams lp3 = chartRecordChartCadence.getLayoutParams();
        ViewGroup.LayoutParams lp4 = chartRecordChartHeight.getLayoutParams();
        ViewGroup.LayoutParams lp5 = chartRecordChartHeartSection.getLayoutParams();
        ViewGroup.LayoutParams lp6 = chartRecordChartPower.getLayoutParams();
        ViewGroup.LayoutParams lp7 = chartRecordChartPowerSection.getLayoutParams();
        lp1.height = freq;
        lp2.height = freq;
        lp3.height = freq;
        lp4.height = freq;
        lp5.height = freq;
        lp6.height = freq;
        lp7.height = freq;
        chartRecordChartHeartSpeed.setLayoutParams(lp1);
        chartRecordChartSpeedHeight.setLayoutParams(lp2);
        chartRecordChartCadence.setLayoutParams(lp3);
        chartRecordChartHeight.setLayoutParams(lp4);
        chartRecordChartHeartSection.setLayoutParams(lp5);
        chartRecordChartPower.setLayoutParams(lp6);
        chartRecordChartPowerSection.setLayoutParams(lp7);
        // The heart-rate, speed-and-elevation, cadence, elevation and power line charts all have
        // touch, drag and scale turned off, so they act as static pictures; the two bar charts
        // keep touch on so a tapped bar can show its marker.
        chartRecordChartHeartSpeed.setTouchEnabled(false);
        chartRecordChartHeartSpeed.setDragEnabled(false);
        chartRecordChartHeartSpeed.setScaleEnabled(false);
        // The left axis carries the heart-rate data set, hence the matching colour. Its 0 to 200
        // range is only a starting value: showHeartRateChart sets the range again on each draw and
        // raises the top to 300 when the record's maximum heart rate reaches 200.
        YAxis yAxis1 = chartRecordChartHeartSpeed.getAxisLeft();
        yAxis1.enableGridDashedLine(10f, 10f, 0f);
        yAxis1.setDrawZeroLine(false);
        yAxis1.setDrawAxisLine(false);
        yAxis1.setDrawLimitLinesBehindData(true);
        // Forcing six labels makes the library place exactly six evenly spaced labels from the
        // axis minimum to its maximum, so with 0 to 200 they fall at 0, 40, 80, 120, 160 and 200.
        yAxis1.setLabelCount(6, true);
        yAxis1.setDrawGridLines(true);
        yAxis1.setTextColor(getResources().getColor(R.color.darkYellow));
        yAxis1.setAxisMaxValue(200);
        yAxis1.setAxisMinimum(0);
        // The right axis holds the speed data set, since showHeartRateChart gives that data set a
        // RIGHT dependency, and its range is chosen there from the record's maximum speed.
        YAxis yAxis2 = chartRecordChartHeartSpeed.getAxisRight();
        yAxis2.setEnabled(true);
        yAxis2.setTextColor(getResources().getColor(R.color.darkSkyBlue));
        yAxis2.setDrawAxisLine(false);
        yAxis2.setDrawZeroLine(false);
        yAxis2.setLabelCount(6, true);
        yAxis2.setDrawGridLines(false);
        // X labels are drawn at the bottom; each chart's value formatter, set when its data is
        // first built, turns an entry index into a cumulative distance.
        chartRecordChartHeartSpeed.getXAxis().setDrawAxisLine(false);
        chartRecordChartHeartSpeed.getXAxis().setDrawGridLines(false);
        chartRecordChartHeartSpeed.getXAxis().setDrawLabels(true);
        chartRecordChartHeartSpeed.getDescription().setEnabled(false);
        chartRecordChartHeartSpeed.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartRecordChartHeartSpeed.getLegend().setEnabled(false);
        chartRecordChartHeartSpeed.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        // An empty string replaces the library's default text for a chart without data, so an
        // undrawn chart stays blank; showHeightChart and showSpeedHeightChart set a real message
        // when they have fewer than two heights.
        chartRecordChartHeartSpeed.setNoDataText("");
        chartRecordChartSpeedHeight.setTouchEnabled(false);
        chartRecordChartSpeedHeight.setDragEnabled(false);
        chartRecordChartSpeedHeight.setScaleEnabled(false);
        // In the speed-and-elevation chart the left axis holds speed and the right axis elevation,
        // matching the dependencies given in showSpeedHeightChart, where both ranges are set from
        // the record.
        YAxis yAxis3 = chartRecordChartSpeedHeight.getAxisLeft();
        yAxis3.enableGridDashedLine(10f, 10f, 0f);
        yAxis3.setDrawZeroLine(false);
        yAxis3.setDrawAxisLine(false);
        yAxis3.setLabelCount(6, true);
        yAxis3.setDrawGridLines(true);
        yAxis3.setTextColor(getResources().getColor(R.color.darkSkyBlue));
        YAxis yAxis4 = chartRecordChartSpeedHeight.getAxisRight();
        yAxis4.setEnabled(true);
        yAxis4.setTextColor(getResources().getColor(R.color.lightBlack));
        yAxis4.setDrawAxisLine(false);
        yAxis4.setDrawZeroLine(false);
        yAxis4.setLabelCount(6, true);
        yAxis4.setDrawGridLines(false);
        chartRecordChartSpeedHeight.getXAxis().setDrawAxisLine(false);
        chartRecordChartSpeedHeight.getXAxis().setDrawGridLines(false);
        chartRecordChartSpeedHeight.getXAxis().setDrawLabels(true);
        chartRecordChartSpeedHeight.getDescription().setEnabled(false);
        chartRecordChartSpeedHeight.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        chartRecordChartSpeedHeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartRecordChartSpeedHeight.getLegend().setEnabled(false);
        chartRecordChartSpeedHeight.setNoDataText("");
        chartRecordChartCadence.setTouchEnabled(false);
        chartRecordChartCadence.setDragEnabled(false);
        chartRecordChartCadence.setScaleEnabled(false);
        // The cadence chart plots a single data set on the left axis, whose range showCadenceChart
        // sets; the right axis is enabled but drawn in white with no line or grid.
        YAxis yAxis5 = chartRecordChartCadence.getAxisLeft();
        yAxis5.enableGridDashedLine(10f, 10f, 0f);
        yAxis5.setDrawZeroLine(false);
        yAxis5.setDrawAxisLine(false);
        yAxis5.setLabelCount(6, true);
        yAxis5.setDrawGridLines(true);
        yAxis5.setTextColor(getResources().getColor(R.color.color_theme_light_green));
        YAxis yAxis6 = chartRecordChartCadence.getAxisRight();
        yAxis6.setEnabled(true);
        yAxis6.setDrawAxisLine(false);
        yAxis6.setDrawGridLines(false);
        yAxis6.setTextColor(getResources().getColor(R.color.white));
        chartRecordChartCadence.getXAxis().setDrawAxisLine(false);
        chartRecordChartCadence.getXAxis().setDrawGridLines(false);//是否绘制网格线
        chartRecordChartCadence.getXAxis().setDrawLabels(true);
        chartRecordChartCadence.getDescription().setEnabled(false);
        chartRecordChartCadence.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartRecordChartCadence.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        chartRecordChartCadence.getLegend().setEnabled(false);
        chartRecordChartCadence.setNoDataText("");
        chartRecordChartHeight.setTouchEnabled(false);
        chartRecordChartHeight.setDragEnabled(false);
        chartRecordChartHeight.setScaleEnabled(false);
        // The elevation chart plots one data set on the left axis, grey to match its line;
        // showHeightChart picks the range from the record's minimum and maximum heights.
        YAxis yAxis7 = chartRecordChartHeight.getAxisLeft();
        yAxis7.enableGridDashedLine(10f, 10f, 0f);
        yAxis7.setDrawZeroLine(false);
        yAxis7.setDrawAxisLine(false);
        yAxis7.setLabelCount(6, true);
        yAxis7.setDrawGridLines(true);
        yAxis7.setTextColor(getResources().getColor(R.color.grey));
        YAxis yAxis8 = chartRecordChartHeight.getAxisRight();
        yAxis8.setEnabled(true);
        yAxis8.setDrawAxisLine(false);
        yAxis8.setDrawGridLines(false);
        yAxis8.setTextColor(getResources().getColor(R.color.white));
        chartRecordChartHeight.getXAxis().setDrawAxisLine(false);
        chartRecordChartHeight.getXAxis().setDrawGridLines(false);//是否绘制网格线
        chartRecordChartHeight.getXAxis().setDrawLabels(true);
        chartRecordChartHeight.getDescription().setEnabled(false);
        chartRecordChartHeight.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartRecordChartHeight.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        chartRecordChartHeight.getLegend().setEnabled(false);
        chartRecordChartHeight.setNoDataText("");
        /*********************** 心率区间柱状图 ***********************/
        chartRecordChartHeartSection.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                RectF bounds = mOnValueSelectedRectF;
                chartRecordChartHeartSection.getBarBounds((BarEntry) e, bounds);
                MPPointF position = chartRecordChartHeartSection.getPosition(e, YAxis.AxisDependency.LEFT);
                MPPointF.recycleInstance(position);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // Drag and scale are turned off but touch stays enabled, so a tap still highlights a bar
        // and draws the XYMarkerView attached further down.
        chartRecordChartHeartSection.setDrawBarShadow(false);
        chartRecordChartHeartSection.setDrawValueAboveBar(true);
        chartRecordChartHeartSection.setDragEnabled(false);//设置为不可拖动
        chartRecordChartHeartSection.setScaleEnabled(false);//设置为不可缩放
        chartRecordChartHeartSection.getDescription().setEnabled(false);
        chartRecordChartHeartSection.setDrawGridBackground(false);
        XAxis xAxis = chartRecordChartHeartSection.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setLabelCount(5);
        xAxis.setTextColor(getResources().getColor(R.color.chartXAxisColor));
        // The count axis starts at zero and receives an explicit maximum from
        // showHeartSectionChart equal to the largest zone count; five forced labels split that
        // range evenly.
        YAxis leftAxis = chartRecordChartHeartSection.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);//柱状图高度空余值
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(5, true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(0f, 10f, 0f);
        leftAxis.setTextColor(getResources().getColor(R.color.white));
        leftAxis.setZeroLineColor(getResources().getColor(R.color.black_dark));
        leftAxis.setZeroLineWidth(0.1f);
        leftAxis.setDrawZeroLine(true);
        // No data set of the heart-rate bars depends on the right axis, so it is turned off and
        // only the left count axis is drawn.
        chartRecordChartHeartSection.getAxisRight().setEnabled(false);
        chartRecordChartHeartSection.getLegend().setEnabled(false);
        // Maps a bar's x index to its zone name in sectionList. calculateHeartSection clears the
        // list and adds five names before the bars are set, so the indices 0 to 4 used by the five
        // bars are present. The list is an instance field declared further down, but field
        // initializers run before any method, so it already exists when this formatter is created.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return sectionList.get((int) value);
            }
        });
        // Marker view drawn for a highlighted bar; setChartView gives it a reference to the chart
        // it is drawn on.
        XYMarkerView mv = new XYMarkerView(getActivity());
        mv.setChartView(chartRecordChartHeartSection);
        chartRecordChartHeartSection.setMarker(mv);
        chartRecordChartHeartSection.setNoDataText("");
        /*********************** 功率历程 ***********************/
        chartRecordChartPower.setTouchEnabled(false);
        chartRecordChartPower.setDragEnabled(false);
        chartRecordChartPower.setScaleEnabled(false);
        YAxis yAxis9 = chartRecordChartPower.getAxisLeft();
        yAxis9.enableGridDashedLine(10f, 10f, 0f);
        yAxis9.setDrawZeroLine(false);
        yAxis9.setDrawAxisLine(false);
        yAxis9.setLabelCount(6, true);
        yAxis9.setDrawGridLines(true);
        yAxis9.setTextColor(getResources().getColor(R.color.yellow));
        YAxis yAxis10 = chartRecordChartPower.getAxisRight();
        yAxis10.setEnabled(true);
        yAxis10.setDrawAxisLine(false);
        yAxis10.setDrawGridLines(false);
        yAxis10.setTextColor(getResources().getColor(R.color.white));
        chartRecordChartPower.getXAxis().setDrawAxisLine(false);
        chartRecordChartPower.getXAxis().setDrawGridLines(false);//是否绘制网格线
        chartRecordChartPower.getXAxis().setDrawLabels(true);
        chartRecordChartPower.getXAxis().setTextColor(getResources().getColor(R.color.chartXAxisColor));
        chartRecordChartPower.getDescription().setEnabled(false);
        chartRecordChartPower.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chartRecordChartPower.getLegend().setEnabled(false);
        chartRecordChartPower.setNoDataText("");

        /*********************** 功率区间柱形图 ***********************/
        IAxisValueFormatter mPowerSectionFormatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return sectionPowerList.get((int) value);
            }
        };
        chartRecordChartPowerSection.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                RectF bounds = mOnValueSelectedRectF;
                chartRecordChartPowerSection.getBarBounds((BarEntry) e, bounds);
                MPPointF position = chartRecordChartPowerSection.getPosition(e, YAxis.AxisDependency.LEFT);
                MPPointF.recycleInstance(position);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        chartRecordChartPowerSection.setDrawBarShadow(false);
        chartRecordChartPowerSection.setDrawValueAboveBar(true);
        chartRecordChartPowerSection.setDragEnabled(false);//设置为不可拖动
        chartRecordChartPowerSection.setScaleEnabled(false);//设置为不可缩放
        chartRecordChartPowerSection.getDescription().setEnabled(false);
        chartRecordChartPowerSection.setDrawGridBackground(false);
        XAxis xAxis2 = chartRecordChartPowerSection.getXAxis();
        xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis2.setDrawGridLines(false);
        xAxis2.setDrawAxisLine(false);
        // Six x labels for the six power zone bars, against five on the heart-rate bar chart.
        xAxis2.setLabelCount(6);
        xAxis2.setTextColor(getResources().getColor(R.color.chartXAxisColor));
        YAxis leftAxis2 = chartRecordChartPowerSection.getAxisLeft();
        leftAxis2.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis2.setSpaceTop(15f);//柱状图高度空余值
        leftAxis2.setAxisMinimum(0f);
        leftAxis2.setLabelCount(5, true);
        leftAxis2.setDrawAxisLine(true);
        leftAxis2.setDrawGridLines(true);
        leftAxis2.enableGridDashedLine(0f, 10f, 0);
        leftAxis2.setTextColor(getResources().getColor(R.color.white));
        leftAxis2.setZeroLineColor(getResources().getColor(R.color.black_dark));
        leftAxis2.setZeroLineWidth(0.1f);
        leftAxis2.setDrawZeroLine(true);
        // Unlike the heart-rate bars, the power bar chart keeps its right axis enabled, drawn in
        // white with no line or grid.
        YAxis rightAxis2 = chartRecordChartPowerSection.getAxisRight();
        rightAxis2.setEnabled(true);
        rightAxis2.setDrawAxisLine(false);
        rightAxis2.setDrawGridLines(false);
        rightAxis2.setTextColor(getResources().getColor(R.color.white));
        chartRecordChartPowerSection.getLegend().setEnabled(false);
        xAxis2.setValueFormatter(mPowerSectionFormatter);
        // Power counterpart of the marker attached to the heart-rate bars.
        PowerXYMarkerView mv2 = new PowerXYMarkerView(getActivity());
        mv2.setChartView(chartRecordChartPowerSection);
        chartRecordChartPowerSection.setMarker(mv2);
        chartRecordChartPowerSection.setNoDataText("");
    }

    /**
     * Zone names indexed by bar position and read by the x-axis formatters set in initChartView;
     * calculateHeartSection and calculatePowerSection clear and refill them on every draw.
     */
    private ArrayList<String> sectionList = new ArrayList<>();
    private ArrayList<String> sectionPowerList = new ArrayList<>();
    /**
     * Plotted series, one value per x index, filled by the parsers and read by the show methods.
     * For short tracks (up to 80 points in showChartDataWithLatest and loadChartDataWithNewTrack,
     * under 80 in loadChartDataWithOldTrack) they take one entry per accepted point; for longer
     * tracks, one smoothed entry per window.
     */
    private ArrayList<Double> speedDataLists = new ArrayList<Double>();//速度
    private ArrayList<Double> heightDataLists = new ArrayList<Double>();//高度
    /**
     * Cumulative distance recorded by the parsers; showChartDataWithLatest and
     * loadChartDataWithNewTrack add one entry per accepted point, and showChartViews draws nothing
     * unless the list has at least two entries.
     */
    private ArrayList<Double> distanceDataLists = new ArrayList<Double>();//距离
    private ArrayList<Double> heartRateDataLists = new ArrayList<Double>();//心率
    private ArrayList<Double> cadenceDataLists = new ArrayList<Double>();//踏频
    private ArrayList<Double> powerDataLists = new ArrayList<Double>();//功率
    /**
     * Label source for every line chart's x axis: it holds the cumulative distance at each plotted
     * index, so entry i of any series is labelled with element i here. The parsers overwrite its
     * first and last entries with 0 and the record's total distance.
     */
    private ArrayList<Double> distanceDataChartLists = new ArrayList<Double>();//折线图显示的距离
    /**
     * Per-point values that are not thinned, sorted into zones by calculateHeartSection and
     * calculatePowerSection; accepted points without a reading contribute zeros.
     */
    private ArrayList<Double> allHeartDataLists = new ArrayList<Double>();//全部心率
    private ArrayList<Double> allPowerDataLists = new ArrayList<Double>();//全部功率

    /**
     * Runs for each Record event, including the sticky one delivered on registration. A null
     * record or one with an empty track leaves the field and the charts as they were. The point
     * layout is judged from the first point only: height is field 2, speed field 3, heart rate 4,
     * cadence 5, power 6 and the timestamp the last field. More than eight fields go to
     * showChartDataWithLatest, exactly eight or seven to loadChartDataWithNewTrack, where seven
     * means no power field, and fewer than seven to loadChartDataWithOldTrack, which works from
     * coordinates instead.
     */
    @Subscribe(sticky = true)
    public void onRecordResult(Record record) {
        if (record != null) {
            if (!StringUtil.isEmpty(record.getTrack())) {
                this.record = record;
                String[] tpArray = record.getTrack().split(";");
                String[] onePoint = tpArray[0].split(",");
                int trackLength = onePoint.length;
                LogUtil.e("trackLength", trackLength + "");
                //按每个点的字段数选择解析方式
                if (trackLength > 8) {
                    //心率+踏频+功率
                    showChartDataWithLatest(tpArray, trackLength);
                } else if (trackLength == 8) {
                    //心率+踏频+功率
                    loadChartDataWithNewTrack(tpArray, 8);
                } else if (trackLength == 7) {
                    loadChartDataWithNewTrack(tpArray, 7);
                } else {
                    // Tracks without speed fields are thinned by distance:
                    // computerChartDeltaDistance returns the spacing between plotted points, for
                    // example 40.0 for a record distance of 20000.
                    loadChartDataWithOldTrack(tpArray, computerChartDeltaDistance(record.getDistance()));
                }
            }
        }
    }

    /**
     * Age and gender are taken from any non-null user event. The locally stored user is read once
     * with LitePal.findFirst and kept in the user field, and isSelf becomes true when the two
     * account ids match, which switches the zone charts to the stored zone settings. The zone
     * charts read these fields only when they are drawn, so a user event that arrives after the
     * record has been drawn does not change charts already on screen.
     */
    @Subscribe(sticky = true)
    public void onUserResult(User user) {
        if (user != null) {
            age = user.getAge();
            gender = user.getGender();
            if (this.user == null) {
                this.user = LitePal.findFirst(User.class);
            }
            if (user.getAccountid() == this.user.getAccountid()) {
                isSelf = true;
            }
        }
    }

    /**
     * First User row from the local database, loaded lazily by onUserResult and used only for the
     * account id comparison.
     */
    private User user;

    /**
     * Parser for points with more than eight fields. It walks every point, skips ones with too few
     * fields, rejects those faster than the speed limit, gathers statistics from accepted points,
     * thins long tracks into about forty plotted samples, and then writes the statistics into the
     * record and calls showChartViews.
     */
    private void showChartDataWithLatest(String[] tpArray, int trackLength) {
        String[] aPoint = tpArray[0].split(",");
        // The first point's height seeds both the running maximum and the running minimum, so a
        // record whose later heights all lie below it still reports that first height as its
        // maximum.
        double firstTrackHeight = Double.parseDouble(aPoint[2]);
        // Starting previousTime at the first point's own timestamp means the first loop iteration,
        // which processes that same point, adds zero distance.
        long previousTime = !StringUtil.isEmpty(aPoint[trackLength - 1]) ? Long.parseLong(aPoint[trackLength - 1]) : 0;
        // The limit is in the same scale as the point speeds, which are divided by 1000 below. A
        // record with maximum speed 45000 and average 20000 gives a limit of 45.0; when the stored
        // maximum is not above the average the limit falls back to 25.
        double maxSpeedLimited = record.getMaxSpeed() > record.getAvgSpeed() ? record.getMaxSpeed() / 1000.0 : 25;
        // 有时不一定有开始-结束两个点，需要判断大小，要不然代码会出错
        if (tpArray.length < 2) {
            // With a single point there is nothing to plot; only the record heights are set and
            // showChartViews is not called, so the series lists keep whatever they held before.
            this.record.setMaxHeight((int) firstTrackHeight);
            this.record.setMinHeight((int) firstTrackHeight);
            // 没有有效点，把之前的折线图隐藏掉
            toHideChartView();
        } else {
            int mCurrentHeight = (int) firstTrackHeight;
            // The series lists are fields shared with the chart methods and the zone counts, so
            // they are emptied before refilling; otherwise a second record would be appended to
            // the first.
            this.speedDataLists.clear();
            this.heightDataLists.clear();
            this.cadenceDataLists.clear();
            this.heartRateDataLists.clear();
            this.powerDataLists.clear();
            this.distanceDataChartLists.clear();
            this.allPowerDataLists.clear();
            this.allHeartDataLists.clear();
            this.distanceDataLists.clear();

            // Window buffers holding the most recent accepted values of each series, used only on
            // the long-track path below.
            ArrayList<Double> chartSpeedPoints = new ArrayList<>();
            ArrayList<Double> chartElevationPoints = new ArrayList<>();
            ArrayList<Double> chartCadencePoints = new ArrayList<>();
            ArrayList<Double> chartHeartRatePoints = new ArrayList<>();
            ArrayList<Double> chartPowerPoints = new ArrayList<>();
            int originaChartPointCount = tpArray.length;
            isNeedShowHeartRate = false;
            isNeedShowCadence = false;
            isNeedShowPower = false;
            // The window size is the point count divided by 40. Windows are only used when the
            // track has more than 80 points, so the size is then at least 2: 81 points give 2 and
            // 400 points give 10, and in both cases about forty smoothed samples come out.
            int DATA_ROTATE_INPUT = 40;
            int DATA_ROTATE_1 = (originaChartPointCount / DATA_ROTATE_INPUT);
            double totalDistance = 0;//累计里程
            int validChartPointCount = 0;//有效点
            double record_max_speed = 0;
            // Holds the lowest accepted height seen so far, starting from the first point's
            // height, and is written to the record as the minimum height.
            double cumulativeHeightGain = mCurrentHeight;
            int cumulativeHeartRate = 0;
            int cumulativeCadence = 0;
            int cumulativePower = 0;
            int cumulativeHeartRateValid = 0;
            int cumulativeCadenceValid = 0;
            int cumulativePowerValid = 0;
            // The sentinels reach the record only when the matching flag is true, and a flag turns
            // true only on a positive value, which has by then replaced both sentinels.
            int currentMaxHeartRate = Integer.MIN_VALUE, currentMinHeartRate = Integer.MAX_VALUE;
            int currentMaxCadence = Integer.MIN_VALUE, currentMinCadence = Integer.MAX_VALUE;
            int currentMaxPower = Integer.MIN_VALUE, currentMinPower = Integer.MAX_VALUE;
            // Index into speedDataLists of the entry taken when the fastest accepted speed was
            // seen; -1 means no entry had been recorded at that moment.
            int maxSpeedSequence = -1;
            for (int tpArrayIndex = 0; tpArrayIndex < tpArray.length; tpArrayIndex++) {
                // Incremented for every point and decremented only when a point fails the speed
                // limit; on the long-track path, each time it reaches a multiple of the window
                // size a smoothed sample is emitted.
                validChartPointCount++;
                String point = tpArray[tpArrayIndex];
                //字段数不足的点跳过
                String[] dataM = point.split(",");
                if (dataM.length < trackLength) {
                    continue;
                }
                long newTmpTime = !StringUtil.isEmpty(dataM[dataM.length - 1]) ? Long.parseLong(dataM[trackLength - 1]) : 0;
                double newTmpHeight;
                double tmpSpeed;
                double tmpDeltaDistance;//根据时间，计算两个点直接距离，即平均速度*时间=距离
                double tmpHeartRateRecord;
                double tmpCadenceRecord;
                double tmpPowerRecord;
                //原始速度值除以1000换算为显示单位
                tmpSpeed = Double.parseDouble(dataM[3]) / 1000.0;
                // An empty height field becomes 0 instead of failing the parse.
                if (dataM[2].isEmpty()) {
                    newTmpHeight = 0;
                } else {
                    newTmpHeight = Double.parseDouble(dataM[2]);
                }
                String heartRateString = dataM[4];
                String cadenceString = dataM[5];
                String powerString = dataM[6];
                //核对心率是否正常
                if (!StringUtil.isEmpty(heartRateString)) {
                    tmpHeartRateRecord = Double.parseDouble(heartRateString);
                    if (!(tmpHeartRateRecord > 0)) {
                        tmpHeartRateRecord = 0;
                    }
                    if (!isNeedShowHeartRate && tmpHeartRateRecord > 0) {
                        isNeedShowHeartRate = true;
                    }
                    if (tmpHeartRateRecord > 0) {
                        if (currentMaxHeartRate < tmpHeartRateRecord) {
                            currentMaxHeartRate = (int) tmpHeartRateRecord;
                        }
                        if (currentMinHeartRate > tmpHeartRateRecord) {
                            currentMinHeartRate = (int) tmpHeartRateRecord;
                        }
                        cumulativeHeartRateValid++;
                        cumulativeHeartRate += tmpHeartRateRecord;
                    }
                } else {
                    tmpHeartRateRecord = 0;
                }
                //核对踏频时候正常
                if (!StringUtil.isEmpty(cadenceString)) {
                    tmpCadenceRecord = Double.parseDouble(cadenceString);
                    if (!(tmpCadenceRecord > 0)) {
                        tmpCadenceRecord = 0;
                    }
                    if (!isNeedShowCadence && tmpCadenceRecord > 0) {
                        isNeedShowCadence = true;
                    }
                    if (tmpCadenceRecord > 0) {
                        if (currentMaxCadence < tmpCadenceRecord) {
                            currentMaxCadence = (int) tmpCadenceRecord;
                        }
                        if (currentMinCadence > tmpCadenceRecord) {
                            currentMinCadence = (int) tmpCadenceRecord;
                        }
                        cumulativeCadenceValid++;
                        cumulativeCadence += tmpCadenceRecord;
                    }
                } else {
                    tmpCadenceRecord = 0;
                }
                //核对功率是否正常
                if (!("-1".equals(powerString)) && !StringUtil.isEmpty(powerString)) {
                    tmpPowerRecord = Double.parseDouble(powerString);
                    if (!(tmpPowerRecord > 0)) {
                        tmpPowerRecord = 0;
                    }
                    if (!isNeedShowPower && tmpPowerRecord > 0) {
                        isNeedShowPower = true;
                    }
                    if (tmpPowerRecord > 0) {
                        if (currentMaxPower < tmpPowerRecord) {
                            currentMaxPower = (int) tmpPowerRecord;
                        }
                        if (currentMinPower > tmpPowerRecord) {
                            currentMinPower = (int) tmpPowerRecord;
                        }
                        cumulativePowerValid++;
                        cumulativePower += tmpPowerRecord;
                    }
                } else {
                    tmpPowerRecord = 0;
                }
                // Step distance is speed divided by 3.6 times the time difference, in the unit of
                // the timestamps; a speed of 36.0 over a difference of 5 adds 50. The step is
                // added before the speed check, so rejected points still count towards the running
                // total.
                tmpDeltaDistance = tmpSpeed / 3.6 * (newTmpTime - previousTime);
                totalDistance += tmpDeltaDistance;
                // Points above the limit are left out of every series, list and statistic; only
                // their distance survives.
                if (tmpSpeed <= maxSpeedLimited) {
                    // For a track of at most 80 points every accepted point is plotted directly,
                    // and distanceDataChartLists gets the distance at that point so labels match
                    // indices one for one.
                    if (tpArray.length <= 80) {
                        heartRateDataLists.add(tmpHeartRateRecord);
                        cadenceDataLists.add(tmpCadenceRecord);
                        speedDataLists.add(tmpSpeed);
                        heightDataLists.add(newTmpHeight);
                        powerDataLists.add(tmpPowerRecord);
                        allPowerDataLists.add(tmpPowerRecord);
                        distanceDataChartLists.add(totalDistance);
                        allHeartDataLists.add(tmpHeartRateRecord);
                    } else {
                        // Long-track path: append to each buffer and drop the oldest entry once a
                        // buffer holds more than the window size, so the buffers always hold the
                        // last window's worth of accepted values.
                        chartSpeedPoints.add(tmpSpeed);
                        chartElevationPoints.add(newTmpHeight);
                        chartCadencePoints.add(tmpCadenceRecord);
                        chartHeartRatePoints.add(tmpHeartRateRecord);
                        chartPowerPoints.add(tmpPowerRecord);
                        if (chartSpeedPoints.size() > DATA_ROTATE_1) {
                            chartSpeedPoints.remove(0);
                            chartElevationPoints.remove(0);
                            chartCadencePoints.remove(0);
                            chartHeartRatePoints.remove(0);
                            chartPowerPoints.remove(0);
                        }
                        if (tpArrayIndex != 0) {
                            // A sample is emitted only when the counter is a multiple of the
                            // window size, which thins the series by that factor. With a window of
                            // 10, the buffers hold ten values at x positions 0 to 9, and each
                            // series is passed to LinearRegression with those positions and read
                            // back through getResult at x 5, the middle of the window.
                            if (validChartPointCount % DATA_ROTATE_1 == 0) {
                                // 点数比较少时，拟合没效果
                                double[] xSpeed = new double[chartSpeedPoints.size()];
                                double[] ySpeed = new double[chartSpeedPoints.size()];
                                double[] yHeight = new double[chartSpeedPoints.size()];
                                double[] yHR = new double[chartSpeedPoints.size()];
                                double[] yCadence = new double[chartSpeedPoints.size()];
                                double[] yPower = new double[chartSpeedPoints.size()];

                                for (int i = 0; i < chartSpeedPoints.size(); i++) {
                                    xSpeed[i] = i;                          //把点x轴在0,1,2...
                                    ySpeed[i] = chartSpeedPoints.get(i);    //把点的速度值记下来
                                    yHeight[i] = chartElevationPoints.get(i);
                                    yHR[i] = chartHeartRatePoints.get(i);
                                    yCadence[i] = chartCadencePoints.get(i);
                                    yPower[i] = chartPowerPoints.get(i);
                                }
                                if (DATA_ROTATE_1 > 2) {
                                    LinearRegression test = new LinearRegression(xSpeed, ySpeed);//注入点
                                    speedDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));//预设速度值，以后可以取这个数组出来看看是否达到预期
                                    test = new LinearRegression(xSpeed, yHeight);
                                    heightDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    test = new LinearRegression(xSpeed, yHR);
                                    heartRateDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    test = new LinearRegression(xSpeed, yCadence);
                                    cadenceDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    test = new LinearRegression(xSpeed, yPower);
                                    powerDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    // The label list receives the cumulative distance at the point
                                    // that triggered the sample, keeping it aligned index for
                                    // index with the smoothed series.
                                    distanceDataChartLists.add(totalDistance);
                                } else if (DATA_ROTATE_1 == 2) {
                                    // With a window of exactly two the sample is the plain mean of
                                    // the two buffered values, so speeds 12.0 and 14.0 give 13.0.
                                    speedDataLists.add((ySpeed[0] + ySpeed[1]) / 2);//预设速度值，以后可以取这个数组出来看看是否达到预期
                                    heightDataLists.add((yHeight[0] + yHeight[1]) / 2);
                                    heartRateDataLists.add((yHR[0] + yHR[1]) / 2);
                                    cadenceDataLists.add((yCadence[0] + yCadence[1]) / 2);
                                    powerDataLists.add((yPower[0] + yPower[1]) / 2);
                                    distanceDataChartLists.add(totalDistance);
                                }
                            }
                        }
                    }
                    // Whatever path was taken, each accepted point adds its cumulative distance
                    // here, the list showChartViews checks before drawing.
                    distanceDataLists.add(totalDistance);
                    allHeartDataLists.add(tmpHeartRateRecord);
                    allPowerDataLists.add(tmpPowerRecord);
                    // When a new fastest speed appears, the index of the current last speed entry
                    // is remembered. On the long-track path that entry is the latest smoothed
                    // sample, possibly from an earlier window, or there is none yet and the index
                    // stays -1.
                    if (record_max_speed < tmpSpeed) {
                        record_max_speed = tmpSpeed;
                        maxSpeedSequence = speedDataLists.size() - 1;
                    }
                    if (mCurrentHeight < newTmpHeight) {
                        mCurrentHeight = (int) newTmpHeight;
                    }
                    if (cumulativeHeightGain > newTmpHeight) {
                        cumulativeHeightGain = (int) newTmpHeight;
                    }
                } else {
                    validChartPointCount--;
                }
                // previousTime advances for every point that passed the field-count check,
                // accepted or rejected, so the next time difference is measured from the
                // neighbouring point.
                previousTime = newTmpTime;
            }
            // The entry marked for the fastest speed is overwritten with the speed limit so the
            // drawn speed curve reaches the record's maximum even after smoothing; a smoothed peak
            // of 41.2 under a limit of 45.0 is drawn as 45.0.
            if (record_max_speed <= maxSpeedLimited && (!speedDataLists.isEmpty()) && maxSpeedSequence >= 0) {
                speedDataLists.set(maxSpeedSequence, maxSpeedLimited);
            }
            // Running maximum and minimum heights are stored as whole numbers.
            record.setMaxHeight(mCurrentHeight);
            record.setMinHeight((int) cumulativeHeightGain);
            // Averages use integer division, so a heart-rate sum of 15230 over 100 valid points is
            // stored as 152. Each flag guarantees at least one valid point, so its divisor is
            // never zero.
            if (isNeedShowHeartRate) {
                record.setMaxHeartRate(currentMaxHeartRate);
                record.setMinHeartRate(currentMinHeartRate);
                record.setAvgHeartRate(cumulativeHeartRate / cumulativeHeartRateValid);
            }
            if (isNeedShowCadence) {
                record.setMaxCadence(currentMaxCadence);
                record.setMinCadence(currentMinCadence);
                record.setAvgCadence(cumulativeCadence / cumulativeCadenceValid);
            }
            if (isNeedShowPower) {
                record.setMaxPower(currentMaxPower);
                record.setMinPower(currentMinPower);
                record.setAvgPower(cumulativePower / cumulativePowerValid);
            }
            // With at least two labels, the first is forced to 0 and the last to the record's
            // stored distance, so the axis starts at zero and ends at the recorded total even
            // though step distances were estimated. Otherwise the heart-rate, cadence and power
            // containers and both zone containers are hidden, and the speed-and-elevation and
            // elevation containers are left to showChartViews.
            if (this.distanceDataChartLists.size() > 1) {
                this.distanceDataChartLists.set(0, 0d);
                int last = this.distanceDataChartLists.size() - 1;
                this.distanceDataChartLists.set(last, (double) this.record.getDistance());
            } else {
                llRecordChartHeartSpeed.setVisibility(View.GONE);
                llRecordChartHeartSection.setVisibility(View.GONE);
                llRecordChartCadence.setVisibility(View.GONE);
                llRecordChartPower.setVisibility(View.GONE);
                llRecordChartPowerSection.setVisibility(View.GONE);
            }
            // showChartViews returns early by itself when fewer than two cumulative distances were
            // collected.
            showChartViews();
        }
    }

    /**
     * Parser for points with seven or eight fields. It follows the same steps as
     * showChartDataWithLatest; eight fields carry power in field 6, while seven carry none, so
     * power stays 0 for every point and the power charts stay hidden.
     */
    private void loadChartDataWithNewTrack(String[] tpArray, int trackLength) {
        String[] aPoint = tpArray[0].split(",");
        double firstTrackHeight = Double.parseDouble(aPoint[2]);
        // previousTime starts at the first point's last field, index 7 or 6, so the first
        // iteration adds no distance.
        long previousTime = 0;
        if (trackLength == 8) {
            previousTime = !StringUtil.isEmpty(aPoint[7]) ? Long.parseLong(aPoint[7]) : 0;
        } else if (trackLength == 7) {
            previousTime = !StringUtil.isEmpty(aPoint[6]) ? Long.parseLong(aPoint[6]) : 0;
        }
        double maxSpeedLimited = record.getMaxSpeed() > record.getAvgSpeed() ? record.getMaxSpeed() / 1000.0 : 25;
        // 有时不一定有开始-结束两个点，需要判断大小，要不然代码会出错
        if (tpArray.length < 2) {
            this.record.setMaxHeight((int) firstTrackHeight);
            this.record.setMinHeight((int) firstTrackHeight);
            // 没有有效点，把之前的折线图隐藏掉
            toHideChartView();
        } else {
            int mCurrentHeight = (int) firstTrackHeight;
            this.speedDataLists.clear();
            this.heightDataLists.clear();
            this.cadenceDataLists.clear();
            this.heartRateDataLists.clear();
            this.powerDataLists.clear();
            this.distanceDataChartLists.clear();
            this.allPowerDataLists.clear();
            this.allHeartDataLists.clear();
            this.distanceDataLists.clear();

            ArrayList<Double> chartSpeedPoints = new ArrayList<>();
            ArrayList<Double> chartElevationPoints = new ArrayList<>();
            ArrayList<Double> chartCadencePoints = new ArrayList<>();
            ArrayList<Double> chartHeartRatePoints = new ArrayList<>();
            ArrayList<Double> chartPowerPoints = new ArrayList<>();

            int originaChartPointCount = tpArray.length;
            isNeedShowHeartRate = false;
            isNeedShowCadence = false;
            isNeedShowPower = false;
            int DATA_ROTATE_INPUT = 40;
            int DATA_ROTATE_1 = (originaChartPointCount / DATA_ROTATE_INPUT);
            double totalDistance = 0;//累计里程
            int validChartPointCount = 0;//有效点
            double record_max_speed = 0;
            double cumulativeHeightGain = mCurrentHeight;
            int cumulativeHeartRate = 0;
            int cumulativeCadence = 0;
            int cumulativePower = 0;
            int cumulativeHeartRateValid = 0;
            int cumulativeCadenceValid = 0;
            int cumulativePowerValid = 0;
            int currentMaxHeartRate = Integer.MIN_VALUE, currentMinHeartRate = Integer.MAX_VALUE;
            int currentMaxCadence = Integer.MIN_VALUE, currentMinCadence = Integer.MAX_VALUE;
            int currentMaxPower = Integer.MIN_VALUE, currentMinPower = Integer.MAX_VALUE;
            int maxSpeedSequence = -1;
            for (int tpArrayIndex = 0; tpArrayIndex < tpArray.length; tpArrayIndex++) {
                validChartPointCount++;
                String point = tpArray[tpArrayIndex];
                //字段数不足的点跳过
                String[] dataM = point.split(",");
                // Points shorter than the expected length are skipped before any field is read,
                // and previousTime is not advanced for them.
                if (trackLength == 8) {
                    if (dataM.length < 8) {
                        continue;
                    }
                } else if (trackLength == 7) {
                    if (dataM.length < 7) {
                        continue;
                    }
                }
                // The timestamp is read from the last field of this point.
                long newTmpTime = !StringUtil.isEmpty(dataM[dataM.length - 1]) ? Long.parseLong(dataM[dataM.length - 1]) : 0;
                double newTmpHeight;
                double tmpSpeed;
                double tmpDeltaDistance;//根据时间，计算两个点直接距离，即平均速度*时间=距离
                double tmpHeartRateRecord;
                double tmpCadenceRecord;
                double tmpPowerRecord;
                //原始速度值除以1000换算为显示单位
                tmpSpeed = Double.parseDouble(dataM[3]) / 1000.0;
                if (dataM[2].isEmpty()) {
                    newTmpHeight = 0;
                } else {
                    newTmpHeight = Double.parseDouble(dataM[2]);
                }
                String heartRateString = dataM[4];
                String cadenceString = dataM[5];
                // Seven-field points get power "-1", which the power check below reads as no
                // reading.
                String powerString;
                if (trackLength == 8) {
                    powerString = dataM[6];
                } else {
                    powerString = "-1";
                }
                //核对心率是否正常
                if (!StringUtil.isEmpty(heartRateString)) {
                    tmpHeartRateRecord = Double.parseDouble(heartRateString);
                    if (!(tmpHeartRateRecord > 0)) {
                        tmpHeartRateRecord = 0;
                    }
                    if (!isNeedShowHeartRate && tmpHeartRateRecord > 0) {
                        isNeedShowHeartRate = true;
                    }
                    if (tmpHeartRateRecord > 0) {
                        if (currentMaxHeartRate < tmpHeartRateRecord) {
                            currentMaxHeartRate = (int) tmpHeartRateRecord;
                        }
                        if (currentMinHeartRate > tmpHeartRateRecord) {
                            currentMinHeartRate = (int) tmpHeartRateRecord;
                        }
                        cumulativeHeartRateValid++;
                        cumulativeHeartRate += tmpHeartRateRecord;
                    }
                } else {
                    tmpHeartRateRecord = 0;
                }
                //核对踏频时候正常
                if (!StringUtil.isEmpty(cadenceString)) {
                    tmpCadenceRecord = Double.parseDouble(cadenceString);
                    if (!(tmpCadenceRecord > 0)) {
                        tmpCadenceRecord = 0;
                    }
                    if (!isNeedShowCadence && tmpCadenceRecord > 0) {
                        isNeedShowCadence = true;
                    }
                    if (tmpCadenceRecord > 0) {
                        if (currentMaxCadence < tmpCadenceRecord) {
                            currentMaxCadence = (int) tmpCadenceRecord;
                        }
                        if (currentMinCadence > tmpCadenceRecord) {
                            currentMinCadence = (int) tmpCadenceRecord;
                        }
                        cumulativeCadenceValid++;
                        cumulativeCadence += tmpCadenceRecord;
                    }
                } else {
                    tmpCadenceRecord = 0;
                }
                //核对功率是否正常
                if (trackLength == 8) {
                    //功率
                    if (!("-1".equals(powerString)) && !StringUtil.isEmpty(powerString)) {
                        tmpPowerRecord = Double.parseDouble(powerString);
                        if (!(tmpPowerRecord > 0)) {
                            tmpPowerRecord = 0;
                        }
                        if (!isNeedShowPower && tmpPowerRecord > 0) {
                            isNeedShowPower = true;
                        }
                        if (tmpPowerRecord > 0) {
                            if (currentMaxPower < tmpPowerRecord) {
                                currentMaxPower = (int) tmpPowerRecord;
                            }
                            if (currentMinPower > tmpPowerRecord) {
                                currentMinPower = (int) tmpPowerRecord;
                            }
                            cumulativePowerValid++;
                            cumulativePower += tmpPowerRecord;
                        }
                    } else {
                        tmpPowerRecord = 0;
                    }
                } else {
                    tmpPowerRecord = 0;
                }
                tmpDeltaDistance = tmpSpeed / 3.6 * (newTmpTime - previousTime);
                totalDistance += tmpDeltaDistance;
                if (tmpSpeed <= maxSpeedLimited) {
                    if (tpArray.length <= 80) {
                        heartRateDataLists.add(tmpHeartRateRecord);
                        cadenceDataLists.add(tmpCadenceRecord);
                        speedDataLists.add(tmpSpeed);
                        heightDataLists.add(newTmpHeight);
                        // On the short-track path power is stored only for eight-field points; on
                        // the long-track path the power buffer is filled either way, with zeros
                        // for seven-field points.
                        if (trackLength == 8) {
                            powerDataLists.add(tmpPowerRecord);
                            allPowerDataLists.add(tmpPowerRecord);
                        }
                        distanceDataChartLists.add(totalDistance);
                        allHeartDataLists.add(tmpHeartRateRecord);
                    } else {
                        chartSpeedPoints.add(tmpSpeed);
                        chartElevationPoints.add(newTmpHeight);
                        chartCadencePoints.add(tmpCadenceRecord);
                        chartHeartRatePoints.add(tmpHeartRateRecord);
                        chartPowerPoints.add(tmpPowerRecord);
                        if (chartSpeedPoints.size() > DATA_ROTATE_1) {
                            chartSpeedPoints.remove(0);
                            chartElevationPoints.remove(0);
                            chartCadencePoints.remove(0);
                            chartHeartRatePoints.remove(0);
                            chartPowerPoints.remove(0);
                        }
                        if (tpArrayIndex != 0) {
                            if (validChartPointCount % DATA_ROTATE_1 == 0) {
                                // 点数比较少时，拟合没效果
                                double[] xSpeed = new double[chartSpeedPoints.size()];
                                double[] ySpeed = new double[chartSpeedPoints.size()];
                                double[] yHeight = new double[chartSpeedPoints.size()];
                                double[] yHR = new double[chartSpeedPoints.size()];
                                double[] yCadence = new double[chartSpeedPoints.size()];
                                double[] yPower = new double[chartSpeedPoints.size()];

                                for (int i = 0; i < chartSpeedPoints.size(); i++) {
                                    xSpeed[i] = i;                          //把点x轴在0,1,2...
                                    ySpeed[i] = chartSpeedPoints.get(i);    //把点的速度值记下来
                                    yHeight[i] = chartElevationPoints.get(i);
                                    yHR[i] = chartHeartRatePoints.get(i);
                                    yCadence[i] = chartCadencePoints.get(i);
                                    yPower[i] = chartPowerPoints.get(i);
                                }
                                if (DATA_ROTATE_1 > 2) {
                                    LinearRegression test = new LinearRegression(xSpeed, ySpeed);//注入点
                                    speedDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));//预设速度值，以后可以取这个数组出来看看是否达到预期
                                    test = new LinearRegression(xSpeed, yHeight);
                                    heightDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    test = new LinearRegression(xSpeed, yHR);
                                    heartRateDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    test = new LinearRegression(xSpeed, yCadence);
                                    cadenceDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    test = new LinearRegression(xSpeed, yPower);
                                    powerDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                    distanceDataChartLists.add(totalDistance);
                                } else if (DATA_ROTATE_1 == 2) {
                                    speedDataLists.add((ySpeed[0] + ySpeed[1]) / 2);//预设速度值，以后可以取这个数组出来看看是否达到预期
                                    heightDataLists.add((yHeight[0] + yHeight[1]) / 2);
                                    heartRateDataLists.add((yHR[0] + yHR[1]) / 2);
                                    cadenceDataLists.add((yCadence[0] + yCadence[1]) / 2);
                                    powerDataLists.add((yPower[0] + yPower[1]) / 2);
                                    distanceDataChartLists.add(totalDistance);
                                }
                            }
                        }
                    }
                    distanceDataLists.add(totalDistance);
                    allHeartDataLists.add(tmpHeartRateRecord);
                    allPowerDataLists.add(tmpPowerRecord);
                    if (record_max_speed < tmpSpeed) {
                        record_max_speed = tmpSpeed;
                        maxSpeedSequence = speedDataLists.size() - 1;
                    }
                    if (mCurrentHeight < newTmpHeight) {
                        mCurrentHeight = (int) newTmpHeight;
                    }
                    if (cumulativeHeightGain > newTmpHeight) {
                        cumulativeHeightGain = (int) newTmpHeight;
                    }
                } else {
                    validChartPointCount--;
                }
                previousTime = newTmpTime;
            }
            if (record_max_speed <= maxSpeedLimited && (!speedDataLists.isEmpty()) && maxSpeedSequence >= 0) {
                speedDataLists.set(maxSpeedSequence, maxSpeedLimited);
            }
            record.setMaxHeight(mCurrentHeight);
            record.setMinHeight((int) cumulativeHeightGain);
            if (isNeedShowHeartRate) {
                record.setMaxHeartRate(currentMaxHeartRate);
                record.setMinHeartRate(currentMinHeartRate);
                record.setAvgHeartRate(cumulativeHeartRate / cumulativeHeartRateValid);
            }
            if (isNeedShowCadence) {
                record.setMaxCadence(currentMaxCadence);
                record.setMinCadence(currentMinCadence);
                record.setAvgCadence(cumulativeCadence / cumulativeCadenceValid);
            }
            if (isNeedShowPower) {
                record.setMaxPower(currentMaxPower);
                record.setMinPower(currentMinPower);
                record.setAvgPower(cumulativePower / cumulativePowerValid);
            }
            if (this.distanceDataChartLists.size() > 1) {
                this.distanceDataChartLists.set(0, 0d);
                int last = this.distanceDataChartLists.size() - 1;
                this.distanceDataChartLists.set(last, (double) this.record.getDistance());
            } else {
                llRecordChartHeartSpeed.setVisibility(View.GONE);
                llRecordChartHeartSection.setVisibility(View.GONE);
                llRecordChartCadence.setVisibility(View.GONE);
                llRecordChartPower.setVisibility(View.GONE);
                llRecordChartPowerSection.setVisibility(View.GONE);
            }
            showChartViews();
        }
    }

    /**
     * 加载老的轨迹
     *
     * @param tpArray
     * @param perMeters
     */
    private void loadChartDataWithOldTrack(String[] tpArray, double perMeters) {
        //正常的单个点时间间隔
        int trackTimeFrame = this.record.getTrackTimeFrame();
        // Parser for tracks carrying only coordinates and height. The time between points comes
        // from the record's track time frame; when that is not positive it is estimated below, and
        // timeEstimated makes speeds be recomputed over each accumulated segment.
        boolean timeEstimated = false;
        //计算的是行程中的平均时间间隔，不够真实
        if (trackTimeFrame <= 0) {
            // The estimate spreads the duration evenly over the points: a duration of 3600 over
            // 720 points gives 5 per point after rounding.
            double timePerFrame = record.getDuration() / ((double) tpArray.length);
            trackTimeFrame = (int) Math.round(timePerFrame);
            timeEstimated = true;
        }
        String firstPoint = tpArray[0];
        String[] aPoint = firstPoint.split(",");
        // The previous coordinate starts at the first point and the loop begins at index 1, so
        // each step measures the hop from one point to the next.
        double newTmpLng = Double.parseDouble(aPoint[0]);
        double newTmpLat = Double.parseDouble(aPoint[1]);
        double firstTrackHeight = Double.parseDouble(aPoint[2]);
        //当前海拔
        double currentHeight;
        double deltaDistance;
        double deltaTime;
        double speed;
        // Same limit as in the other parsers, in the scale of the record's speed divided by 1000.
        double maxSpeedLimited = record.getMaxSpeed() > record.getAvgSpeed() ? record.getMaxSpeed() / 1000.0 : 25;
        //有时不一定有开始-结束两个点，需要判断大小，要不然代码会出错
        if (tpArray.length < 2) {
            this.record.setMaxHeight((int) firstTrackHeight);
            this.record.setMinHeight((int) firstTrackHeight);
        } else {
            //第一个点高度
            int maxHeight = (int) firstTrackHeight;
            //最低海拔
            int minHeight = maxHeight;
            speedDataLists.clear();
            distanceDataLists.clear();
            distanceDataChartLists.clear();
            int nCount;
            ArrayList<Double> arrSpeedValue = new ArrayList<Double>();
            ArrayList<Double> arrHeightValue = new ArrayList<Double>();
            int originaChartPointCount = tpArray.length;
            int DATA_ROTATE_INPUT = 40;
            // Window size as in the other parsers, the point count divided by 40.
            int DATA_ROTATE_1 = (originaChartPointCount / DATA_ROTATE_INPUT);
            //有效轨迹记录点数
            int count = 0;
            double record_max_speed = 0;
            int maxSpeedSequence = -1;
            //当前段距离
            double distance = 0;
            //当前段移动时间
            double totalTimeMoving = 0;
            //累计距离
            double totalDistance = 0;
            // Empty point strings are skipped without moving the previous coordinate.
            for (nCount = 1; nCount < tpArray.length; nCount++) {
                count++;
                String point = tpArray[nCount];
                if (point.length() != 0) {
                    String[] dataM = point.split(",");
                    double tmpLng = Double.parseDouble(dataM[0]);
                    double tmpLat = Double.parseDouble(dataM[1]);
                    double tmpHeight = Double.parseDouble(dataM[2]);
                    double delta = PublicUtils.distance(newTmpLng, newTmpLat, tmpLng, tmpLat);
                    deltaDistance = delta * 1000.0;//米
                    deltaTime = trackTimeFrame;//秒
                    // Hop speed from the hop distance and the time per point; 25 over a frame of 5
                    // gives 5 per second, times 3.6 makes 18.0.
                    speed = deltaDistance / deltaTime * 3.6;//km/h
                    distance += deltaDistance;
                    totalTimeMoving += deltaTime;
                    // A point is accepted when the last hop's speed is above 3.6 and within the
                    // limit and the accumulated segment distance has reached perMeters. Otherwise
                    // distance and time keep growing, merging short hops: with perMeters 40 and
                    // hops of 15, the third point is accepted with a segment of 45.
                    if (speed > 3.6 && speed <= maxSpeedLimited && distance >= perMeters) {
                        // With an estimated time frame, speed is taken over the whole merged
                        // segment: 45 over three frames of 5 gives 45 / 15 * 3.6 = 10.8.
                        if (timeEstimated) {
                            speed = distance / totalTimeMoving * 3.6;
                        }
                        // The recomputed segment speed was not checked against the limit, so it is
                        // capped here.
                        if (!(speed <= maxSpeedLimited)) {
                            speed = maxSpeedLimited;
                        }
                        //累计距离
                        totalDistance += distance;
                        // Tracks under 80 points plot every accepted point; longer ones use the
                        // same window thinning as the other parsers, here for speed and height
                        // only.
                        if (tpArray.length < 80) {
                            speedDataLists.add(speed);
                            heightDataLists.add(tmpHeight);
                            distanceDataLists.add(totalDistance);
                            distanceDataChartLists.add(totalDistance);
                        } else {
                            arrSpeedValue.add(speed);
                            arrHeightValue.add(tmpHeight);
                            if (arrSpeedValue.size() > DATA_ROTATE_1) {
                                arrSpeedValue.remove(0);
                                arrHeightValue.remove(0);
                            }
                            if (nCount != 0) {
                                if (count % DATA_ROTATE_1 == 0) {
                                    //点数比较少时，拟合没效果
                                    double[] xSpeed = new double[arrSpeedValue.size()];  //x轴坐标值
                                    double[] ySpeed = new double[arrSpeedValue.size()];  //速度，y坐标值
                                    double[] yHeight = new double[arrSpeedValue.size()];  //高程，y坐标值
                                    for (int i = 0; i < arrSpeedValue.size(); i++) {
                                        xSpeed[i] = i;                          //把点x轴在0,1,2...
                                        ySpeed[i] = arrSpeedValue.get(i);    //把点的速度值记下来
                                        yHeight[i] = arrHeightValue.get(i);
                                    }
                                    if (DATA_ROTATE_1 > 2) {
                                        LinearRegression test = new LinearRegression(xSpeed, ySpeed); //注入点
                                        speedDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));//预设速度值,以后可以取这个数组出来看看是否达到预期
                                        test = new LinearRegression(xSpeed, yHeight);
                                        heightDataLists.add(test.getResult((double) DATA_ROTATE_1 / (double) 2));
                                        distanceDataLists.add(totalDistance);
                                        distanceDataChartLists.add(totalDistance);
                                    } else if (DATA_ROTATE_1 == 2) {
                                        speedDataLists.add((ySpeed[0] + ySpeed[1]) / 2);//预设速度值,以后可以取这个数组出来看看是否达到预期
                                        heightDataLists.add((yHeight[0] + yHeight[1]) / 2);
                                        distanceDataLists.add(totalDistance);
                                        distanceDataChartLists.add(totalDistance);
                                    }
                                }
                            }
                        }
                        // Remembers the last speed entry when a new fastest speed appears, as in
                        // the other parsers.
                        if (record_max_speed < speed) {
                            record_max_speed = speed;
                            maxSpeedSequence = speedDataLists.size() - 1;
                        }
                        //暂存当前点记录的高度
                        currentHeight = tmpHeight;
                        //记录最高点
                        if (maxHeight < currentHeight) {
                            maxHeight = (int) currentHeight;
                        }
                        //记录最低点
                        if (minHeight > currentHeight) {
                            minHeight = (int) currentHeight;
                        }
                        // Segment distance and time restart only after an accepted point, so
                        // rejected hops roll into the next segment.
                        distance = 0;
                        totalTimeMoving = 0;
                    } else {
                        // Rejected points are taken back out of the emission counter.
                        count--;
                    }
                    // The previous coordinate moves on for every non-empty point, accepted or
                    // rejected, so each hop is always measured between neighbours.
                    newTmpLng = tmpLng;
                    newTmpLat = tmpLat;
                }
            }
            if (record_max_speed <= maxSpeedLimited && (!speedDataLists.isEmpty()) && maxSpeedSequence >= 0) {
                speedDataLists.set(maxSpeedSequence, maxSpeedLimited);
            }
            // Same first and last label adjustment as in the other parsers, without hiding any
            // containers when there are too few labels.
            if (this.distanceDataChartLists.size() > 1) {
                this.distanceDataChartLists.set(0, 0d);
                int last = this.distanceDataChartLists.size() - 1;
                this.distanceDataChartLists.set(last, (double) this.record.getDistance());
            }
            this.record.setMaxHeight(maxHeight);
            this.record.setMinHeight(minHeight);
            showChartViews();
        }
    }

    /**
     * Draws every chart from the current lists. Fewer than two cumulative distances means nothing
     * to plot, and the method returns with all containers as they were. Heart-rate, cadence and
     * power charts follow their flags, while the speed-and-elevation and elevation charts are
     * drawn on every call that passes the check.
     */
    private void showChartViews() {
        if (distanceDataLists.size() < 2) {
            return;
        }
        if (isNeedShowHeartRate) {
            llRecordChartHeartSpeed.setVisibility(View.VISIBLE);
            llRecordChartHeartSection.setVisibility(View.VISIBLE);
            showHeartRateChart();
            showHeartSectionChart();
        } else {
            llRecordChartHeartSpeed.setVisibility(View.GONE);
            llRecordChartHeartSection.setVisibility(View.GONE);
        }
        if (isNeedShowCadence) {
            llRecordChartCadence.setVisibility(View.VISIBLE);
            showCadenceChart();
        } else {
            llRecordChartCadence.setVisibility(View.GONE);
        }
        if (isNeedShowPower) {
            llRecordChartPower.setVisibility(View.VISIBLE);
            llRecordChartPowerSection.setVisibility(View.VISIBLE);
            showPowerChart();
            showPowerSectionChart();
        } else {
            llRecordChartPower.setVisibility(View.GONE);
            llRecordChartPowerSection.setVisibility(View.GONE);
        }
        showSpeedHeightChart();
        showHeightChart();
    }

    /**
     * Heart-rate and speed chart: the left axis top depends on the record's maximum heart rate,
     * the right axis range on its maximum speed, and a dashed limit line marks the average heart
     * rate.
     */
    private void showHeartRateChart() {
        ArrayList<Entry> valueHeartRate = new ArrayList<Entry>();
        ArrayList<Entry> valueSpeed = new ArrayList<Entry>();
        // Integer division matching the scale of the series: 45300 gives 45, and the right axis
        // then runs from 0 to 50.
        int maxSpeedValue = record.getMaxSpeed() / 1000;
        int avgHeartRateValue = record.getAvgHeartRate();
        LimitLine ll1 = new LimitLine(avgHeartRateValue, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll1.setLineColor(getResources().getColor(R.color.darkYellow));
        ll1.setTextSize(8f);
        YAxis leftAxis = chartRecordChartHeartSpeed.getAxisLeft();
        YAxis rightAxis = chartRecordChartHeartSpeed.getAxisRight();
        if (record.getMaxHeartRate() >= 200) {
            leftAxis.setAxisMaximum(300f);
        } else {
            leftAxis.setAxisMaximum(200f);
        }
        leftAxis.setAxisMinimum(0f);
        leftAxis.addLimitLine(ll1);
        // Speed range in steps of 50, for example 73 gives 0 to 100 and 180 gives 0 to 200; above
        // 400 no range is set here.
        if (maxSpeedValue <= 50) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(50);
        } else if (50 < maxSpeedValue && maxSpeedValue <= 100) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(100);
        } else if (100 < maxSpeedValue && maxSpeedValue <= 150) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(150);
        } else if (150 < maxSpeedValue && maxSpeedValue <= 200) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(200);
        } else if (200 < maxSpeedValue && maxSpeedValue <= 250) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(250);
        } else if (250 < maxSpeedValue && maxSpeedValue <= 300) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(300);
        } else if (300 < maxSpeedValue && maxSpeedValue <= 350) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(350);
        } else if (350 < maxSpeedValue && maxSpeedValue <= 400) {
            rightAxis.setAxisMinimum(0);
            rightAxis.setAxisMaximum(400);
        }
        // Fewer than two heart-rate values hides the container and leaves any earlier data in the
        // chart untouched.
        if (heartRateDataLists.size() < 2) {
            llRecordChartHeartSpeed.setVisibility(View.GONE);
        } else {
            llRecordChartHeartSpeed.setVisibility(View.VISIBLE);
            // Entries use the list index as x, the same index the formatter below looks up in
            // distanceDataChartLists.
            for (int index = 0; index < heartRateDataLists.size(); index++) {
                valueHeartRate.add(new Entry(index, heartRateDataLists.get(index).floatValue()));
            }
            for (int index = 0; index < speedDataLists.size(); index++) {
                valueSpeed.add(new Entry(index, speedDataLists.get(index).floatValue()));
            }
            LineDataSet dataSpeed = new LineDataSet(valueSpeed, getString(R.string.record_chart_speed_unit));
            dataSpeed.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataSpeed.setColor(getResources().getColor(R.color.lightSpeed));
            dataSpeed.setLineWidth(1f);//线宽
            dataSpeed.setFormLineWidth(1f);//设置线宽
            dataSpeed.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));//设置虚线的长度
            dataSpeed.setFormSize(15.f);//设置图例大小
            dataSpeed.setDrawValues(false);
            dataSpeed.setDrawFilled(true);
            dataSpeed.setDrawCircles(false);
            dataSpeed.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            // Fill drawables are used from API 18 up, with a plain fill colour on older systems.
            if (Utils.getSDKInt() >= 18) {
                dataSpeed.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.fade_speed));
            } else {
                dataSpeed.setFillColor(getResources().getColor(R.color.lightSpeed));
            }
            LineDataSet dataHeartRate = new LineDataSet(valueHeartRate, getString(R.string.record_chart_heart_rate_unit));
            dataHeartRate.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataHeartRate.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataHeartRate.setColor(getResources().getColor(R.color.darkYellow));
            dataHeartRate.setDrawFilled(true);
            dataHeartRate.setLineWidth(1f);//线宽
            dataHeartRate.setDrawValues(false);
            dataHeartRate.setDrawFilled(true);
            dataHeartRate.setDrawCircles(false);
            if (Utils.getSDKInt() >= 18) {
                dataHeartRate.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.fade_red));
            } else {
                dataHeartRate.setFillColor(getResources().getColor(R.color.darkYellow));
            }
            ArrayList<ILineDataSet> dataSetsM = new ArrayList<ILineDataSet>();
            // Speed is added first so the heart-rate line is drawn over it.
            dataSetsM.add(dataSpeed);
            dataSetsM.add(dataHeartRate);
            LineData lineDataSpeedHeartRate = new LineData(dataSetsM);
            chartRecordChartHeartSpeed.setData(lineDataSpeedHeartRate);
            // Fewer than seven points get one label per point; more get six forced labels spread
            // over the x range.
            if (heartRateDataLists.size() < 7) {
                chartRecordChartHeartSpeed.getXAxis().setLabelCount(heartRateDataLists.size(), true);
            } else {
                chartRecordChartHeartSpeed.getXAxis().setLabelCount(6, true);
            }
            // Turns an x index into a distance label; an index outside the label list gives an
            // empty string. Records of 1000 or less are labelled in metres rounded to whole
            // numbers, longer ones in kilometres to one decimal, so a label distance of 6200.0 on
            // a 12400 record is built from 6.2 followed by "km".
            chartRecordChartHeartSpeed.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int unitNumber = (int) value;
                    if (unitNumber < 0 || unitNumber > distanceDataChartLists.size() - 1) {
                        return "";
                    } else if (record.getDistance() < 1001L) {
                        return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber), 0) + "m");
                    } else {
                        return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber) / 1000.0, 1) + "km");
                    }
                }
            });
            // The chart recalculates from the new data before the vertical animation redraws it.
            chartRecordChartHeartSpeed.notifyDataSetChanged();
            chartRecordChartHeartSpeed.animateY(500);
        }
    }

    /**
     * Elevation-only chart. The axis range comes from the record's heights; when data from an
     * earlier draw is present, the existing data set is refilled so its styling and formatter are
     * kept.
     */
    private void showHeightChart() {
        ArrayList<Entry> heightValue = new ArrayList<Entry>();
        int maxHeight = record.getMaxHeight();
        int minHeight = record.getMinHeight();
        YAxis leftAxis = chartRecordChartHeight.getAxisLeft();

        // Axis top from the maximum height: 60 gives 100, 730 gives 1000 and 2800 gives 3000,
        // while a maximum of 0 or below gives 0.
        if (maxHeight <= 0) {
            leftAxis.setAxisMaximum(0);
        } else if (0 < maxHeight && maxHeight < 100) {
            leftAxis.setAxisMaximum(100);
        } else if (100 < maxHeight && maxHeight <= 500) {
            leftAxis.setAxisMaximum(500);
        } else if (500 < maxHeight && maxHeight <= 1000) {
            leftAxis.setAxisMaximum(1000);
        } else if (1000 < maxHeight && maxHeight <= 1500) {
            leftAxis.setAxisMaximum(1500);
        } else if (1500 < maxHeight && maxHeight <= 2000) {
            leftAxis.setAxisMaximum(2000);
        } else if (2000 < maxHeight && maxHeight <= 2500) {
            leftAxis.setAxisMaximum(2500);
        } else if (2500 < maxHeight && maxHeight <= 3000) {
            leftAxis.setAxisMaximum(3000);
        } else if (3500 < maxHeight && maxHeight <= 4000) {
            leftAxis.setAxisMaximum(4000);
        } else if (4000 < maxHeight && maxHeight <= 4500) {
            leftAxis.setAxisMaximum(4500);
        } else if (4500 < maxHeight && maxHeight <= 5000) {
            leftAxis.setAxisMaximum(5000);
        } else if (5000 < maxHeight && maxHeight <= 5500) {
            leftAxis.setAxisMaximum(5500);
        } else if (5500 < maxHeight && maxHeight <= 6000) {
            leftAxis.setAxisMaximum(6000);
        } else if (6000 < maxHeight && maxHeight <= 6500) {
            leftAxis.setAxisMaximum(6500);
        } else if (6500 < maxHeight && maxHeight <= 7000) {
            leftAxis.setAxisMaximum(7000);
        }
        // Axis bottom from the minimum height: 0 or above gives 0, -40 gives -100 and -300 gives
        // -500.
        if (minHeight >= 0) {
            leftAxis.setAxisMinimum(0);
        } else if (-100 < minHeight && minHeight < 0) {
            leftAxis.setAxisMinimum(-100);
        } else if (-500 < minHeight && minHeight < -99) {
            leftAxis.setAxisMinimum(-500);
        } else if (-1000 < minHeight && minHeight <= -500) {
            leftAxis.setAxisMinimum(-1000);
        } else if (-1500 < minHeight && minHeight <= -1000) {
            leftAxis.setAxisMinimum(-1500);
        } else if (-2000 < minHeight && minHeight <= -5000) {
            leftAxis.setAxisMinimum(-2000);
        }
        // Fewer than two heights only sets the text the chart shows while it holds no data.
        if (heightDataLists.size() < 2) {
            chartRecordChartHeight.setNoDataText(getString(R.string.record_chart_empty));
        } else {
            for (int index = 0; index < heightDataLists.size(); index++) {
                heightValue.add(new Entry(index, heightDataLists.get(index).floatValue()));
            }
            //Height
            if (chartRecordChartHeight.getData() != null &&
                    chartRecordChartHeight.getData().getDataSetCount() > 0) {
                //得到ChartData中的LineDataSet对象
                //由于ChartData可以有多个LineDataSet，所以需要制定索引号，这里为0
                LineDataSet setHeight = (LineDataSet) chartRecordChartHeight.getData()
                        .getDataSetByIndex(0);
                //替换数据集中的点
                setHeight.setValues(heightValue);
                //通知ChartData，数据已发生变化
                chartRecordChartHeight.getData().notifyDataChanged();
                //通知图表本身刷新
                chartRecordChartHeight.notifyDataSetChanged();
            } else {
                LineDataSet dataHeight = new LineDataSet(heightValue, getString(R.string.record_chart_height_unit));
                dataHeight.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataHeight.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataHeight.setColor(getResources().getColor(R.color.grey));
                dataHeight.setDrawFilled(true);
                dataHeight.setLineWidth(1f);//线宽
                dataHeight.setDrawValues(false);
                dataHeight.setDrawFilled(true);
                dataHeight.setDrawCircles(false);
                // The lower edge of the fill comes from HeightFillFormatter instead of the library
                // default.
                dataHeight.setFillFormatter(new HeightFillFormatter());
                if (Utils.getSDKInt() >= 18) {
                    dataHeight.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                            R.drawable.fade_height2));
                } else {
                    dataHeight.setFillColor(getResources().getColor(R.color.lightHeight));
                }
                ArrayList<ILineDataSet> dataSetsM = new ArrayList<ILineDataSet>();
                // add the data sets
                dataSetsM.add(dataHeight);
                LineData lineDataHeight = new LineData(dataSetsM);
                chartRecordChartHeight.setData(lineDataHeight);
                if (heightDataLists.size() < 7) {
                    chartRecordChartHeight.getXAxis().setLabelCount(heightDataLists.size(), true);
                } else {
                    chartRecordChartHeight.getXAxis().setLabelCount(6, true);
                }
                chartRecordChartHeight.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        int unitNumber = (int) value;
                        if (unitNumber < 0 || unitNumber > distanceDataChartLists.size() - 1) {
                            return "";
                        } else if (record.getDistance() < 1001L) {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber), 0) + "m");
                        } else {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber) / 1000.0, 1) + "km");
                        }
                    }
                });
                chartRecordChartHeight.notifyDataSetChanged();
            }
            // Both paths animate, so a refilled chart also redraws with the vertical animation.
            chartRecordChartHeight.animateY(500);
        }
    }

    /**
     * Speed-and-elevation chart. Speed goes on the left axis with a dashed line at the average
     * speed, elevation on the right axis, and the ranges use the same steps as showHeartRateChart
     * for speed and showHeightChart for height. The data is rebuilt on every call rather than
     * refilled.
     */
    private void showSpeedHeightChart() {
        ArrayList<Entry> heightValue = new ArrayList<Entry>();
        ArrayList<Entry> speedValue = new ArrayList<Entry>();
        int maxSpeedValue = record.getMaxSpeed() / 1000;
        // Integer division again, so an average of 21500 puts the limit line at 21.
        int avgSpeedValue = record.getAvgSpeed() / 1000;
        LimitLine ll1 = new LimitLine(avgSpeedValue, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll1.setLineColor(getResources().getColor(R.color.darkSkyBlue));
        ll1.setTextSize(8f);
        int maxHeight = record.getMaxHeight();
        int minHeight = record.getMinHeight();
        YAxis leftAxis = chartRecordChartSpeedHeight.getAxisLeft();
        YAxis rightAxis = chartRecordChartSpeedHeight.getAxisRight();
        leftAxis.addLimitLine(ll1);
        if (maxSpeedValue <= 50) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(50);
        } else if (50 < maxSpeedValue && maxSpeedValue <= 100) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(100);
        } else if (100 < maxSpeedValue && maxSpeedValue <= 150) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(150);
        } else if (150 < maxSpeedValue && maxSpeedValue <= 200) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(200);
        } else if (200 < maxSpeedValue && maxSpeedValue <= 250) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(250);
        } else if (250 < maxSpeedValue && maxSpeedValue <= 300) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(300);
        } else if (300 < maxSpeedValue && maxSpeedValue <= 350) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(350);
        } else if (350 < maxSpeedValue && maxSpeedValue <= 400) {
            leftAxis.setAxisMinimum(0);
            leftAxis.setAxisMaximum(400);
        }
        if (maxHeight <= 0) {
            rightAxis.setAxisMaximum(0);
        } else if (0 < maxHeight && maxHeight < 100) {
            rightAxis.setAxisMaximum(100);
        } else if (100 < maxHeight && maxHeight <= 500) {
            rightAxis.setAxisMaximum(500);
        } else if (500 < maxHeight && maxHeight <= 1000) {
            rightAxis.setAxisMaximum(1000);
        } else if (1000 < maxHeight && maxHeight <= 1500) {
            rightAxis.setAxisMaximum(1500);
        } else if (1500 < maxHeight && maxHeight <= 2000) {
            rightAxis.setAxisMaximum(2000);
        } else if (2000 < maxHeight && maxHeight <= 2500) {
            rightAxis.setAxisMaximum(2500);
        } else if (2500 < maxHeight && maxHeight <= 3000) {
            rightAxis.setAxisMaximum(3000);
        } else if (3500 < maxHeight && maxHeight <= 4000) {
            rightAxis.setAxisMaximum(4000);
        } else if (4000 < maxHeight && maxHeight <= 4500) {
            rightAxis.setAxisMaximum(4500);
        } else if (4500 < maxHeight && maxHeight <= 5000) {
            rightAxis.setAxisMaximum(5000);
        } else if (5000 < maxHeight && maxHeight <= 5500) {
            rightAxis.setAxisMaximum(5500);
        } else if (5500 < maxHeight && maxHeight <= 6000) {
            rightAxis.setAxisMaximum(6000);
        } else if (6000 < maxHeight && maxHeight <= 6500) {
            rightAxis.setAxisMaximum(6500);
        } else if (6500 < maxHeight && maxHeight <= 7000) {
            rightAxis.setAxisMaximum(7000);
        }
        if (minHeight >= 0) {
            rightAxis.setAxisMinimum(0);
        } else if (-100 < minHeight && minHeight < 0) {
            rightAxis.setAxisMinimum(-100);
        } else if (-500 < minHeight && minHeight < -99) {
            rightAxis.setAxisMinimum(-500);
        } else if (-1000 < minHeight && minHeight <= -500) {
            rightAxis.setAxisMinimum(-1000);
        } else if (-1500 < minHeight && minHeight <= -1000) {
            rightAxis.setAxisMinimum(-1500);
        } else if (-2000 < minHeight && minHeight <= -5000) {
            rightAxis.setAxisMinimum(-2000);
        }
        // Both series use index x values, and the elevation list's size decides whether anything
        // is drawn.
        if (heightDataLists.size() < 2) {
            chartRecordChartSpeedHeight.setNoDataText(getString(R.string.record_chart_empty));
        } else {
            for (int index = 0; index < heightDataLists.size(); index++) {
                heightValue.add(new Entry(index, heightDataLists.get(index).floatValue()));
            }
            for (int index = 0; index < speedDataLists.size(); index++) {
                speedValue.add(new Entry(index, speedDataLists.get(index).floatValue()));
            }
            LogUtil.e("RecordChartFragment", "++++++++++++++++++++++++++++++++");
            LineDataSet dataSpeed = new LineDataSet(speedValue, getString(R.string.record_chart_speed_unit));
            dataSpeed.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSpeed.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSpeed.setColor(getResources().getColor(R.color.darkSkyBlue));
            dataSpeed.setDrawFilled(true);
            dataSpeed.setLineWidth(1f);//线宽
            dataSpeed.setDrawValues(false);
            dataSpeed.setDrawFilled(true);
            dataSpeed.setDrawCircles(false);
            if (Utils.getSDKInt() >= 18) {
                dataSpeed.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.fade_blue));
            } else {
                dataSpeed.setFillColor(getResources().getColor(R.color.darkSkyBlue));
            }
            LineDataSet dataHeight = new LineDataSet(heightValue, getString(R.string.record_chart_height_unit));
            dataHeight.setAxisDependency(YAxis.AxisDependency.RIGHT);
            dataHeight.setColor(getResources().getColor(R.color.lightHeight));
            dataHeight.setLineWidth(1f);//线宽
            dataHeight.setFormLineWidth(1f);//设置线宽
            dataHeight.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));//设置虚线的长度
            dataHeight.setFormSize(15.f);//设置图例大小
            dataHeight.setDrawValues(false);
            dataHeight.setDrawFilled(true);
            dataHeight.setDrawCircles(false);
            dataHeight.setFillFormatter(new HeightFillFormatter());
            dataHeight.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            if (Utils.getSDKInt() >= 18) {
                dataHeight.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.fade_height));
            } else {
                dataHeight.setFillColor(getResources().getColor(R.color.lightHeight));
            }
            ArrayList<ILineDataSet> dataSetsM = new ArrayList<ILineDataSet>();
            // add the data sets
            dataSetsM.add(dataHeight);
            // Elevation is added before speed, so the speed line is drawn on top.
            dataSetsM.add(dataSpeed);
            LineData lineDataSpeedHeight = new LineData(dataSetsM);
            chartRecordChartSpeedHeight.setData(lineDataSpeedHeight);
            if (heightDataLists.size() < 7) {
                chartRecordChartSpeedHeight.getXAxis().setLabelCount(heightDataLists.size(), true);
            } else {
                chartRecordChartSpeedHeight.getXAxis().setLabelCount(6, true);
            }
            chartRecordChartSpeedHeight.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int unitNumber = (int) value;
                    if (unitNumber < 0 || unitNumber > distanceDataChartLists.size() - 1) {
                        return "";
                    } else if (record.getDistance() < 1001L) {
                        return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber), 0) + "m");
                    } else {
                        return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber) / 1000.0, 1) + "km");
                    }
                }
            });
            chartRecordChartSpeedHeight.notifyDataSetChanged();
            chartRecordChartSpeedHeight.animateY(500);
        }
    }

    /**
     * Cadence chart with a dashed line at the average cadence. Unlike the other line charts it has
     * no minimum-size check, so it is filled even with a single value, and it refills an existing
     * data set when one is present.
     */
    private void showCadenceChart() {
        ArrayList<Entry> cadenceValue = new ArrayList<Entry>();
        int maxCadenceValue = record.getMaxCadence();
        int avgCadenceValue = record.getAvgCadence();
        LimitLine ll1 = new LimitLine(avgCadenceValue, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll1.setLineColor(getResources().getColor(R.color.color_theme_light_green));
        ll1.setTextSize(8f);
        YAxis leftAxis = chartRecordChartCadence.getAxisLeft();
        leftAxis.addLimitLine(ll1);
        // Axis top from the maximum cadence: 95 gives 150 and 180 gives 200.
        if (maxCadenceValue <= 150) {
            chartRecordChartCadence.getAxisLeft().setAxisMinimum(0);
            chartRecordChartCadence.getAxisLeft().setAxisMaximum(150);
        } else if (150 < maxCadenceValue && maxCadenceValue < 200) {
            chartRecordChartCadence.getAxisLeft().setAxisMinimum(0);
            chartRecordChartCadence.getAxisLeft().setAxisMaximum(200);
        } else if (200 < maxCadenceValue && maxCadenceValue < 250) {
            chartRecordChartCadence.getAxisLeft().setAxisMinimum(0);
            chartRecordChartCadence.getAxisLeft().setAxisMaximum(250);
        }
        for (int index = 0; index < cadenceDataLists.size(); index++) {
            cadenceValue.add(new Entry(index, cadenceDataLists.get(index).floatValue()));
        }
        //cadence
        if (chartRecordChartCadence.getData() != null &&
                chartRecordChartCadence.getData().getDataSetCount() > 0) {
            //得到ChartData中的LineDataSet对象
            //由于ChartData可以有多个LineDataSet，所以需要制定索引号，这里为0
            LineDataSet setCadence = (LineDataSet) chartRecordChartCadence.getData()
                    .getDataSetByIndex(0);
            //替换数据集中的点
            setCadence.setValues(cadenceValue);
            //通知ChartData，数据已发生变化
            chartRecordChartCadence.getData().notifyDataChanged();
            //通知图表本身刷新
            chartRecordChartCadence.notifyDataSetChanged();
        } else {
            // First build only: styling, label count and the distance formatter are set here and
            // kept by later refills.
            LineDataSet dataCadance = new LineDataSet(cadenceValue, getString(R.string.device_cadence_cadence));
            dataCadance.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataCadance.setColor(getResources().getColor(R.color.color_theme_light_green));
            dataCadance.setLineWidth(1f);//线宽
            dataCadance.setFormLineWidth(1f);//设置线宽
            dataCadance.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));//设置虚线的长度
            dataCadance.setFormSize(15.f);//设置图例大小
            dataCadance.setDrawValues(false);
            dataCadance.setDrawFilled(true);
            dataCadance.setDrawCircles(false);
            if (Utils.getSDKInt() >= 18) {
                dataCadance.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.fade_cadance));
            } else {
                dataCadance.setFillColor(getResources().getColor(R.color.color_theme_light_green));
            }
            dataCadance.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            ArrayList<ILineDataSet> dataSetsM = new ArrayList<ILineDataSet>();
            // add the data sets
            dataSetsM.add(dataCadance);
            LineData lineDataCadence = new LineData(dataSetsM);
            chartRecordChartCadence.setData(lineDataCadence);
            if (cadenceDataLists.size() < 7) {
                chartRecordChartCadence.getXAxis().setLabelCount(cadenceDataLists.size(), true);
            } else {
                chartRecordChartCadence.getXAxis().setLabelCount(6, true);
            }
            chartRecordChartCadence.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    int unitNumber = (int) value;
                    if (unitNumber < 0 || unitNumber > distanceDataChartLists.size() - 1) {
                        return "";
                    } else if (record.getDistance() < 1001L) {
                        return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber), 0) + "m");
                    } else {
                        return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber) / 1000.0, 1) + "km");
                    }
                }
            });
            chartRecordChartCadence.notifyDataSetChanged();
        }
        chartRecordChartCadence.animateY(500);
    }

    /**
     * Heart-rate zone bar chart. For the local user the zone scheme stored through ShareUtil
     * decides both the label and the bounds; for anyone else the label shows 220 minus age and the
     * settings button is hidden. calculateHeartSection then counts samples into five zones, and
     * the bars show those counts.
     */
    private void showHeartSectionChart() {
        if (isSelf) {
            // heartType is a field read by calculateHeartSection, so it has to be set before that
            // call; for another user's record it keeps its last value, 0 on a fresh fragment.
            heartType = ShareUtil.getHeartSectionType(getActivity());
            if (heartType == 0) {
                tvRecordChartHeartSectionType.setText(getString(R.string.record_chart_basic_default_heart) + getString(R.string.record_chart_basic_heart_bmp));
            } else if (heartType == 1) {
                int value1 = ShareUtil.getHeartSectionData1(getActivity());
                tvRecordChartHeartSectionType.setText(getString(R.string.record_chart_basic_max_heart) + value1 + getString(R.string.record_chart_basic_heart_bmp));
            } else if (heartType == 2) {
                ShareUtil.getHeartSectionData1(getActivity());
                tvRecordChartHeartSectionType.setText(getString(R.string.record_chart_basic_reserve_heart));
            } else if (heartType == 3) {
                int value1 = ShareUtil.getHeartSectionData1(getActivity());
                tvRecordChartHeartSectionType.setText(getString(R.string.record_chart_basic_threshold_heart) + value1 + getString(R.string.record_chart_basic_heart_bmp));
            }
        } else {
            tvRecordChartHeartSectionType.setText(getString(R.string.record_chart_basic_heart) + (220 - age) + getString(R.string.record_chart_basic_heart_bmp));
            btnRecordChartHeartSection.setVisibility(View.GONE);
        }
        ArrayList<BarEntry> yValsHeartSection = new ArrayList<BarEntry>();
        // Zone counts and labels are recomputed from allHeartDataLists before the bars are built.
        calculateHeartSection();
        // An empty label list means no sample fell into any zone.
        if (heartSectionTimeList.size() < 2 || sectionShowList.size() < 1) {//心率区间图
            llRecordChartHeartSection.setVisibility(View.GONE);
        } else {
            llRecordChartHeartSection.setVisibility(View.VISIBLE);
            for (int index = 0; index < heartSectionTimeList.size(); index++) {//显示心率区间图
                yValsHeartSection.add(new BarEntry(index, heartSectionTimeList.get(index)));
            }
            if (chartRecordChartHeartSection.getData() != null &&
                    chartRecordChartHeartSection.getData().getDataSetCount() > 0) {
                BarDataSet set1 = (BarDataSet) chartRecordChartHeartSection.getData().getDataSetByIndex(0);
                set1.setValues(yValsHeartSection);
                set1.setDrawValues(false);
                //获取左侧坐标轴的线对象，设置最大值（这里的LeftAxis指的是柱状图左边那条线）
                chartRecordChartHeartSection.getAxisLeft().setAxisMaximum(maxHeartSectionTime);
                chartRecordChartHeartSection.getData().notifyDataChanged();
                chartRecordChartHeartSection.notifyDataSetChanged();
            } else {
                BarDataSet set1 = new BarDataSet(yValsHeartSection, getString(R.string.record_chart_basic_heart_section));
                //为每一根Bar指定颜色
                set1.setColors(MATERIAL_COLORS);
                //不显示Bar的数值
                set1.setDrawValues(false);
                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set1);
                BarData data = new BarData(dataSets);
                //获取左侧坐标轴的线对象，设置最大值（这里的LeftAxis指的是柱状图左边那条线）
                chartRecordChartHeartSection.getAxisLeft().setAxisMaximum(maxHeartSectionTime);
                chartRecordChartHeartSection.setData(data);
                chartRecordChartHeartSection.notifyDataSetChanged();
            }
            chartRecordChartHeartSection.animateY(500);
        }
    }

    //心率区间
    int heartType = 0;
    /**
     * Per-zone sample counts, reset and refilled by calculateHeartSection.
     */
    int heartSectionTime1 = 0;
    int heartSectionTime2 = 0;
    int heartSectionTime3 = 0;
    int heartSectionTime4 = 0;
    int heartSectionTime5 = 0;
    /**
     * Axis maximum for the heart-rate bars; calculateHeartSection raises it to any zone count at
     * least as large.
     */
    int maxHeartSectionTime = 0;
    /**
     * Zone bounds: zone i runs from the i-th value to the next, and all six are set by
     * calculateHeartSection according to heartType.
     */
    int mHeartSection1 = 0;
    int mHeartSection2 = 0;
    int mHeartSection3 = 0;
    int mHeartSection4 = 0;
    int mHeartSection5 = 0;
    int mHeartSection6 = 0;
    /**
     * Five counts in zone order, used as the bar heights.
     */
    ArrayList<Integer> heartSectionTimeList = new ArrayList<Integer>();
    /**
     * Zone names of the form "low-high", copied into sectionList for the x labels.
     */
    String heartSectionName1 = "";
    String heartSectionName2 = "";
    String heartSectionName3 = "";
    String heartSectionName4 = "";
    String heartSectionName5 = "";

    /**
     * Builds the five zone bounds and names for the current heartType, counts the samples of
     * allHeartDataLists into the zones, and turns the counts into duration and percentage labels.
     * Type 0 uses fixed or age-based bounds, types 1 and 3 use one stored value, and type 2 uses
     * two.
     */
    private void calculateHeartSection() {
        if (heartType == 0) {//基础心率
            // The local user's default bounds are fixed; another user's are 60, 70, 80, 90 and 100
            // percent of 220 minus age with integer division, so age 25 gives 195 and bounds 117,
            // 136, 156, 175 and 195, the same values as the fixed set.
            if (isSelf) {
                mHeartSection1 = 0;
                mHeartSection2 = 117;
                mHeartSection3 = 136;
                mHeartSection4 = 156;
                mHeartSection5 = 175;
                mHeartSection6 = 195;
            } else {
                mHeartSection1 = 0;
                mHeartSection2 = (220 - age) * 60 / 100;
                mHeartSection3 = (220 - age) * 70 / 100;
                mHeartSection4 = (220 - age) * 80 / 100;
                mHeartSection5 = (220 - age) * 90 / 100;
                mHeartSection6 = (220 - age) * 100 / 100;
            }
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6;
        } else if (heartType == 1) {//最大心率
            // Type 1 takes the percentages of the single stored value: 180 gives 108, 126, 144,
            // 162 and 180.
            int value1 = ShareUtil.getHeartSectionData1(getActivity());
            mHeartSection1 = 0;
            mHeartSection2 = value1 * 60 / 100;
            mHeartSection3 = value1 * 70 / 100;
            mHeartSection4 = value1 * 80 / 100;
            mHeartSection5 = value1 * 90 / 100;
            mHeartSection6 = value1 * 100 / 100;
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6;
        } else if (heartType == 2) {//储备心率HRR
            int value1 = ShareUtil.getHeartSectionData1(getActivity());//最大心率
            int value2 = ShareUtil.getHeartSectionData2(getActivity());//静息心率
            // Each bound is a share of the reserve (first value minus second) plus the second
            // stored value. For example, 190 and 60 give zones starting 60, 138, 151, and so on.
            mHeartSection1 = 0 + value2;
            mHeartSection2 = (value1 - value2) * 60 / 100 + value2;
            mHeartSection3 = (value1 - value2) * 70 / 100 + value2;
            mHeartSection4 = (value1 - value2) * 80 / 100 + value2;
            mHeartSection5 = (value1 - value2) * 90 / 100 + value2;
            mHeartSection6 = (value1 - value2) * 100 / 100 + value2;
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6;
        } else if (heartType == 3) {//乳酸阈值心率LTHR
            // Type 3 uses 80, 89, 95 and 100 percent of the stored value, with the last two bounds
            // equal, so the fifth zone is open-ended and its name ends with "+". A stored 170
            // gives 136, 151, 161 and 170.
            int value1 = ShareUtil.getHeartSectionData1(getActivity());//乳酸阈值心率
            mHeartSection1 = 0;
            mHeartSection2 = value1 * 80 / 100;
            mHeartSection3 = value1 * 89 / 100;
            mHeartSection4 = value1 * 95 / 100;
            mHeartSection6 = mHeartSection5 = value1 * 100 / 100;
            heartSectionName1 = mHeartSection1 + "-" + mHeartSection2;
            heartSectionName2 = mHeartSection2 + "-" + mHeartSection3;
            heartSectionName3 = mHeartSection3 + "-" + mHeartSection4;
            heartSectionName4 = mHeartSection4 + "-" + mHeartSection5;
            heartSectionName5 = mHeartSection5 + "-" + mHeartSection6 + "+";
        }

        //统计心率区间
        heartSectionTime1 = 0;
        heartSectionTime2 = 0;
        heartSectionTime3 = 0;
        heartSectionTime4 = 0;
        heartSectionTime5 = 0;
        heartSectionTimeList.clear();
        sectionList.clear();
        sectionShowList.clear();
        // Types 0, 1 and 2 use half-open zones, lower bound included and upper excluded, with the
        // fifth zone closed at its top. Under the default bounds a value of 175 lands in the fifth
        // zone, and a value above the sixth bound is counted nowhere. Zeros from points without a
        // reading fall in the first zone whenever its lower bound is 0.
        if (heartType != 2 && heartType != 3) {
            for (int i = 0; i < allHeartDataLists.size(); i++) {//allHeartDataLists为有效数据（速度未超过上限）
                if (mHeartSection1 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection2) {
                    heartSectionTime1++;
                } else if (mHeartSection2 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection3) {
                    heartSectionTime2++;
                } else if (mHeartSection3 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection4) {
                    heartSectionTime3++;
                } else if (mHeartSection4 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection5) {
                    heartSectionTime4++;
                } else if (mHeartSection5 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) <= mHeartSection6) {
                    heartSectionTime5++;
                }
            }
        } else if (heartType == 2) {
            for (int i = 0; i < allHeartDataLists.size(); i++) {
                if (mHeartSection1 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection2) {
                    heartSectionTime1++;
                } else if (mHeartSection2 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection3) {
                    heartSectionTime2++;
                } else if (mHeartSection3 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection4) {
                    heartSectionTime3++;
                } else if (mHeartSection4 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection5) {
                    heartSectionTime4++;
                } else if (mHeartSection5 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) <= mHeartSection6) {
                    heartSectionTime5++;
                }
            }
        } else if (heartType == 3) {
            // Type 3 counts everything at or above the top bound in the fifth zone.
            for (int i = 0; i < allHeartDataLists.size(); i++) {
                if (mHeartSection1 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection2) {
                    heartSectionTime1++;
                } else if (mHeartSection2 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection3) {
                    heartSectionTime2++;
                } else if (mHeartSection3 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection4) {
                    heartSectionTime3++;
                } else if (mHeartSection4 <= allHeartDataLists.get(i) && allHeartDataLists.get(i) < mHeartSection5) {
                    heartSectionTime4++;
                } else if (mHeartSection6 <= allHeartDataLists.get(i)) {
                    heartSectionTime5++;
                }
            }
        }
        // The total counts only samples that landed in some zone, so percentages are shares of
        // those samples.
        int totalCount = heartSectionTime1 + heartSectionTime2 + heartSectionTime3 + heartSectionTime4 + heartSectionTime5;
        heartSectionTimeList.add(heartSectionTime1);
        heartSectionTimeList.add(heartSectionTime2);
        heartSectionTimeList.add(heartSectionTime3);
        heartSectionTimeList.add(heartSectionTime4);
        heartSectionTimeList.add(heartSectionTime5);
        //最大区间次数
        for (int i = 0; i < heartSectionTimeList.size(); i++) {
            if (maxHeartSectionTime <= heartSectionTimeList.get(i)) {
                maxHeartSectionTime = heartSectionTimeList.get(i);
            }
        }
        sectionList.add(heartSectionName1);
        sectionList.add(heartSectionName2);
        sectionList.add(heartSectionName3);
        sectionList.add(heartSectionName4);
        sectionList.add(heartSectionName5);
        // Each zone's time is its count times the record's duration divided by the total, in long
        // arithmetic, and its percentage is truncated. Counts 30, 50 and 20 out of 100 with a
        // duration of 3600 give 1080, 1800 and 720 seconds and 30, 50 and 20 percent; counts of 1,
        // 1 and 1 give 33 percent each.
        long duration = record.getDuration();//时间,单位秒
        // With no counted samples the container is hidden and sectionShowList stays empty, which
        // also makes showHeartSectionChart hide it.
        if (totalCount == 0) {
            llRecordChartHeartSection.setVisibility(View.GONE);
        } else {
            sectionShowList.add(" " + PublicUtils.secondToString2(heartSectionTime1 * duration / totalCount) + " " + heartSectionTime1 * 100 / totalCount + "%");
            sectionShowList.add(" " + PublicUtils.secondToString2(heartSectionTime2 * duration / totalCount) + " " + heartSectionTime2 * 100 / totalCount + "%");
            sectionShowList.add(" " + PublicUtils.secondToString2(heartSectionTime3 * duration / totalCount) + " " + heartSectionTime3 * 100 / totalCount + "%");
            sectionShowList.add(" " + PublicUtils.secondToString2(heartSectionTime4 * duration / totalCount) + " " + heartSectionTime4 * 100 / totalCount + "%");
            sectionShowList.add(" " + PublicUtils.secondToString2(heartSectionTime5 * duration / totalCount) + " " + heartSectionTime5 * 100 / totalCount + "%");
        }
    }

    //功率区间
    int powerSectionTime1 = 0;
    /**
     * Power zone state, parallel to the heart-rate fields but with six zones; mPowerSection6 and
     * mPowerSection7 are always assigned the same value, so the sixth zone starts where the fifth
     * ends.
     */
    int powerSectionTime2 = 0;
    int powerSectionTime3 = 0;
    int powerSectionTime4 = 0;
    int powerSectionTime5 = 0;
    int powerSectionTime6 = 0;
    int maxPowerSectionTime = 0;
    int mPowerSection1 = 0;
    int mPowerSection2 = 0;
    int mPowerSection3 = 0;
    int mPowerSection4 = 0;
    int mPowerSection5 = 0;
    int mPowerSection6 = 0;
    int mPowerSection7 = 0;
    String powerSectionName1 = "";
    String powerSectionName2 = "";
    String powerSectionName3 = "";
    String powerSectionName4 = "";
    String powerSectionName5 = "";
    String powerSectionName6 = "";
    ArrayList<Integer> powerSectionTimeList = new ArrayList<Integer>();

    /**
     * Chooses a power threshold, builds six zone bounds from it, counts the samples of
     * allPowerDataLists into the zones and builds the duration and percentage labels, also writing
     * the threshold into the type label.
     */
    private void calculatePowerSection() {
        int ftp;
        // The gender default is replaced by the value stored through ShareUtil whenever that value
        // is not zero.
        if ("0".equals(gender)) {
            ftp = 200;
        } else {
            ftp = 120;
        }
        int value1 = ShareUtil.getPowerSectionData(getActivity());
        if (value1 != 0) {
            ftp = value1;
        }
        String textViewString = getString(R.string.record_chart_basic_power_ftp) + ftp + " (w)";
        tvRecordChartPowerSectionType.setText(textViewString);

        //统计功率区间
        mPowerSection1 = 0;
        // Bounds are 56, 76, 91, 106 and 121 percent of the threshold with integer division: a
        // threshold of 200 gives 112, 152, 182, 212 and 242.
        mPowerSection2 = ftp * 56 / 100;
        mPowerSection3 = ftp * 76 / 100;
        mPowerSection4 = ftp * 91 / 100;
        mPowerSection5 = ftp * 106 / 100;
        mPowerSection6 = mPowerSection7 = ftp * 121 / 100;
        powerSectionTime1 = 0;
        powerSectionTime2 = 0;
        powerSectionTime3 = 0;
        powerSectionTime4 = 0;
        powerSectionTime5 = 0;
        powerSectionTime6 = 0;
        powerSectionTimeList.clear();
        sectionPowerList.clear();
        sectionShowPowerList.clear();
        // Zones one to five are half-open; the sixth takes every value at or above the top bound.
        // Zeros from points without power fall in the first zone.
        for (int i = 0; i < allPowerDataLists.size(); i++) {
            if (mPowerSection1 <= allPowerDataLists.get(i) && allPowerDataLists.get(i) < mPowerSection2) {
                powerSectionTime1++;
            } else if (mPowerSection2 <= allPowerDataLists.get(i) && allPowerDataLists.get(i) < mPowerSection3) {
                powerSectionTime2++;
            } else if (mPowerSection3 <= allPowerDataLists.get(i) && allPowerDataLists.get(i) < mPowerSection4) {
                powerSectionTime3++;
            } else if (mPowerSection4 <= allPowerDataLists.get(i) && allPowerDataLists.get(i) < mPowerSection5) {
                powerSectionTime4++;
            } else if (mPowerSection5 <= allPowerDataLists.get(i) && allPowerDataLists.get(i) < mPowerSection6) {
                powerSectionTime5++;
            } else if (mPowerSection7 <= allPowerDataLists.get(i)) {
                powerSectionTime6++;
            }
        }
        powerSectionName1 = mPowerSection1 + "-" + mPowerSection2;
        powerSectionName2 = mPowerSection2 + "-" + mPowerSection3;
        powerSectionName3 = mPowerSection3 + "-" + mPowerSection4;
        powerSectionName4 = mPowerSection4 + "-" + mPowerSection5;
        powerSectionName5 = mPowerSection5 + "-" + mPowerSection6;
        powerSectionName6 = mPowerSection6 + "-" + mPowerSection6 + "+";
        sectionPowerList.add(powerSectionName1);
        sectionPowerList.add(powerSectionName2);
        sectionPowerList.add(powerSectionName3);
        sectionPowerList.add(powerSectionName4);
        sectionPowerList.add(powerSectionName5);
        sectionPowerList.add(powerSectionName6);
        powerSectionTimeList.add(powerSectionTime1);
        powerSectionTimeList.add(powerSectionTime2);
        powerSectionTimeList.add(powerSectionTime3);
        powerSectionTimeList.add(powerSectionTime4);
        powerSectionTimeList.add(powerSectionTime5);
        powerSectionTimeList.add(powerSectionTime6);
        //最大区间次数
        for (int i = 0; i < powerSectionTimeList.size(); i++) {
            // Keeps the largest count as the power bar axis maximum.
            if (maxPowerSectionTime <= powerSectionTimeList.get(i)) {
                maxPowerSectionTime = powerSectionTimeList.get(i);
            }
        }

        // Same duration and percentage labels as the heart-rate zones, over six zones; with no
        // counted samples the container is hidden and the label list stays empty.
        int totalCount = powerSectionTime1 + powerSectionTime2 + powerSectionTime3 + powerSectionTime4 + powerSectionTime5 + powerSectionTime6;
        long duration = record.getDuration();//时间,单位秒
        if (totalCount == 0) {
            llRecordChartPowerSection.setVisibility(View.GONE);
        } else {
            sectionShowPowerList.add(" " + PublicUtils.secondToString2(powerSectionTime1 * duration / totalCount) + " " + powerSectionTime1 * 100 / totalCount + "%");
            sectionShowPowerList.add(" " + PublicUtils.secondToString2(powerSectionTime2 * duration / totalCount) + " " + powerSectionTime2 * 100 / totalCount + "%");
            sectionShowPowerList.add(" " + PublicUtils.secondToString2(powerSectionTime3 * duration / totalCount) + " " + powerSectionTime3 * 100 / totalCount + "%");
            sectionShowPowerList.add(" " + PublicUtils.secondToString2(powerSectionTime4 * duration / totalCount) + " " + powerSectionTime4 * 100 / totalCount + "%");
            sectionShowPowerList.add(" " + PublicUtils.secondToString2(powerSectionTime5 * duration / totalCount) + " " + powerSectionTime5 * 100 / totalCount + "%");
            sectionShowPowerList.add(" " + PublicUtils.secondToString2(powerSectionTime6 * duration / totalCount) + " " + powerSectionTime6 * 100 / totalCount + "%");
        }
    }

    /**
     * Power zone bar chart: counts are computed first, the settings button is shown only to the
     * local user, and bars are drawn from powerSectionTimeList with the axis top at the largest
     * count, refilling an existing data set when one is present.
     */
    private void showPowerSectionChart() {
        ArrayList<BarEntry> yValsPowerSection = new ArrayList<BarEntry>();
        calculatePowerSection();
        if (isSelf)
            btnRecordChartPowerSection.setVisibility(View.VISIBLE);
        else
            btnRecordChartPowerSection.setVisibility(View.GONE);
        if (powerSectionTimeList.size() < 2 || sectionShowPowerList.size() < 1) {
            llRecordChartPowerSection.setVisibility(View.GONE);
        } else {
            llRecordChartPowerSection.setVisibility(View.VISIBLE);
            // Bar x values are zone indices 0 to 5, the same indices the power section formatter
            // maps to names.
            for (int index = 0; index < powerSectionTimeList.size(); index++) {//显示功率区间图
                yValsPowerSection.add(new BarEntry(index, powerSectionTimeList.get(index)));
            }

            if (chartRecordChartPowerSection.getData() != null &&
                    chartRecordChartPowerSection.getData().getDataSetCount() > 0) {
                BarDataSet set1 = (BarDataSet) chartRecordChartPowerSection.getData().getDataSetByIndex(0);
                set1.setValues(yValsPowerSection);
                set1.setDrawValues(false);
                //获取左侧坐标轴的线对象，设置最大值（这里的LeftAxis指的是柱状图左边那条线）
                chartRecordChartPowerSection.getAxisLeft().setAxisMaximum(maxPowerSectionTime);
                chartRecordChartPowerSection.getData().notifyDataChanged();
                chartRecordChartPowerSection.notifyDataSetChanged();
            } else {
                BarDataSet set2 = new BarDataSet(yValsPowerSection, getString(R.string.record_chart_power_section));
                //为每一根Bar指定颜色
                set2.setColors(MATERIAL_COLORS2);
                //不显示Bar的数值
                set2.setDrawValues(false);
                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set2);
                BarData data = new BarData(dataSets);
                //获取左侧坐标轴的线对象，设置最大值（这里的LeftAxis指的是柱状图左边那条线）
                chartRecordChartPowerSection.getAxisLeft().setAxisMaximum(maxPowerSectionTime);
                chartRecordChartPowerSection.setData(data);
                chartRecordChartPowerSection.notifyDataSetChanged();
            }
            chartRecordChartPowerSection.animateY(500);
        }
    }

    /**
     * Power line chart with a dashed line at the average power. The axis top comes from the
     * maximum power: 350 gives 500, 800 gives 1000 and 1500 gives 2000. Unlike the other line
     * charts it animates along x.
     */
    private void showPowerChart() {
        ArrayList<Entry> powerValue = new ArrayList<Entry>();
        int maxPowerValue = record.getMaxPower();
        int avgPoweValue = record.getAvgPower();
        LimitLine ll1 = new LimitLine(avgPoweValue, "");
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        ll1.setLineColor(getResources().getColor(R.color.yellow));
        ll1.setTextSize(8f);
        chartRecordChartPower.getAxisLeft().addLimitLine(ll1);
        if (maxPowerValue <= 500) {
            chartRecordChartPower.getAxisLeft().setAxisMinimum(0);
            chartRecordChartPower.getAxisLeft().setAxisMaximum(500);
        } else if (500 < maxPowerValue && maxPowerValue < 1000) {
            chartRecordChartPower.getAxisLeft().setAxisMinimum(0);
            chartRecordChartPower.getAxisLeft().setAxisMaximum(1000);
        } else if (1000 < maxPowerValue && maxPowerValue < 2000) {
            chartRecordChartPower.getAxisLeft().setAxisMinimum(0);
            chartRecordChartPower.getAxisLeft().setAxisMaximum(2000);
        }
        // Fewer than two power values hides the container and leaves the chart's data as it was.
        if (powerDataLists.size() < 2) {
            llRecordChartPower.setVisibility(View.GONE);
        } else {
            llRecordChartPower.setVisibility(View.VISIBLE);
            for (int index = 0; index < powerDataLists.size(); index++) {
                powerValue.add(new Entry(index, powerDataLists.get(index).floatValue()));
            }
            //Power
            if (chartRecordChartPower.getData() != null &&
                    chartRecordChartPower.getData().getDataSetCount() > 0) {
                //得到ChartData中的LineDataSet对象
                //由于ChartData可以有多个LineDataSet，所以需要制定索引号，这里为0
                LineDataSet setPower = (LineDataSet) chartRecordChartPower.getData()
                        .getDataSetByIndex(0);
                //替换数据集中的点
                setPower.setValues(powerValue);
                //通知ChartData，数据已发生变化
                chartRecordChartPower.getData().notifyDataChanged();
                //通知图表本身刷新
                chartRecordChartPower.notifyDataSetChanged();
            } else {
                LineDataSet dataPower = new LineDataSet(powerValue, getString(R.string.record_chart_power_title));
                dataPower.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataPower.setColor(getResources().getColor(R.color.yellow));
                dataPower.setLineWidth(1f);//线宽
                dataPower.setFormLineWidth(1f);//设置线宽
                dataPower.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));//设置虚线的长度
                dataPower.setFormSize(15.f);//设置图例大小
                dataPower.setDrawValues(false);
                dataPower.setDrawFilled(true);
                dataPower.setDrawCircles(false);
                if (Utils.getSDKInt() >= 18) {
                    dataPower.setFillDrawable(ContextCompat.getDrawable(getActivity(),
                            R.drawable.fade_power));
                } else {
                    dataPower.setFillColor(getResources().getColor(R.color.yellow));
                }
                dataPower.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                ArrayList<ILineDataSet> dataSetsM = new ArrayList<ILineDataSet>();
                // add the data sets
                dataSetsM.add(dataPower);
                LineData lineDataPower = new LineData(dataSetsM);
                chartRecordChartPower.setData(lineDataPower);
                if (powerDataLists.size() < 7) {
                    chartRecordChartPower.getXAxis().setLabelCount(powerDataLists.size(), true);
                } else {
                    chartRecordChartPower.getXAxis().setLabelCount(6, true);
                }
                chartRecordChartPower.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        int unitNumber = (int) value;
                        if (unitNumber < 0 || unitNumber > distanceDataChartLists.size() - 1) {
                            return "";
                        } else if (record.getDistance() < 1001L) {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber), 0) + "m");
                        } else {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(unitNumber) / 1000.0, 1) + "km");
                        }
                    }
                });
                chartRecordChartPower.notifyDataSetChanged();
            }
            chartRecordChartPower.animateX(500);
        }
    }

    /**
     * Hides the four line chart containers when a track has a single point; the power and zone
     * containers are left unchanged.
     */
    private void toHideChartView() {
        llRecordChartHeartSpeed.setVisibility(View.GONE);
        llRecordChartSpeedHeight.setVisibility(View.GONE);
        llRecordChartCadence.setVisibility(View.GONE);
        llRecordChartHeight.setVisibility(View.GONE);
    }

    /**
     * Unregisters only when registered, pairing with the registration made in initParam.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 计算图形绘制的点
     */
    private double computerChartDeltaDistance(long mTotalDistance) {
        // Spacing between plotted points for tracks without speed fields, compared against segment
        // distance in loadChartDataWithOldTrack: a distance of 500 or more is split into 500
        // steps, so 20000 gives 40.0, while anything under 500 uses 1.0.
        double chart_step_distance;
        int count = 500;
        if (mTotalDistance >= count) {
            chart_step_distance = mTotalDistance / 500.0;
        } else {
            chart_step_distance = 1.0;
        }
        return chart_step_distance;
    }
}

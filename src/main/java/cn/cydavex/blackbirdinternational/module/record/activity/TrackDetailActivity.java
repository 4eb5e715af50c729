/*
 * Shows one recorded ride: the route on a Google map with start, end and position markers, an
 * altitude-over-distance line chart, and a seek bar that moves the position marker and fills the
 * metric text views for the chosen sample. The presenter gets the intent extras in initParam, is
 * asked for data in initData, and answers through drawRoute; the map arrives separately through
 * onMapReady. Drawing runs only once both the map and a non-empty route are present, so whichever
 * arrives last triggers it. The track string is then parsed by one of three loaders, picked by the
 * field count of its first row, into shared lists: heightDataLists and distanceDataChartLists feed
 * the chart, and the mShow* lists hold the per-sample values that the seek bar indexes.
 */
package cn.cydavex.blackbirdinternational.module.record.activity;

import android.content.Intent;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.record.RecordTrackDetailContract;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.record.helper.HeightFillFormatter;
import cn.cydavex.blackbirdinternational.module.record.helper.LinearRegression;
import cn.cydavex.blackbirdinternational.presenter.record.RecordTrackDetailPresenter;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;
import cn.cydavex.sdk.util.ScreenUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import java.util.ArrayList;
import java.util.List;

public class TrackDetailActivity extends BaseMvpCompatActivity<RecordTrackDetailContract.AbstractRecordTrackDetailPresenter>
        implements RecordTrackDetailContract.IRecordTrackDetailView, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    @BindView(R.id.view_center)
    View centerView;
    @BindView(R.id.img_btn_record_track_map_type)
    ImageView imgBtnMapType;

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;

    @BindView(R.id.chart_record_track_altitude_graph)
    LineChart chartRecordTrackAltitudeGraph;

    @BindView(R.id.tv_record_track_distance)
    TextView tvRecordTrackDistance;
    @BindView(R.id.tv_record_track_heart)
    TextView tvRecordTrackHeart;
    @BindView(R.id.tv_record_track_speed)
    TextView tvRecordTrackSpeed;
    @BindView(R.id.tv_record_track_time)
    TextView tvRecordTrackTime;
    @BindView(R.id.tv_record_track_height)
    TextView tvRecordTrackHeight;
    @BindView(R.id.tv_record_track_max_height)
    TextView tvRecordTrackMaxHeight;
    /**
     * Id looked up inside the map fragment's view tree by setMyLocationView; whichever view
     * carries it is moved to the bottom-left corner.
     */
    final int ZOOM_CONTROL_ID = 0x01;

    /**
     * Three quarters of the screen width in pixels, set in initMap. It is passed as both the width
     * and the height of the box the route bounds are fitted into. A 1080 px wide screen gives 810.
     */
    private int paddingWidth;

    @BindView(R.id.seek_bar_record_track_altitude_graph)
    SeekBar seekBarRecordTrackAltitudeGraph;
    @BindView(R.id.ll_record_track_info)
    LinearLayout llRecordTrackInfo;
    @BindView(R.id.img_record_track_position)
    ImageView imgRecordTrackPosition;

    /**
     * Marker placed at the last route point by setTrackCurrentPosition and moved by the seek bar.
     * mMap.clear() removes it from the map, so it is only valid after the latest draw.
     */
    private Marker positionMarker;
    @BindView(R.id.rl_record_track_altitude_graph)
    RelativeLayout rlRecordTrackAltitudeGraph;

    @BindView(R.id.ttv_record_track_temperature)
    TextView ttvRecordTrackTemperature;
    @BindView(R.id.tv_record_track_cadence)
    TextView tvRecordTrackCadence;
    @BindView(R.id.tv_record_track_power)
    TextView tvRecordTrackPower;
    @BindView(R.id.ll_record_track_info_other)
    LinearLayout llRecordTrackInfoOther;
    @BindView(R.id.tv_record_track_know)
    TextView tvRecordTrackKnow;
    @BindView(R.id.ll_record_track_know)
    LinearLayout llRecordTrackKnow;

    /**
     * Created in initParam. Marker moves and the delayed first display of sample data are posted
     * to it.
     */
    private Handler handler;

    /**
     * These three flags are only ever set to true, by the new-format loaders, when any sample has
     * a positive value. Any one of them makes llRecordTrackInfoOther visible.
     */
    private boolean isNeedShowPower = false;
    private boolean isNeedShowCadence = false;
    private boolean isNeedShowHeartRate = false;

    /**
     * Route geometry from the presenter. Together with latLngList being non-null, it tells
     * onMapReady that drawing can start.
     */
    private RecordMapInfo recordMapInfo;

    /**
     * Chart series built in step: entry i of heightDataLists is drawn at x = i, and the X-axis
     * formatter labels x = i with entry i of distanceDataChartLists. Both lists must therefore
     * always grow together.
     */
    private ArrayList<Double> heightDataLists = new ArrayList<>();
    private ArrayList<Double> distanceDataChartLists = new ArrayList<>();

    /**
     * Per-sample values read by toShowData at the seek-bar progress index. Every loader appends to
     * all seven lists together, so they keep the same length.
     */
    private ArrayList<Double> mShowSpeedChartList = new ArrayList<>();
    private ArrayList<Long> mShowTimeChartList = new ArrayList<>();
    private ArrayList<Double> mShowHeightChartList = new ArrayList<>();
    private ArrayList<Double> mShowDistanceChartList = new ArrayList<>();
    private ArrayList<Double> mShowHeartChartList = new ArrayList<>();
    private ArrayList<Double> mShowCadenceChartList = new ArrayList<>();
    private ArrayList<Double> mShowPowerChartList = new ArrayList<>();

    /**
     * Full-resolution series filled only by the old-format loader, with a zero entry for the start
     * point. They are then thinned into the mShow* lists.
     */
    private ArrayList<Double> aDistanceDataLists = new ArrayList<>();
    private ArrayList<Double> aSpeedDataLists = new ArrayList<>();
    private ArrayList<Double> aTimeDataLists = new ArrayList<>();
    private ArrayList<Double> aHeightDataLists = new ArrayList<>();

    private Record mRecord;
    private List<LatLng> latLngList;

    private View googleMapType;
    private QMUIPopup mNormalPopup;

    @Override
    public BasePresenter initPresenter() {
        // The base class stores the returned presenter as mPresenter, which the later lifecycle
        // calls use.
        return RecordTrackDetailPresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // The handler must exist before the presenter starts, because the drawing path posts work
        // to it.
        handler = new Handler();
        Bundle extras = getIntent().getExtras();
        mPresenter.initParam(extras);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // The map is requested before the chart is configured. The map reports back asynchronously
        // through onMapReady.
        initMap();
        initChart();
    }

    private void initMap() {

        // Integer arithmetic: the width is multiplied by 3 before dividing by 4, so 1080 gives
        // 3240 / 4 = 810.
        paddingWidth = QMUIDisplayHelper.getScreenWidth(this) * 3 / 4;
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_record_track);
        // onMapReady is called later on the main thread with the map instance.
        mapFragment.getMapAsync(this);
    }

    private void initChart() {
        // Touch stays on, but drag and scale are off, so the chart keeps its full extent while the
        // seek bar aligned with it chooses a sample.
        chartRecordTrackAltitudeGraph.setTouchEnabled(true);
        chartRecordTrackAltitudeGraph.setDragEnabled(false);
        chartRecordTrackAltitudeGraph.setScaleEnabled(false);

        YAxis leftAxis = chartRecordTrackAltitudeGraph.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawAxisLine(false);
        // Forces exactly three evenly spaced labels, from the axis minimum to the axis maximum
        // that showDistanceHeightChart sets later.
        leftAxis.setLabelCount(3, true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(getResources().getColor(R.color.track_static_chart));
        YAxis rightAxis = chartRecordTrackAltitudeGraph.getAxisRight();
        rightAxis.setEnabled(false);

        chartRecordTrackAltitudeGraph.getXAxis().setDrawAxisLine(false);
        chartRecordTrackAltitudeGraph.getXAxis().setDrawGridLines(false);
        chartRecordTrackAltitudeGraph.getXAxis().setDrawLabels(true);
        chartRecordTrackAltitudeGraph.getDescription().setEnabled(false);
        chartRecordTrackAltitudeGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        //图例
        chartRecordTrackAltitudeGraph.getLegend().setEnabled(false);
        // An empty no-data text keeps the chart area blank until the track has been parsed.
        chartRecordTrackAltitudeGraph.setNoDataText("");
        // The tip panel is shown until the user taps its button, which stores the mark through
        // ShareUtil. After that, the panel stays hidden on later visits.
        if (!ShareUtil.getTrackKnowMark(this)) {
            llRecordTrackKnow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the fragment, its view, or a view with the given id is missing. The rules
     * are only changed when that view sits in a RelativeLayout.
     */
    private void setMyLocationView() {
        if (mapFragment == null || mapFragment.getView() == null) {
            return;
        }
        View myLocationView = mapFragment.getView().findViewById(ZOOM_CONTROL_ID);
        if (myLocationView == null) {
            return;
        }
        if (myLocationView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) myLocationView.getLayoutParams();
            // The top and right alignment rules are removed before the bottom and left ones are
            // added, so the view moves to the bottom-left corner. The 130 dp bottom margin lifts
            // it above the overlays at the foot of the screen.
            rl_params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            rl_params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_params.setMargins(0, 0, 0, QMUIDisplayHelper.dp2px(this, 130));
            myLocationView.setLayoutParams(rl_params);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first, so setLatLngBoundAndDraw's null check passes from now on.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        setMyLocationView();
        // If drawRoute has already delivered a non-empty route, it is drawn now. Otherwise
        // drawRoute draws it later, when it arrives.
        if (recordMapInfo != null && latLngList != null) {
            setLatLngBoundAndDraw();
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_activity_track_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter loads the record and answers through drawRoute and the dialog methods.
        mPresenter.initData();
    }

    @OnClick({R.id.img_btn_record_track_back, R.id.img_btn_record_track_map_type, R.id.tv_record_track_know, R.id.img_btn_record_track_route_book})
    public void onViewClicked(View view) {
        // Handles the back button, the map-type popup, the tip dismissal and the route-book
        // action.
        switch (view.getId()) {
            case R.id.img_btn_record_track_back:
                finishActivity();
                break;
            case R.id.img_btn_record_track_map_type:
                // The popup is built on the first tap and reused after that. It is shown anchored
                // to the map-type button.
                initTypePopup();
                mNormalPopup.animStyle(3);
                mNormalPopup.preferredDirection(1);
                mNormalPopup.show(imgBtnMapType);
                break;
            case R.id.tv_record_track_know:
                // Stores the mark so initChart skips the tip panel next time, then hides it at
                // once.
                ShareUtil.setTrackKnowMark(this, true);
                llRecordTrackKnow.setVisibility(View.GONE);
                break;
            case R.id.img_btn_record_track_route_book:
                // The presenter handles this action with the activity as context. Its result comes
                // back through onActivityResult.
                mPresenter.onRouteBookClick(this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the popup and its content view only once. Later calls return at once, so the radio
     * group keeps its checked state between openings.
     */
    private void initTypePopup() {
        if (mNormalPopup != null) {
            return;
        }
        mNormalPopup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(this);
        googleMapType = LayoutInflater.from(this).inflate(R.layout.view_google_map_type, null);
        RadioGroup mapTypeGroup = googleMapType.findViewById(R.id.radio_group_google_map_type);
        if (mapTypeGroup != null) {
            // Ignores changes while the map is not ready. Each radio id switches the map to the
            // matching Google map type, and any other id leaves the type unchanged.
            mapTypeGroup.setOnCheckedChangeListener((radioGroup, i) -> {
                if (mMap == null) {
                    return;
                }
                switch (i) {
                    case R.id.radio_btn_track_type_default:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.radio_btn_track_type_terrain:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case R.id.radio_btn_track_type_satellite:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    default:
                        break;
                }
            });
        }
        // The inflated map-type layout becomes the popup's content.
        mNormalPopup.view(googleMapType);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void showCustomDialog(String message) {
        showCustomLoadingDialog(message);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    public void drawRoute(Record record, RecordMapInfo recordMapInfo) {
        if (recordMapInfo == null) {
            return;
        }
        this.recordMapInfo = recordMapInfo;
        if (recordMapInfo.getLatLngList().size() == 0) {
            return;
        }
        mRecord = record;
        latLngList = recordMapInfo.getLatLngList();
        // Does nothing until the map is ready. onMapReady makes the same call when it arrives
        // later.
        setLatLngBoundAndDraw();
    }

    /**
     * Called from drawRoute and onMapReady, and does nothing until the map exists and the route
     * has points. Order matters here. clear() removes all old overlays, including the previous
     * position marker. The position marker is added again afterwards, and the chart is built last
     * because initFirstSeekBar reads latLngList.
     */
    private void setLatLngBoundAndDraw() {
        if (mMap != null && recordMapInfo.getLatLngList().size() > 0) {
            mMap.clear();
            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(recordMapInfo.getLatLngList())
                    .color(getResources().getColor(R.color.color_theme_light_green))
                    .width(QMUIDisplayHelper.dp2px(mContext, 3))
                    .zIndex(1000);
            // A z-index of 1000 keeps the route line above overlays with a lower z-index.
            Polyline mColoredPolyline = mMap.addPolyline(polylineOptions);
            mColoredPolyline.setZIndex(1000);
            MarkerOptions startMarkerOptions = new MarkerOptions();
            startMarkerOptions.position(recordMapInfo.getLatLngList().get(0));
            startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_start));
            mMap.addMarker(startMarkerOptions);

            // The end marker is only added when there is more than one point, so a single-point
            // track shows only the start marker.
            if (recordMapInfo.getLatLngList().size() > 1) {
                MarkerOptions endMarkerOptions = new MarkerOptions();
                endMarkerOptions.position(recordMapInfo.getLatLngList().get(recordMapInfo.getLatLngList().size() - 1));
                endMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_end));
                mMap.addMarker(endMarkerOptions);
            }
            LatLngBounds latLngBounds = new LatLngBounds(recordMapInfo.getMinLatLng(), recordMapInfo.getMaxLatLng());
            // In this Maps call the two ints are the width and height of the fitting box and the
            // last int is the padding. The bounds are fitted into a paddingWidth × paddingWidth
            // square with no padding, for example 810 × 810 px.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingWidth, paddingWidth, 0));

            setTrackCurrentPosition(latLngList);
            showSeekBar(latLngList);
            showDistanceHeightChart(mRecord);
        }
    }
    @Override
    public String getResString(int res) {
        return getString(res);
    }

    @Override
    public void setTrackCurrentPosition(List<LatLng> latLngList) {
        if (latLngList == null || latLngList.size() == 0) {
            return;
        }
        LatLng currentLatLng = latLngList.get(latLngList.size() - 1);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_book_track_marker);
        MarkerOptions endMarkerOptions = new MarkerOptions()
                .position(currentLatLng)
                .icon(bitmap);
        positionMarker = mMap.addMarker(endMarkerOptions);
    }

    @Override
    public void showSeekBar(List<LatLng> pointList) {
        // A maximum of size - 1 lets progress map one-to-one onto point indexes. For example, 300
        // points give progress 0..299.
        seekBarRecordTrackAltitudeGraph.setMax(pointList.size() - 1);
        seekBarRecordTrackAltitudeGraph.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are handled. The setProgress call in initFirstSeekBar
                // reports fromUser as false, so the first display comes from its delayed post.
                if (fromUser) {
                    // The last index and negative values return early. Only indexes 0..size - 2
                    // move the marker and refresh the text views from here.
                    if (progress >= pointList.size() - 1) {
                        return;
                    }
                    if (progress < 0) {
                        return;
                    }
                    // Progress indexes both pointList and the mShow* lists, so they must have the
                    // same length. When a loader has thinned or skipped rows, the sizes differ and
                    // dragging changes nothing.
                    if (mShowDistanceChartList.size() != pointList.size()) {
                        return;
                    }
                    if (positionMarker != null) {
                        // The marker move is posted to the handler and runs on a later turn of the
                        // main loop.
                        handler.post(() -> positionMarker.setPosition(pointList.get(progress)));
                    }
                    toShowData(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Reads entry progress from each mShow* list. The caller ensures the index is in range, or
     * catches the exception. The distance is divided by 1000 before it is passed to
     * PublicUtils.doubleRound with 2 digits. Time is formatted by PublicUtils.secondToString2.
     */
    private void toShowData(int progress) {

        tvRecordTrackDistance.setText(String.valueOf(PublicUtils.doubleRound(mShowDistanceChartList.get(progress) / 1000.0, 2)));
        tvRecordTrackSpeed.setText(String.valueOf(PublicUtils.doubleRound(mShowSpeedChartList.get(progress), 2)));
        tvRecordTrackTime.setText(PublicUtils.secondToString2(mShowTimeChartList.get(progress)));
        tvRecordTrackHeight.setText(String.valueOf(mShowHeightChartList.get(progress)));
        tvRecordTrackHeart.setText(String.valueOf(mShowHeartChartList.get(progress)));
        tvRecordTrackCadence.setText(String.valueOf(mShowCadenceChartList.get(progress)));
        tvRecordTrackPower.setText(String.valueOf(mShowPowerChartList.get(progress)));
        // Temperature is not per sample: the record's average is shown, and -100 shows "---".
        if (mRecord.getAvgTemperature() != -100) {
            ttvRecordTrackTemperature.setText(String.valueOf(mRecord.getAvgTemperature()));
        } else {
            ttvRecordTrackTemperature.setText(("---"));
        }
    }

    /**
     * Minimum distance that must build up before the old-format loader accepts another chart
     * point. Below 500 it is 1. Otherwise it is distanceAll / 500.0, so 12000 gives 24.0, about
     * 500 chart points over the ride.
     */
    private double computerChartDeltaDistance(long distanceAll) {
        double delta;
        if (distanceAll < 500) {
            delta = 1;
        } else {
            delta = distanceAll / 500.0;
        }
        return delta;
    }

    /**
     * Returns for a null record or an empty track. Rows are split on ';' and fields on ','. The
     * field count of the first row picks the loader: more than 8 uses the latest format, exactly 8
     * the format with power, 7 the one without power, and anything shorter the old format. For
     * example, a first row with 8 fields goes to loadChartDataWithNewTrack with mark 8.
     */
    void showDistanceHeightChart(Record record) {
        if (record == null) {
            return;
        }

        if (record.getTrack().isEmpty()) {
            return;
        }

        String[] readLines = record.getTrack().split(";");
        int sectionSize = readLines[0].split(",").length;
        if (sectionSize > 8) { // Latest
            loadChartDataWithLatest(readLines, sectionSize);
        } else if (sectionSize == 8) { // NewVersion with power
            loadChartDataWithNewTrack(readLines, 8);
        } else if (sectionSize == 7) { // new
            loadChartDataWithNewTrack(readLines, 7);
        } else // old
        {
            // The old format has no timestamps, so the record's total distance sets the spacing of
            // chart points.
            long minDistance = record.getDistance();
            loadChartDataWithOldTrack(readLines, computerChartDeltaDistance(minDistance));
        }
        // Runs even when a loader returned early for a one-row track, and it reads latLngList, so
        // it depends on drawRoute having set it.
        initFirstSeekBar();
    }

    /**
     * Moves the thumb to the last point, then after 500 ms shows that sample's values. Any
     * exception, for example an index past the end of an mShow* list shorter than the point list,
     * is printed, and the text views keep what they had.
     */
    private void initFirstSeekBar() {
        seekBarRecordTrackAltitudeGraph.setProgress(latLngList.size() - 1);
        handler.postDelayed(() -> {
            try {
                toShowData(latLngList.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * Old rows carry longitude, latitude and height only. Distances come from consecutive
     * coordinates and speed from a fixed time step, and the chart is thinned by the minDistance
     * threshold.
     */
    private void loadChartDataWithOldTrack(String[] readLines, double minDistance) {
        int maxHeight;
        int minHeight;
        double maxSpeed;
        double distance;
        double tempAllDistance = 0;
        double tempDuration = 0;
        // distance collected since the last point that went into the chart
        double segmentDistance = 0;
        double chartDistance = 0;
        double height;

        // A record without a time step gets one from duration divided by row count, rounded. For
        // example, 3600 over 1200 rows gives 3.
        int timeUnit = this.mRecord.getTrackTimeFrame();
        if (timeUnit <= 0) {
            timeUnit = (int) Math.round(((double) this.mRecord.getDuration()) / readLines.length);
        }
        String[] value = readLines[0].split(",");

        double lgt = Double.parseDouble(value[0]);
        double lat = Double.parseDouble(value[1]);
        height = Double.parseDouble(value[2]);

        // Upper speed limit for accepted points: the record's max speed / 1000 when it is above
        // the average, otherwise 25. Rows faster than this are treated as outliers and left out of
        // the chart.
        if (this.mRecord.getMaxSpeed() > this.mRecord.getAvgSpeed()) {
            maxSpeed = ((double) this.mRecord.getMaxSpeed()) / 1000.0;
        } else {
            maxSpeed = 25;
        }

        // A single row has nothing to chart. Its height becomes both the maximum and the minimum.
        if (readLines.length < 2) {
            mRecord.setMaxHeight((int) height);
            mRecord.setMinHeight((int) height);
            return;
        }

        maxHeight = (int) height;
        minHeight = maxHeight;

        heightDataLists.clear();
        distanceDataChartLists.clear();
        aDistanceDataLists.clear();
        aSpeedDataLists.clear();
        aTimeDataLists.clear();
        aHeightDataLists.clear();

        ArrayList<Double> winHeightList = new ArrayList<>();

        String[] arrItems;

        // Rows per smoothing window, truncated. For example, 2000 rows give 50. The windowed
        // branch needs at least 80 rows, so windowSize is at least 2 there and the modulo below
        // never divides by zero.
        int windowSize = (int) (readLines.length / 40.0);
        int sampleCount = 0;
        // Rough cap on the number of seek-bar samples. It sets the thinning step below.
        int figureCount = 2000;

        // Reads the first row's height again with a guard, so an empty height field gives 0
        // instead of a parse failure.
        if (!StringUtil.isEmpty(readLines[0])) {
            arrItems = readLines[0].split(",");
            if (!StringUtil.isEmpty(arrItems[2]))
                height = Double.parseDouble(arrItems[2]);
            else
                height = 0;
        } else
            height = 0;

        // Index 0 holds the start point with zero speed, distance and time, so the full-resolution
        // lists line up with the row indexes.
        aSpeedDataLists.add(0.0);
        aHeightDataLists.add(height);
        aDistanceDataLists.add(0.0);
        aTimeDataLists.add(0.0);

        double speed;

        for (int i = 1; i < readLines.length; i++) {
            // Counted for every row and decremented again for rejected rows, so accepted rows
            // decide when a window is emitted.
            sampleCount++;

            String valueLine = readLines[i];
            if (valueLine.length() == 0) {
                continue;
            }
            value = valueLine.split(",");

            double currentLgt = Double.parseDouble(value[0]);
            double currentLat = Double.parseDouble(value[1]);
            height = Double.parseDouble(value[2]);

            // PublicUtils.distance between the previous and current coordinates, scaled by 1000.
            distance = PublicUtils.distance(lgt, lat, currentLgt, currentLat) * 1000.0;

            // Distance over the fixed time step, times 3.6. For example, 30 over a step of 3 gives
            // 36.0.
            speed = distance / (double) timeUnit * 3.6;
            // segmentDistance keeps growing across rejected rows, so the next accepted point
            // includes the distance covered by the skipped ones.
            segmentDistance += distance;
            tempAllDistance += distance;
            tempDuration += (double) timeUnit;

            aHeightDataLists.add(height);
            aDistanceDataLists.add(tempAllDistance);
            aSpeedDataLists.add(speed);
            aTimeDataLists.add(tempDuration);

            // A point enters the chart only when its speed is above 3.6, not above maxSpeed, and
            // the gap since the last charted point has reached minDistance.
            if (speed > 3.6 && speed <= maxSpeed && segmentDistance >= minDistance) {
                chartDistance += segmentDistance;

                // Short tracks are charted raw, one point per accepted row.
                if (readLines.length < 80) {
                    heightDataLists.add(height);
                    distanceDataChartLists.add(chartDistance);
                } else {
                    // smooth the heights over a sliding window
                    winHeightList.add(height);
                    // Sliding window holding the heights of the last windowSize accepted rows.
                    if (winHeightList.size() > windowSize) {
                        winHeightList.remove(0);
                    }

                    // Every windowSize accepted rows, the window indices go in as x and the
                    // heights as y. One value taken at windowSize / 2.0, the middle of the window,
                    // is charted. With windowSize 50 that means x = 0..49 and evaluation at 25.0.
                    if (i != 0 && (sampleCount % windowSize == 0)) {
                        double xValue[] = new double[winHeightList.size()];
                        double yValue[] = new double[winHeightList.size()];
                        for (int m = 0; m < winHeightList.size(); m++) {
                            xValue[m] = m;
                            yValue[m] = winHeightList.get(m);
                        }
                        if (windowSize > 2) {
                            LinearRegression linearRegression = new LinearRegression(xValue, yValue);
                            heightDataLists.add(linearRegression.getResult(windowSize / 2.0));
                            distanceDataChartLists.add(chartDistance);
                        } else if (windowSize == 2) {
                            heightDataLists.add((yValue[0] + yValue[1]) / 2.0);
                            distanceDataChartLists.add(chartDistance);
                        }
                    }
                }

                // Height extremes count accepted rows only and are truncated to int. They set the
                // chart's axis range later.
                maxHeight = maxHeight < height ? (int) height : maxHeight;
                minHeight = minHeight > height ? (int) height : minHeight;

                // The gap restarts only after a point is accepted.
                segmentDistance = 0.0;
            } else {
                sampleCount--;
            }
            // The previous position moves forward on every non-empty row, accepted or not, so each
            // distance covers one row-to-row step.
            lgt = currentLgt;
            lat = currentLat;
        }

        // The first label is pinned to 0 and the last to the record's total distance, so the X
        // axis spans the whole ride.
        if (distanceDataChartLists.size() > 0) {
            distanceDataChartLists.set(0, 0.0);
            distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) mRecord.getDistance());
        }

        mRecord.setMaxHeight(maxHeight);
        mRecord.setMinHeight(minHeight);

        // The thinning step is dataMax / 2000 in integer division. For example, 5000 rows give a
        // step of 2 and keep 2500 samples, so the cap is approximate.
        int dataMax = aHeightDataLists.size();
        int sampelCheck;
        if (dataMax > figureCount) {
            sampelCheck = dataMax / figureCount;
        } else {
            sampelCheck = 1;
        }

        for (int i = 0; i < dataMax; i++) {
            if ((i % sampelCheck) == 0) {
                mShowTimeChartList.add(Long.valueOf((long) (double) aTimeDataLists.get(i)));
                mShowHeightChartList.add(aHeightDataLists.get(i));
                mShowSpeedChartList.add(aSpeedDataLists.get(i));
                mShowDistanceChartList.add(aDistanceDataLists.get(i));
                // This format has no heart-rate, cadence or power fields, so zeros keep the seven
                // lists the same length.
                mShowHeartChartList.add(0.0);
                mShowCadenceChartList.add(0.0);
                mShowPowerChartList.add(0.0);
            }
        }

        // The last sample is set to the record's own totals, so the end of the slider matches the
        // summary instead of the summed estimate.
        if (mShowDistanceChartList.size() > 0) {
            mShowDistanceChartList.set(mShowDistanceChartList.size() - 1, (double) this.mRecord.getDistance());
        }
        if (mShowTimeChartList.size() > 0) {
            mShowTimeChartList.set(mShowTimeChartList.size() - 1, this.mRecord.getDuration());
        }

        showDistanceHeightChart();
    }

    /**
     * Rows hold height in field 2, speed × 1000 in field 3, heart rate in field 4 and cadence in
     * field 5, plus power in field 6 when mark is 8, with a timestamp in the last field. A first
     * pass fills the seek-bar lists. A second pass builds the smoothed chart, starting its
     * distance sum again from zero.
     */
    private void loadChartDataWithNewTrack(String[] readLines, int mark) {

        long timeTempDis = 0;
        double distance;
        long duration;
        double height;
        double maxSpeed;
        int maxHeight;
        int minHeight;
        long currentTime;
        long startTime;
        long chartStartTime;
        double velocity;
        double tempAllDistance = 0;

        String[] value = readLines[0].split(",");

        double winHeight = 0;
        if (!StringUtil.isEmpty(value[2]))
            winHeight = Double.parseDouble(value[2]);

        // The start time comes from the timestamp field of the first row, index mark - 1. The
        // first complete row therefore adds zero distance and zero time.
        if (mark == 8) {
            startTime = Long.parseLong(value[7]);
            chartStartTime = Long.parseLong(value[7]);
        } else if (mark == 7) {
            startTime = Long.parseLong(value[6]);
            chartStartTime = Long.parseLong(value[6]);
        } else {
            startTime = 0;
            chartStartTime = 0;
        }

        maxHeight = (int) winHeight;
        minHeight = (int) winHeight;

        if (this.mRecord.getMaxSpeed() > this.mRecord.getAvgSpeed()) {
            maxSpeed = ((double) this.mRecord.getMaxSpeed()) / 1000.0;
        } else {
            maxSpeed = 25;
        }

        // With fewer than two rows there is nothing to chart, so the chart and the info panel are
        // hidden.
        if (readLines.length < 2) {
            mRecord.setMaxHeight((int) winHeight);
            mRecord.setMinHeight((int) winHeight);
            toHideChartView();
            return;
        }

        int sampelCheck;

        // Every list this path fills is cleared first, so a second parse does not append to old
        // data.
        heightDataLists.clear();
        distanceDataChartLists.clear();
        mShowDistanceChartList.clear();
        mShowHeightChartList.clear();
        mShowSpeedChartList.clear();
        mShowTimeChartList.clear();
        mShowHeartChartList.clear();
        mShowCadenceChartList.clear();
        mShowPowerChartList.clear();
        ArrayList<Double> winHeightList = new ArrayList<>();

        double Power;
        double Cadence;
        double HeartRate;

        String strPower;
        String strCadence;
        String strHeartRate;

        int windowSize = (int) (readLines.length / 40.0);
        int sampleCount = 0;
        int figureCount = 2000;
        // Thinning step from the raw row count. For example, 4500 rows give 2 and keep every
        // second row, about 2250 samples, while 1500 rows give 1 and keep all.
        sampelCheck = readLines.length;
        if (sampelCheck > figureCount) {
            sampelCheck = sampelCheck / figureCount;
        } else {
            sampelCheck = 1;
        }

        // First pass: per-sample values for the seek bar and text views.
        for (int i = 0; i < readLines.length; i++) {
            String valueLine = readLines[i];
            value = valueLine.split(",");
            // rows with fewer fields than the track format are skipped
            if (value.length < mark) {
                continue;
            }
            currentTime = 0;
            // An empty timestamp counts as 0.
            if (!StringUtil.isEmpty(value[value.length - 1])) {
                currentTime = Long.parseLong(value[value.length - 1]);
            }

            strHeartRate = value[4];
            strCadence = value[5];
            // "-1" marks power as absent, so seven-field rows skip the power parse below.
            strPower = "-1";
            if (mark == 8) {
                strPower = value[6];
            }

            HeartRate = 0.0;
            if (!StringUtil.isEmpty(strHeartRate)) {
                HeartRate = Double.parseDouble(strHeartRate);
                // The negated comparison sets zero, negative and NaN readings to 0.
                if (!(HeartRate > 0.0))
                    HeartRate = 0;
                if (!isNeedShowHeartRate && HeartRate > 0.0) {
                    isNeedShowHeartRate = true;
                }
            }

            Cadence = 0.0;
            if (!StringUtil.isEmpty(strCadence)) {
                Cadence = Double.parseDouble(strCadence);
                if (!(Cadence > 0.0))
                    Cadence = 0;
                if (!isNeedShowCadence && Cadence > 0.0) {
                    isNeedShowCadence = true;
                }
            }

            Power = 0.0;
            if ((mark == 8) && strPower.equals("-1") == false && (StringUtil.isEmpty(strPower) == false)) {
                Power = Double.parseDouble(strPower);
                if (!(Power > 0.0))
                    Power = 0;
                if (isNeedShowPower == false && Power > 0.0) {
                    isNeedShowPower = true;
                }
            }

            // The stored speed is scaled down by 1000. For example, 36000 becomes 36.0.
            velocity = Double.parseDouble(value[3]) / 1000.0;

            if (value[2].isEmpty())
                height = 0.0;
            else
                height = Double.parseDouble(value[2]);

            // The distance step is velocity / 3.6 times the time since the previous row. For
            // example, 36.0 with a gap of 2 gives 20.0.
            distance = (velocity / 3.6) * (currentTime - startTime);
            tempAllDistance += distance;
            duration = currentTime - startTime;
            timeTempDis += duration;
            startTime = currentTime;

            // Thinning uses the raw row index i, so a skipped short row still uses up its slot.
            if ((i % sampelCheck) == 0) {
                mShowTimeChartList.add(timeTempDis);
                mShowHeightChartList.add(height);
                mShowSpeedChartList.add(velocity);
                mShowDistanceChartList.add(tempAllDistance);
                mShowHeartChartList.add(HeartRate);
                mShowCadenceChartList.add(Cadence);
                mShowPowerChartList.add(Power);
            }

        }
        // The last sample is set to the record's totals, the same as in the old-format path.
        mShowDistanceChartList.set(mShowDistanceChartList.size() - 1, (double) this.mRecord.getDistance());
        mShowTimeChartList.set(mShowTimeChartList.size() - 1, this.mRecord.getDuration());

        // The second pass sums distance again from zero, with its own chartStartTime, so the chart
        // labels do not include the first pass's total.
        tempAllDistance = 0;

        // Second pass: smoothed heights for the chart and the height extremes.
        for (int i = 0; i < readLines.length; i++) {
            sampleCount++;
            String valueLine = readLines[i];
            value = valueLine.split(",");
            // rows with fewer fields than the track format are skipped
            boolean isComplete;
            if (mark == 8)
                isComplete = value.length >= 8;
            else if (mark == 7)
                isComplete = value.length >= 7;
            else
                isComplete = true;
            if (!isComplete) {
                continue;
            }

            currentTime = 0;
            if (!StringUtil.isEmpty(value[value.length - 1])) {
                currentTime = Long.parseLong(value[value.length - 1]);
            }

            velocity = Double.parseDouble(value[3]) / 1000.0;

            if (value[2].isEmpty())
                height = 0.0;
            else
                height = Double.parseDouble(value[2]);

            distance = (velocity / 3.6) * (currentTime - chartStartTime);
            tempAllDistance += distance;
            chartStartTime = currentTime;

            // The only filter here is the speed limit. Unlike the old format, there is no minimum
            // speed or distance gap.
            if (velocity <= maxSpeed) {
                // Tracks of 80 rows or fewer are charted raw. Longer ones use a sliding window of
                // rows / 40, at least 2 when there are more than 80 rows.
                if (readLines.length <= 80) {
                    heightDataLists.add(height);
                    distanceDataChartLists.add(tempAllDistance);
                } else {
                    winHeightList.add(height);
                    if (winHeightList.size() > windowSize)
                        winHeightList.remove(0);

                    // The same windowed smoothing as the old format: one value per windowSize
                    // accepted rows, taken at the middle of the window.
                    if (i != 0 && (sampleCount % windowSize == 0)) {
                        double xValue[] = new double[winHeightList.size()];
                        double yValue[] = new double[winHeightList.size()];
                        for (int m = 0; m < winHeightList.size(); m++) {
                            xValue[m] = m;
                            yValue[m] = winHeightList.get(m);
                        }
                        if (windowSize > 2) {
                            LinearRegression linearRegression = new LinearRegression(xValue, yValue);
                            heightDataLists.add(linearRegression.getResult(windowSize / 2.0));
                            distanceDataChartLists.add(tempAllDistance);
                        } else if (windowSize == 2) {
                            heightDataLists.add((yValue[0] + yValue[1]) / 2.0);
                            distanceDataChartLists.add(tempAllDistance);
                        }
                    }
                }

                // Heights are truncated to int before the comparison, and only rows within the
                // speed limit count.
                maxHeight = maxHeight < (int) height ? (int) height : maxHeight;
                minHeight = minHeight > (int) height ? (int) height : minHeight;
            } else {
                sampleCount--;
            }

        }
        mRecord.setMaxHeight(maxHeight);
        mRecord.setMinHeight(minHeight);

        // Shows the extra info row when any sample had a positive heart rate, cadence or power.
        if (isNeedShowCadence || isNeedShowHeartRate || isNeedShowPower) {
            llRecordTrackInfoOther.setVisibility(View.VISIBLE);
        }

        // Pins the first label to 0 and the last to the record's distance only when there are at
        // least two chart points.
        if (distanceDataChartLists.size() > 1) {
            distanceDataChartLists.set(0, 0.0);
            distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) mRecord.getDistance());
        }
        showDistanceHeightChart();
    }

    /**
     * Handles rows with more than 8 fields, with mark set to the real field count. The timestamp
     * is read from index mark - 1. The same two passes as loadChartDataWithNewTrack fill the
     * seek-bar lists and then the smoothed chart.
     */
    private void loadChartDataWithLatest(String[] readLines, int mark) {
        long timeTempDis = 0;
        long currentTime;
        long startTime;
        long chartStartTime;
        double velocity;
        double maxSpeed;
        double distance;
        long duration;
        double tempAllDistance = 0;
        double height;
        int maxHeight;
        int minHeight;

        int figureCount = 2000;

        String[] value = readLines[0].split(",");
        double winHeight = 0;
        if (!StringUtil.isEmpty(value[2]))
            winHeight = Double.parseDouble(value[2]);

        // The first row's timestamp starts both distance sums, so the first complete row adds
        // zero.
        startTime = Long.parseLong(value[mark - 1]);
        chartStartTime = Long.parseLong(value[mark - 1]);

        maxHeight = (int) winHeight;
        minHeight = (int) winHeight;

        if (this.mRecord.getMaxSpeed() > this.mRecord.getAvgSpeed()) {
            maxSpeed = ((double) this.mRecord.getMaxSpeed()) / 1000.0;
        } else {
            maxSpeed = 25;
        }

        int windowSize;

        double Power;
        double Cadence;
        double HeartRate;

        String strPower;
        String strCadence;
        String strHeartRate;

        // With fewer than two rows the chart and the info panel are hidden and nothing is loaded.
        if (readLines.length < 2) {
            mRecord.setMaxHeight((int) winHeight);
            mRecord.setMinHeight((int) winHeight);
            toHideChartView();
            return;
        }

        heightDataLists.clear();
        distanceDataChartLists.clear();
        mShowDistanceChartList.clear();
        mShowHeightChartList.clear();
        mShowSpeedChartList.clear();
        mShowTimeChartList.clear();
        mShowHeartChartList.clear();
        mShowCadenceChartList.clear();
        mShowPowerChartList.clear();
        ArrayList<Double> winHeightList = new ArrayList<>();

        // Same sizing as the other loaders: a window of rows / 40 and a thinning step of rows /
        // 2000, or 1 at 2000 rows or fewer.
        windowSize = (int) (readLines.length / 40.0);
        int sampleCount = 0;
        int sampelCheck = readLines.length;

        if (sampelCheck > figureCount) {
            sampelCheck = sampelCheck / figureCount;
        } else {
            sampelCheck = 1;
        }

        // First pass: accumulated time, distance and per-sample readings for the seek bar.
        for (int i = 0; i < readLines.length; i++) {
            String valueLine = readLines[i];
            value = valueLine.split(",");
            currentTime = 0;
            if (!StringUtil.isEmpty(value[value.length - 1])) {
                currentTime = Long.parseLong(value[value.length - 1]);
            }

            strHeartRate = value[4];
            strCadence = value[5];
            strPower = "-1";
            if (mark == 8) {
                strPower = value[6];
            }

            HeartRate = 0.0;
            if (!StringUtil.isEmpty(strHeartRate)) {
                HeartRate = Double.parseDouble(strHeartRate);
                if (!(HeartRate > 0.0))
                    HeartRate = 0;
                if (!isNeedShowHeartRate && HeartRate > 0.0) {
                    isNeedShowHeartRate = true;
                }
            }

            Cadence = 0.0;
            if (!StringUtil.isEmpty(strCadence)) {
                Cadence = Double.parseDouble(strCadence);
                if (!(Cadence > 0.0))
                    Cadence = 0;
                if (!isNeedShowCadence && Cadence > 0.0) {
                    isNeedShowCadence = true;
                }
            }

            Power = 0.0;
            // Power is only parsed when the field holds neither "-1" nor an empty string.
            if (strPower.equals("-1") == false && (StringUtil.isEmpty(strPower) == false)) {
                Power = Double.parseDouble(strPower);
                if (!(Power > 0.0))
                    Power = 0;
                if (isNeedShowPower == false && Power > 0.0) {
                    isNeedShowPower = true;
                }
            }

            velocity = Double.parseDouble(value[3]) / 1000.0;

            if (value[2].isEmpty())
                height = 0.0;
            else
                height = Double.parseDouble(value[2]);

            // The distance step is velocity / 3.6 times the gap to the previous row's timestamp.
            // The time gap is also added to the running time.
            distance = (velocity / 3.6) * (currentTime - startTime);
            tempAllDistance += distance;
            duration = currentTime - startTime;
            timeTempDis += duration;
            startTime = currentTime;

            if ((i % sampelCheck) == 0) {
                mShowTimeChartList.add(timeTempDis);
                mShowHeightChartList.add(height);
                mShowSpeedChartList.add(velocity);
                mShowDistanceChartList.add(tempAllDistance);
                mShowHeartChartList.add(HeartRate);
                mShowCadenceChartList.add(Cadence);
                mShowPowerChartList.add(Power);
            }

        }
        mShowDistanceChartList.set(mShowDistanceChartList.size() - 1, (double) this.mRecord.getDistance());
        mShowTimeChartList.set(mShowTimeChartList.size() - 1, this.mRecord.getDuration());

        tempAllDistance = 0;

        // Second pass: rows shorter than mark are skipped, the rest within the speed limit feed
        // the chart.
        for (int i = 0; i < readLines.length; i++) {
            sampleCount++;
            String valueLine = readLines[i];
            value = valueLine.split(",");
            // rows with fewer fields than the track format are skipped
            if (value.length < mark) {
                continue;
            }

            currentTime = 0;
            if (!StringUtil.isEmpty(value[value.length - 1])) {
                currentTime = Long.parseLong(value[value.length - 1]);
            }

            velocity = Double.parseDouble(value[3]) / 1000.0;

            if (value[2].isEmpty())
                height = 0.0;
            else
                height = Double.parseDouble(value[2]);

            distance = (velocity / 3.6) * (currentTime - chartStartTime);

            tempAllDistance += distance;
            chartStartTime = currentTime;

            if (velocity <= maxSpeed) {
                if (readLines.length <= 80) {
                    heightDataLists.add(height);
                    distanceDataChartLists.add(tempAllDistance);
                } else {
                    winHeightList.add(height);
                    if (winHeightList.size() > windowSize)
                        winHeightList.remove(0);

                    // A chart point comes out only on every windowSize-th accepted row, never on
                    // row 0.
                    if (i != 0 && (sampleCount % windowSize == 0)) {
                        double xValue[] = new double[winHeightList.size()];
                        double yValue[] = new double[winHeightList.size()];
                        for (int m = 0; m < winHeightList.size(); m++) {
                            xValue[m] = m;
                            yValue[m] = winHeightList.get(m);
                        }
                        if (windowSize > 2) {
                            LinearRegression linearRegression = new LinearRegression(xValue, yValue);
                            heightDataLists.add(linearRegression.getResult(windowSize / 2.0));
                            distanceDataChartLists.add(tempAllDistance);
                        } else if (windowSize == 2) {
                            heightDataLists.add((yValue[0] + yValue[1]) / 2.0);
                            distanceDataChartLists.add(tempAllDistance);
                        }
                    }
                }

                maxHeight = maxHeight < (int) height ? (int) height : maxHeight;
                minHeight = minHeight > (int) height ? (int) height : minHeight;
            } else {
                sampleCount--;
            }

        }
        mRecord.setMaxHeight(maxHeight);
        mRecord.setMinHeight(minHeight);

        if (isNeedShowCadence || isNeedShowHeartRate || isNeedShowPower) {
            llRecordTrackInfoOther.setVisibility(View.VISIBLE);
        }

        // Pins the end labels only when there are at least two chart points, so a single point
        // keeps its own distance.
        if (distanceDataChartLists.size() > 1) {
            distanceDataChartLists.set(0, 0.0);
            distanceDataChartLists.set(distanceDataChartLists.size() - 1, (double) mRecord.getDistance());
        }
        showDistanceHeightChart();
    }

    /**
     * Draws the chart from heightDataLists and distanceDataChartLists, with axis limits rounded
     * out from the height extremes a loader stored on mRecord. It must run after a loader has
     * filled them.
     */
    private void showDistanceHeightChart() {

        ArrayList<Entry> values = new ArrayList<Entry>();
        int maxYValue = mRecord.getMaxHeight();
        int minYValue = mRecord.getMinHeight();

        YAxis leftAxis = chartRecordTrackAltitudeGraph.getAxisLeft();
        // The maximum is rounded up to the next step. Heights up to 0 give 0, 1 to 99 give 100,
        // and above that the steps are 500 up to 7000. For example, 1234 gives 1500.
        if (maxYValue <= 0) {
            leftAxis.setAxisMaximum(0f);
        } else if (0 < maxYValue && maxYValue < 100) {
            leftAxis.setAxisMaximum(100f);
        } else if (100 < maxYValue && maxYValue <= 500) {
            leftAxis.setAxisMaximum(500f);
        } else if (500 < maxYValue && maxYValue <= 1000) {
            leftAxis.setAxisMaximum(1000f);
        } else if (1000 < maxYValue && maxYValue <= 1500) {
            leftAxis.setAxisMaximum(1500f);
        } else if (1500 < maxYValue && maxYValue <= 2000) {
            leftAxis.setAxisMaximum(2000f);
        } else if (2000 < maxYValue && maxYValue <= 2500) {
            leftAxis.setAxisMaximum(2500f);
        } else if (2500 < maxYValue && maxYValue <= 3000) {
            leftAxis.setAxisMaximum(3000f);
        } else if (3000 < maxYValue && maxYValue <= 3500) {
            leftAxis.setAxisMaximum(3500f);
        } else if (3500 < maxYValue && maxYValue <= 4000) {
            leftAxis.setAxisMaximum(4000f);
        } else if (4000 < maxYValue && maxYValue <= 4500) {
            leftAxis.setAxisMaximum(4500f);
        } else if (4500 < maxYValue && maxYValue <= 5000) {
            leftAxis.setAxisMaximum(5000f);
        } else if (5000 < maxYValue && maxYValue <= 5500) {
            leftAxis.setAxisMaximum(5500f);
        } else if (5500 < maxYValue && maxYValue <= 6000) {
            leftAxis.setAxisMaximum(6000f);
        } else if (6000 < maxYValue && maxYValue <= 6500) {
            leftAxis.setAxisMaximum(6500f);
        } else if (6500 < maxYValue && maxYValue <= 7000) {
            leftAxis.setAxisMaximum(7000f);
        }

        // The minimum is 0 for non-negative heights, otherwise rounded down in similar steps. For
        // example, -250 gives -500 and -40 gives -100.
        if (minYValue >= 0) {
            leftAxis.setAxisMinimum(0f);

        } else if (-100 < minYValue && minYValue < 0) {
            leftAxis.setAxisMinimum(-100f);
        } else if (-500 < minYValue && minYValue < -99) {
            leftAxis.setAxisMinimum(-500f);
        } else if (-1000 < minYValue && minYValue <= -500) {
            leftAxis.setAxisMinimum(-1000f);
        } else if (-1500 < minYValue && minYValue <= -1000) {
            leftAxis.setAxisMinimum(-1500f);
        } else if (-2000 < minYValue && minYValue <= -1500) {
            leftAxis.setAxisMinimum(-2000f);
        }

        if (leftAxis.getAxisMaximum() > 999) {
            tvRecordTrackMaxHeight.setText(String.valueOf(leftAxis.getAxisMaximum()));
        } else {
            tvRecordTrackMaxHeight.setText(String.valueOf(leftAxis.getAxisMaximum()));
        }

        // The same text view is measured with the maximum's text and then the minimum's. The wider
        // of the two is taken as the width of the Y-axis labels.
        int w1 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h1 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvRecordTrackMaxHeight.measure(w1, h1);
        int mHeight = tvRecordTrackMaxHeight.getMeasuredWidth();

        tvRecordTrackMaxHeight.setText(String.valueOf(leftAxis.getAxisMinimum()));
        int w2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h2 = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvRecordTrackMaxHeight.measure(w2, h2);
        int mHeight2 = tvRecordTrackMaxHeight.getMeasuredWidth();
        int mHeightResult = 0;
        if (mHeight < mHeight2) {
            mHeightResult = mHeight2;
        } else {
            mHeightResult = mHeight;
        }

        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) seekBarRecordTrackAltitudeGraph.getLayoutParams();

        // The seek bar starts 5 dp inside the label width, so its track lines up with the plot
        // area. The right margin is reduced by 15 dp from its current value.
        marginParams.leftMargin = mHeightResult - ScreenUtil.dip2px(this, 5f);
        marginParams.rightMargin = marginParams.rightMargin - ScreenUtil.dip2px(this, 15f);

        seekBarRecordTrackAltitudeGraph.setLayoutParams(marginParams);
        // X is the list index, not the distance. The axis formatter below turns each index back
        // into the distance at that position.
        for (int i = 0; i < heightDataLists.size(); i++) {
            values.add(new Entry(i, (float) (double) heightDataLists.get(i)));
        }

        // A chart that already has a data set is updated in place. Only the first call creates the
        // data set, the formatter and the label count.
        if (chartRecordTrackAltitudeGraph.getData() != null &&
                chartRecordTrackAltitudeGraph.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) chartRecordTrackAltitudeGraph.getData().getDataSetByIndex(0);
            set1.setValues(values);
            chartRecordTrackAltitudeGraph.getData().notifyDataChanged();
            chartRecordTrackAltitudeGraph.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(values, getString(R.string.record_data_analyse_item_height));
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(getResources().getColor(R.color.track_static_chart));
            set1.setLineWidth(1f);
            set1.setFillAlpha(65);
            set1.setFillColor(getResources().getColor(R.color.track_static_chart));
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setDrawValues(false);
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);
            // Cubic Bézier mode draws a smoothed curve through the points. No circles or value
            // labels are drawn.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setFillFormatter(new HeightFillFormatter());

            // On API 18 and higher the fill is the gradient drawable. Older versions use a plain
            // colour.
            if (Utils.getSDKInt() >= 18) {
                set1.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_height2));
            } else {
                set1.setFillColor(getResources().getColor(R.color.lightHeight));
            }
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData data = new LineData(dataSets);
            chartRecordTrackAltitudeGraph.setData(data);

            chartRecordTrackAltitudeGraph.getXAxis().setTextColor(getResources().getColor(R.color.track_static_chart));

            // With fewer than 7 points, one label is forced per point. Otherwise 6 labels are
            // forced, spaced evenly.
            if (heightDataLists.size() < 7) {
                chartRecordTrackAltitudeGraph.getXAxis().setLabelCount(heightDataLists.size(), true);
            } else {
                int labelCountDis = 6;
                chartRecordTrackAltitudeGraph.getXAxis().setLabelCount(labelCountDis, true);
            }
            chartRecordTrackAltitudeGraph.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Truncates the axis value to an index. Out-of-range indexes get an empty
                    // label.
                    int index = (int) value;
                    if (index >= 0 && index <= distanceDataChartLists.size() - 1) {
                        // Records under 1001 in total distance show whole metres. Longer ones
                        // divide by 1000 and show one decimal in km, so 12345 becomes 12.345
                        // before doubleRound.
                        if (mRecord.getDistance() < 1001) {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(index), 0)) + "m";
                        } else {
                            return String.valueOf(PublicUtils.doubleRound(distanceDataChartLists.get(index) / 1000.0, 1)) + "km";
                        }
                    } else {
                        return "";
                    }

                }
            });
            chartRecordTrackAltitudeGraph.notifyDataSetChanged();
        }
        // Each draw animates the curve rising over 1000 ms.
        chartRecordTrackAltitudeGraph.animateY(1000);
    }

    private void toHideChartView() {
        // Used when a track has fewer than two rows: both the chart block and the info block are
        // removed from the layout.
        rlRecordTrackAltitudeGraph.setVisibility(View.GONE);
        llRecordTrackInfo.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told first. Then the chart and sample lists are emptied and set to
        // null.
        mPresenter.onDestroy();
        if (heightDataLists != null) {
            heightDataLists.clear();
            heightDataLists = null;
        }
        if (distanceDataChartLists != null) {
            distanceDataChartLists.clear();
            distanceDataChartLists = null;
        }
        if (mShowSpeedChartList != null) {
            mShowSpeedChartList.clear();
            mShowSpeedChartList = null;
        }
        if (mShowTimeChartList != null) {
            mShowTimeChartList.clear();
            mShowTimeChartList = null;
        }
        if (mShowHeightChartList != null) {
            mShowHeightChartList.clear();
            mShowHeightChartList = null;
        }
        if (mShowDistanceChartList != null) {
            mShowDistanceChartList.clear();
            mShowDistanceChartList = null;
        }
        if (mShowHeartChartList != null) {
            mShowHeartChartList.clear();
            mShowHeartChartList = null;
        }
        if (mShowPowerChartList != null) {
            mShowPowerChartList.clear();
            mShowPowerChartList = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result and the current route points are passed to the presenter.
        mPresenter.onActivityResult(requestCode, resultCode, data, this, latLngList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes the screen directly and consumes the key. Other keys get the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}

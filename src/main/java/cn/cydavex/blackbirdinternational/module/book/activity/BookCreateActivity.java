/*
 * Lets a user draw a cycling route book on a Google map: a start, any number of via points and an
 * end are placed at the camera centre, and every placement asks the presenter's bikingSearch for
 * one route segment. onSearchResult reads currentPlanType to put each returned segment into
 * bikingRouteLines and bikingRouteOverlay2s, two parallel lists kept in route order, and adds its
 * distance and duration to running totals. statusPoint holds the edit panel's mode, which
 * onConfirmClick and onCancelClick act on. Saving flattens the segments into a track, derives via
 * nodes with turn angles, asks BookDialogActivity for a name, then stores, uploads and links the
 * route book.
 */
package cn.cydavex.blackbirdinternational.module.book.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.book.RouteBookMakeContract;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.GoogleMapDirectionLocation;
import cn.cydavex.blackbirdinternational.module.book.bean.GoogleMapDirectionPolyline;
import cn.cydavex.blackbirdinternational.module.book.bean.GoogleMapDirectionStep;
import cn.cydavex.blackbirdinternational.module.book.bean.GoogleMapRoute;
import cn.cydavex.blackbirdinternational.module.book.bean.GooglePlanNode;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookEvent;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.ride.helper.MyLocationListener;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.presenter.book.RouteBookMakePresenter;
import cn.cydavex.blackbirdinternational.util.EvilTransform;
import cn.cydavex.blackbirdinternational.util.GoogleMapUtil;
import cn.cydavex.blackbirdinternational.util.Gps;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PolyUtil;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.blackbirdinternational.util.TimeUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Acts as the map-ready callback, the marker and my-location click listener and the view side of
 * the route-book contract. The presenter from initPresenter runs the direction searches and
 * answers through onSearchResult; the modes in statusPoint are "", "start", "via", "end" and
 * "onMarker".
 */
public class BookCreateActivity extends BaseMvpCompatActivity<RouteBookMakeContract.AbstractRouteBookMakePresenter> implements RouteBookMakeContract.IRouteBookMakeView,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Looked up in initMap. Its view is searched again in setMyLocationView for the map's built-in
     * zoom and location controls.
     */
    private SupportMapFragment mapFragment;
    // 地图缩放控件的 view id
    final int ZOOM_CONTROL_ID = 1;
    // 地图定位按钮的 view id
    final int MY_LOCATION_CONTROL_ID = 2;
    /**
     * Tag for the LogUtil calls made while saving.
     */
    private static final String TAG = "BookCreateActivity";
    // 返回键
    @BindView(R.id.img_btn_back)
    ImageView imgBtnBack;
    // 保存按钮
    @BindView(R.id.img_btn_save)
    ImageView imgBtnSave;
    // 起始点按钮
    @BindView(R.id.img_btn_route_book_start)
    ImageView imgBtnRouteBookStart;
    // 过程点按钮
    @BindView(R.id.img_btn_route_book_middle)
    ImageView imgBtnRouteBookMiddle;
    // 终点按钮
    @BindView(R.id.img_btn_route_book_end)
    ImageView imgBtnRouteBookEnd;
    // 中心 指示器
    @BindView(R.id.img_route_book_indicator)
    ImageView imgRouteBookIndicator;
    // 编辑框 标题
    @BindView(R.id.tv_route_book_make_edit_title)
    TextView tvRouteBookMakeEditTitle;
    // 编辑框 编辑内容
    @BindView(R.id.et_route_book_make_edit_description)
    EditText etRouteBookMakeEditDescription;
    // 编辑框 取消按钮
    @BindView(R.id.btn_route_book_make_cancel)
    Button btnRouteBookMakeCancel;
    // 编辑框 确认按钮
    @BindView(R.id.btn_route_book_make_confirm)
    Button btnRouteBookMakeConfirm;
    // 编辑框 整体框
    @BindView(R.id.ll_route_book_make_edit)
    LinearLayout llRouteBookMakeEdit;
    // 路书 信息显示
    @BindView(R.id.tv_route_book_info)
    TextView tvRouteBookInfo;
    /**
     * Used only for the GPS updates asked for in requestLocation and removed in onDestroy.
     */
    private LocationManager locationManager;
    /**
     * Serves both as the map's LocationSource in setListener and as the LocationManager listener
     * in requestLocation, so one object receives GPS fixes and feeds the my-location layer; its
     * onResume and onPause follow the activity's.
     */
    private MyLocationListener locationListener;
    /**
     * Google 地图
     */
    private GoogleMap mMap;
    /**
     * Gives the last known fix once, in getDeviceLocation, to place the camera.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * 记录状态
     */
    private String statusPoint = "";
    /**
     * 编辑框内容
     */
    private String descriptionContent = null;

    /**
     * 起点信息
     */
    private BitmapDescriptor startBitmap = null;
    /**
     * Kept next to startNode: the marker carries the icon, title and tag Bundle shown on the map,
     * while the node is what bikingSearch plans from. Both are replaced when the start is set
     * again.
     */
    private Marker startMarker = null;

    /**
     * Non-null means a start exists. goToPlanStartNode, goToPlanMiddleNode and goToPlanEndNode
     * test it to choose which segment to request, and onRouteBookSaveClick refuses to save without
     * it.
     */
    private GooglePlanNode startNode = null;

    /**
     * 终点信息
     */
    private BitmapDescriptor endBitmap = null;
    /**
     * Marker for the end point, paired with endNode in the same way as startMarker with startNode.
     */
    private Marker endMarker = null;
    /**
     * Non-null means an end exists; the planning methods test it and saving requires it.
     */
    private GooglePlanNode endNode = null;

    /**
     * 过程点信息
     */
    private BitmapDescriptor viaBitmap = null;
    /**
     * Via markers in placement order. The tag's "index" holds the list position at creation, but
     * deletion and edits find entries by exact coordinates rather than by that index.
     */
    private List<Marker> viaMarkerList = new ArrayList<>();
    /**
     * Planning nodes for the via points in route order; consecutive entries are the two ends of
     * each middle segment, and index i here matches index i of viaMarkerList.
     */
    private List<GooglePlanNode> viaPlanNodeList = new ArrayList<>();

    /**
     * 所有的 LatLng 点
     */
    private List<LatLng> allLatLngList = new ArrayList<>();
    /**
     * 总距离 单位：米
     */
    private int totalDistance = 0;
    /**
     * 总时间 单位：秒
     */
    private int totalDuration = 0;


    /**
     * 创建路书 dialog 的请求码
     */
    private static final int REQUEST_CODE_CREATE_DIALOG = 1;

    /**
     * 记录 创建路书完成
     */
    private boolean isCreatedRouteBook = false;

    /**
     * 定位到当前位置坐标
     */
    private LatLng mCurrentLatLng;


    /**
     * Shared view inflated once in getMarkerBitmapDescriptor and reconfigured for every marker
     * icon; the text and image fields below are its children.
     */
    private View bitmapDescriptorRootView = null;
    private TextView bitmapDescriptorTextView = null;
    private ImageView bitmapDescriptorImageView = null;

    /**
     * 保存的是过程点对应的路线参考点坐标
     */
    private HashMap<String, GoogleMapDirectionLocation> referencePointMap = new HashMap<>();

    /**
     * 存放所有的plat和poly对象
     */
    private List<GoogleMapRoute> bikingRouteLines = new ArrayList<>();
    /**
     * Polylines drawn for bikingRouteLines. Both lists are kept the same length and order, so
     * index i of each is the same segment. With a start, segment 0 runs from the start to the
     * first via or the end; with an end, the last one runs from the last via or the start to the
     * end.
     */
    private List<Polyline> bikingRouteOverlay2s = new ArrayList<>();

    /**
     * Position at which onPlanMiddleMiddle inserts the replacement segment after a middle via is
     * deleted; onCancelClick sets it just before requesting plan type 12 or 13.
     */
    private int deleteNodePosition = -1;
    /**
     * 默认值为-1
     */
    private int currentPlanType = -1;

    /**
     * 编辑起始过程终点的点
     */
    private Marker currentEditMaker = null;

    /**
     * True while the save analysis is running; a second save tap then only shows a wait toast.
     */
    private boolean isCheckRouteBooking = false;

    /**
     * Nodes built at save time from via markers that carry description text; emptied at the start
     * of every save and on clear.
     */
    private List<RouteBookNode> rbnodeList = new ArrayList<>();

    /**
     * Loaded lazily from LitePal's first User row, for the nickname, account id and token used
     * when a route book is stored, uploaded or linked.
     */
    private User user = null;
    /**
     * Coding type chosen in onActivityResult; the upload reply falls back to it when its own
     * codingType is empty.
     */
    private String currentType;
    /**
     * Holds the save analysis subscription so onDestroy can dispose it.
     */
    private Disposable createBookDisposable;

    /**
     * Request code for the place search; onActivityResult hands every result with this code
     * straight to the presenter together with the map.
     */
    public static final int REQUEST_CODE_AUTOCOMPLETE_REQUEST = 2;

    /**
     * The presenter returned here is the one reached through mPresenter for bikingSearch, the
     * autocomplete search and its result handling.
     */
    @Override
    public BasePresenter initPresenter() {
        return RouteBookMakePresenter.newInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
    }


    /**
     * Map setup runs after the base initView; the map object itself only arrives later in
     * onMapReady.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initMap();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void initMap() {
        // getMapAsync calls onMapReady later, so mMap is null until then and every map call in
        // this class depends on that callback having run.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        locationListener = new MyLocationListener();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is stored first because the four setup calls below all use it: listeners and style,
        // control placement, the location layer, then the first camera move.
        this.mMap = googleMap;
        setListener();
        setMyLocationView();
        updateLocationUI();
        getDeviceLocation();
    }

    private void setListener() {
        // Style JSON that turns off every transit feature on the base map, leaving roads and
        // places visible for route drawing.
        MapStyleOptions mapStyleOptions = new MapStyleOptions("[\n" +
                "    {\n" +
                "        \"featureType\": \"transit\",\n" +
                "        \"elementType\": \"all\",\n" +
                "        \"stylers\": [\n" +
                "            {\n" +
                "                \"visibility\": \"off\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "]");
        mMap.setMapStyle(mapStyleOptions);
        // 监听
        mMap.setLocationSource(locationListener);
        // Marker clicks go to onMarkerClick, which opens the description panel so the clicked
        // point can be edited or deleted.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // 放大缩小
        mMap.getUiSettings().setZoomControlsEnabled(true);
    }


    private void setMyLocationView() {
        if (mapFragment == null || mapFragment.getView() == null) {
            return;
        }
        // The ids 1 and 2 are used to find the map's own zoom and location controls inside the
        // fragment view; if a view is not found or its parent is not a RelativeLayout, that
        // control keeps its default place.
        View zoomControls = mapFragment.getView().findViewById(ZOOM_CONTROL_ID);
        if (zoomControls != null && zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // ZoomControl is inside of RelativeLayout
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
            // Align it to - parent bottom and ...
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // ... parent left
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Update margins, set to 40dp

            final int margin = QMUIDisplayHelper.dp2px(this, 40);
            params.setMargins(0, 0, 0, margin);
            zoomControls.setLayoutParams(params);
        }
        //获取地图中定位按钮对象
        ImageView v = (ImageView) mapFragment.getView().findViewById(MY_LOCATION_CONTROL_ID);
        // Restyles the location button with the app icon and a white circle background, 45 dp
        // square with 7 dp padding, placed at the bottom with a 160 dp margin so it sits above the
        // zoom controls lifted by 40 dp.
        if (v != null && v.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // MyLocation button is inside of RelativeLayout
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            //设置图标
            v.setImageDrawable(getResources().getDrawable(R.drawable.icon_google_map_location));
            //设置背景
            v.setBackgroundResource(R.drawable.selector_app_white_circle);
            // 按钮的内边距，这里设置 7 dp
            int padding = QMUIDisplayHelper.dp2px(mContext, 7);
            params.width = QMUIDisplayHelper.dp2px(mContext, 45);
            params.height = QMUIDisplayHelper.dp2px(mContext, 45);
            // Removing the top rule leaves the bottom rule alone to decide the vertical position.
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            params.setMargins(0, 0, 0, QMUIDisplayHelper.dp2px(mContext, 160));

            v.setPadding(padding, padding, padding, padding);
            //设置布局参数
            v.setLayoutParams(params);
        }
    }

    /**
     * 更新GoogleMap的定位设置
     */
    private void updateLocationUI() {
        // Without a map there is nothing to enable; onMapReady calls this only after assigning
        // mMap.
        if (mMap == null) {
            return;
        }
        try {
            // setMyLocationEnabled throws SecurityException when location permission is missing;
            // the catch only logs it, and the location layer and button stay off.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * 开始获取定位信息，并转到定位位置（如果有获取到的话）
     */
    private void getDeviceLocation() {
        try {
            // The completion listener is bound to this activity. A successful task with a null fix
            // leaves the camera where it is; a failed task centres the map on 0,0 at zoom 5 and
            // hides the location button.
            mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, task -> {
                LatLng latlng;
                if (task.isSuccessful()) {
                    // 获取位置信息
                    Location lastlocation = task.getResult();
                    if (lastlocation != null) {
                        // When EvilTransform.outOfChina is true the fix is used as reported;
                        // otherwise it goes through PositionUtil.gps84_To_Gcj02, and the raw fix
                        // is used if that returns null.
                        if (EvilTransform.outOfChina(lastlocation.getLatitude(), lastlocation.getLongitude())) {
                            latlng = new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude());
                        } else {
                            // 转化一下
                            Gps gps = PositionUtil.gps84_To_Gcj02(lastlocation.getLatitude(), lastlocation.getLongitude());
                            if (gps != null) {
                                latlng = new LatLng(gps.getWgLat(), gps.getWgLon());
                            } else {
                                latlng = new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude());
                            }
                        }
                        // Kept as the second fallback for the point placed in onConfirmClick.
                        mCurrentLatLng = latlng;
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f));
                    }
                } else {
                    LatLng defaultLatlng = new LatLng(0, 0);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatlng, 5.0f));
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            });
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());
        }
    }

    private void requestLocation() {
        // Asks for GPS fixes at most every 3000 ms and 10 m, and only while fine location
        // permission is held; without it nothing is requested and nothing is shown. Each onResume
        // calls this again with the same listener, which LocationManager treats as replacing the
        // earlier request.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        3000, 10, locationListener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is paused and resumed with the activity, but the GPS request itself is only
        // removed in onDestroy.
        locationListener.onResume();
        requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationListener.onPause();
    }

    /**
     * The toolbar back button and the hardware back key both end in exitPage.
     */
    @Override
    public void onBackClick() {
        exitPage();
    }

    private void exitPage() {
        // Once a route book has been stored, posts a RouteBookEvent with event 1 on the default
        // EventBus and closes without asking. Before that, leaving needs confirmation: a dialog
        // with a cancel action and a negative-styled confirm action that finishes the activity.
        if (isCreatedRouteBook) {
            RouteBookEvent event = new RouteBookEvent();
            event.setEvent(1);
            EventBus.getDefault().post(event);
            finish();
        } else {
            // 返回时提示
            new QMUIDialog.MessageDialogBuilder(this)
                    .setTitle(getString(R.string.app_tip))
                    .setMessage(getString(R.string.route_book_create_exit_tip))
                    .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                    .addAction(0, getString(R.string.app_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                        dialog.dismiss();
                        // 退出
                        finish();
                    })
                    .show();
        }
    }

    /**
     * Toggles start-placing mode. The first tap shows the centre indicator in start style and
     * opens the panel titled for the start; a second tap while statusPoint is "start" resets
     * instead. The other two mode buttons get their unselected icons, but their description text
     * is not cleared, so text typed in another mode carries over.
     */
    @Override
    public void onStartPointClick() {
        // 图标的设置变化
        imgBtnRouteBookMiddle.setImageResource(R.drawable.icon_route_book_make_middle_btn);
        imgBtnRouteBookEnd.setImageResource(R.drawable.icon_route_book_make_end_btn);
        // 显示中心点
        imgRouteBookIndicator.setVisibility(View.VISIBLE);
        // The distance and time line from the last save is hidden while a point is being placed.
        if (tvRouteBookInfo.getVisibility() == View.VISIBLE) {
            tvRouteBookInfo.setVisibility(View.GONE);
        }
        if (statusPoint.equals("start")) {
            // 再次点击，则需要取消
            resetStartPointStatus();
        } else {
            statusPoint = "start";
            // 选中状态
            imgBtnRouteBookStart.setImageResource(R.drawable.icon_route_book_make_start_btn_select);
            // 中心点指示器
            imgRouteBookIndicator.setImageResource(R.drawable.icon_route_book_make_start_maker);
            tvRouteBookMakeEditTitle.setText(getString(R.string.route_book_create_start));
            // 显示基本信息编辑框
            llRouteBookMakeEdit.setVisibility(View.VISIBLE);

            // 点击按钮的改变
            btnRouteBookMakeCancel.setText(R.string.route_book_create_cancel);
        }
    }


    /**
     * Same toggle for via mode. The panel title appends viaMarkerList.size() + 1, the number the
     * new via will get; with two vias placed it shows the via label followed by 3.
     */
    @Override
    public void onMiddlePointClick() {
        // 图标的设置变化
        imgBtnRouteBookStart.setImageResource(R.drawable.icon_route_book_make_start_btn);
        imgBtnRouteBookEnd.setImageResource(R.drawable.icon_route_book_make_end_btn);
        // 显示中心点
        imgRouteBookIndicator.setVisibility(View.VISIBLE);
        if (tvRouteBookInfo.getVisibility() == View.VISIBLE) {
            tvRouteBookInfo.setVisibility(View.GONE);
        }
        if (statusPoint.equals("via")) {
            // 再次点击，则需要取消
            resetViaPointStatus();
        } else {
            statusPoint = "via";
            // 编辑框的设置
            String title = getString(R.string.route_book_create_middle) + (viaMarkerList.size() + 1);
            // 选中状态
            imgBtnRouteBookMiddle.setImageResource(R.drawable.icon_route_book_make_middle_btn_select);
            // 中心点指示器
            imgRouteBookIndicator.setImageResource(R.drawable.icon_route_book_make_middle_maker);
            tvRouteBookMakeEditTitle.setText(title);
            // 显示基本信息编辑框
            llRouteBookMakeEdit.setVisibility(View.VISIBLE);
            // 点击按钮的改变
            btnRouteBookMakeCancel.setText(getString(R.string.route_book_create_cancel));
        }
    }

    /**
     * Same toggle for end mode, keyed on statusPoint "end".
     */
    @Override
    public void onEndPointClick() {
        // 图标的设置变化
        imgBtnRouteBookMiddle.setImageResource(R.drawable.icon_route_book_make_middle_btn);
        imgBtnRouteBookStart.setImageResource(R.drawable.icon_route_book_make_start_btn);
        // 显示中心点
        imgRouteBookIndicator.setVisibility(View.VISIBLE);
        if (tvRouteBookInfo.getVisibility() == View.VISIBLE) {
            tvRouteBookInfo.setVisibility(View.GONE);
        }
        if (statusPoint.equals("end")) {
            // 再次点击，则需要取消
            resetEndPointStatus();
        } else {
            statusPoint = "end";
            // 选中状态
            imgBtnRouteBookEnd.setImageResource(R.drawable.icon_route_book_make_end_btn_select);
            // 中心点指示器
            imgRouteBookIndicator.setImageResource(R.drawable.icon_route_book_make_end_maker);
            tvRouteBookMakeEditTitle.setText(getString(R.string.route_book_create_end));
            // 显示基本信息编辑框
            llRouteBookMakeEdit.setVisibility(View.VISIBLE);
            // 点击按钮的改变
            btnRouteBookMakeCancel.setText(getString(R.string.route_book_create_cancel));
        }
    }

    /**
     * 重置起点状态
     */
    private void resetStartPointStatus() {
        // 图标的设置变化
        imgBtnRouteBookStart.setImageResource(R.drawable.icon_route_book_make_start_btn);
        // 重置中心点指示器
        imgRouteBookIndicator.setImageResource(R.drawable.icon_book_indicator);
        // Leaves edit mode: restores the start button and indicator icons, clears the description
        // field and its copy, hides the panel and empties statusPoint, so onConfirmClick refuses
        // to place anything until a mode is chosen again.
        descriptionContent = "";
        etRouteBookMakeEditDescription.setText("");
        llRouteBookMakeEdit.setVisibility(View.GONE);
        statusPoint = "";
    }

    /**
     * 重置过程点状态
     */
    private void resetViaPointStatus() {
        // 图标的设置变化
        imgBtnRouteBookMiddle.setImageResource(R.drawable.icon_route_book_make_middle_btn);
        // 重置中心点指示器
        imgRouteBookIndicator.setImageResource(R.drawable.icon_book_indicator);
        // Same steps as resetStartPointStatus; only the button whose icon is restored differs.
        descriptionContent = "";
        etRouteBookMakeEditDescription.setText("");
        llRouteBookMakeEdit.setVisibility(View.GONE);
        statusPoint = "";
    }

    /**
     * 重置终点状态
     */
    private void resetEndPointStatus() {
        // 图标的设置变化
        imgBtnRouteBookEnd.setImageResource(R.drawable.icon_route_book_make_end_btn);
        // 重置中心点指示器
        imgRouteBookIndicator.setImageResource(R.drawable.icon_book_indicator);
        // Same steps as resetStartPointStatus, restoring the end button icon.
        descriptionContent = "";
        etRouteBookMakeEditDescription.setText("");
        llRouteBookMakeEdit.setVisibility(View.GONE);
        statusPoint = "";
    }


    /**
     * Places an icon marker at latLng and returns it. Callers set the title and the tag Bundle,
     * and onMarkerClick needs both before it treats a marker as editable.
     */
    private Marker addPointToMap(LatLng latLng, BitmapDescriptor bitmap) {
        // 加图片
        MarkerOptions markerOption = new MarkerOptions().position(latLng).icon(bitmap);
        // 加入地图
        return mMap.addMarker(markerOption);
    }


    /**
     * In start, via or end mode, places a point at the camera centre with the typed description
     * and requests the segment it affects. In onMarker mode it only rebuilds the edited marker's
     * icon with the new text, keeping its position, node and route.
     */
    @Override
    public void onConfirmClick() {
        // 获取地图中心的坐标点
        LatLng latLng = new LatLng(0, 0);
        // The camera target is normally set, so the centre of the visible map is used;
        // mCurrentLatLng and then 0,0 are only fallbacks when it is null.
        if (mMap.getCameraPosition().target != null) {
            latLng = mMap.getCameraPosition().target;
        } else if (mCurrentLatLng != null) {
            latLng = mCurrentLatLng;
        }
        // 如果当前状态为空，则不能添加
        if (StringUtil.isEmpty(statusPoint)) {
            showLongToast(getString(R.string.route_book_create_start_set));
            return;
        }

        // An empty statusPoint has already returned with a toast above; any mode other than the
        // four handled here falls to default and only hides the keyboard.
        switch (statusPoint) {
            case "start":
                // 获取编辑内容
                descriptionContent = etRouteBookMakeEditDescription.getText().toString().trim();
                // 设置图标
                startBitmap = getMarkerBitmapDescriptor(descriptionContent, "start");
                // Setting the start again drops the old marker and, if a start was planned, the
                // first segment with its polyline and its share of the totals. With segments of
                // 1200 m and 800 m the distance goes from 2000 to 800, and the new start segment
                // is added back at index 0 when its result arrives.
                if (startMarker != null) {
                    startMarker.remove();
                    startMarker = null;
                }
                if (startNode != null) {
                    if (bikingRouteLines.size() > 0) {
                        GoogleMapRoute bikingRouteLine = bikingRouteLines.get(0);
                        // 把距离时间去除
                        totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                        totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                        bikingRouteLines.remove(bikingRouteLine);
                    }
                    // 移除线
                    if (bikingRouteOverlay2s.size() > 0) {
                        Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(0);
                        bikingRouteOverlay2.remove();
                        bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                    }
                }

                startMarker = addPointToMap(latLng, startBitmap);
                startMarker.setTitle(getString(R.string.route_book_create_start));
                // The tag Bundle holds the description under "content" and a position under
                // "index"; start and end always use 0. onMarkerClick reads it to refill the panel,
                // and saving reads "content" from via markers.
                Bundle marker_bundle = new Bundle();
                marker_bundle.putString("content", descriptionContent);
                marker_bundle.putInt("index", 0);
                startMarker.setTag(marker_bundle);
                // 新生成一个 start plan
                startNode = GooglePlanNode.withLocation(latLng);
                // 恢复点状态
                resetStartPointStatus();
                // Runs after resetStartPointStatus, which touches only the panel and mode, so the
                // new startNode is still there for the search.
                goToPlanStartNode();
                break;
            case "via":
                // 获取编辑内容
                descriptionContent = etRouteBookMakeEditDescription.getText().toString().trim();
                Marker marker;
                // 设置图标
                viaBitmap = getMarkerBitmapDescriptor(descriptionContent, "via");

                // A new via is always appended, so it becomes the last via before the end. Its
                // title number and tag index both come from the list size before the add: the
                // third via gets title suffix 3 and index 2.
                marker = addPointToMap(latLng, viaBitmap);
                // 设置点的Title
                marker.setTitle(getString(R.string.route_book_create_middle) + (viaMarkerList.size() + 1));
                Bundle marker_bundle2 = new Bundle();
                // 内容
                marker_bundle2.putString("content", descriptionContent);
                // 位置
                marker_bundle2.putInt("index", viaMarkerList.size());
                marker.setTag(marker_bundle2);
                viaMarkerList.add(marker);

                // 新生成一个 via plan
                viaPlanNodeList.add(GooglePlanNode.withLocation(latLng));
                // 恢复点状态
                resetViaPointStatus();
                // The node was appended just above, so goToPlanMiddleNode sees the new via as the
                // last entry of viaPlanNodeList.
                goToPlanMiddleNode();

                break;
            case "end":

                // 获取编辑内容
                descriptionContent = etRouteBookMakeEditDescription.getText().toString().trim();
                // 设置图标
                endBitmap = getMarkerBitmapDescriptor(descriptionContent, "end");
                // Setting the end again drops the old marker and, if an end was planned, the last
                // segment with its polyline and totals, mirroring the start case.
                if (endMarker != null) {
                    endMarker.remove();
                    endMarker = null;
                }
                if (endNode != null) {
                    if (bikingRouteLines.size() > 0) {
                        GoogleMapRoute bikingRouteLine = bikingRouteLines.get(bikingRouteLines.size() - 1);
                        // 把距离时间去除
                        totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                        totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                        bikingRouteLines.remove(bikingRouteLine);
                    }
                    // 移除线
                    if (bikingRouteOverlay2s.size() > 0) {
                        Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(bikingRouteOverlay2s.size() - 1);
                        bikingRouteOverlay2.remove();
                        bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                    }
                }

                endMarker = addPointToMap(latLng, endBitmap);
                endMarker.setTitle(getString(R.string.route_book_create_end));
                Bundle marker_bundle3 = new Bundle();
                // 内容
                marker_bundle3.putString("content", descriptionContent);
                marker_bundle3.putInt("index", 0);
                endMarker.setTag(marker_bundle3);

                endNode = GooglePlanNode.withLocation(latLng);
                // 恢复点状态
                resetEndPointStatus();
                // Called after endNode is replaced, so the search runs to the new end;
                // goToPlanEndNode requests nothing when there is neither a via nor a start.
                goToPlanEndNode();
                break;
            // Editing an existing marker: its kind is chosen by comparing its title with the start
            // and end label strings, and anything else is treated as a via.
            case "onMarker":

                descriptionContent = etRouteBookMakeEditDescription.getText().toString().trim();

                String markerTitle = currentEditMaker.getTitle();

                String start_title = getString(R.string.route_book_create_start);
                String end_title = getString(R.string.route_book_create_end);

                if (markerTitle.equals(start_title)) {
                    currentEditMaker.remove();

                    startBitmap = getMarkerBitmapDescriptor(descriptionContent, "start");

                    // The rebuilt start marker is placed at the edited marker's position and
                    // becomes both startMarker and currentEditMaker.
                    startMarker = addPointToMap(currentEditMaker.getPosition(), startBitmap);
                    startMarker.setTitle(markerTitle);
                    Bundle marker_bundleStart = new Bundle();
                    marker_bundleStart.putString("content", descriptionContent);
                    marker_bundleStart.putInt("index", 0);
                    startMarker.setTag(marker_bundleStart);
                    currentEditMaker = startMarker;
                    // 恢复点状态
                    resetStartPointStatus();
                } else if (markerTitle.equals(end_title)) {
                    currentEditMaker.remove();

                    endBitmap = getMarkerBitmapDescriptor(descriptionContent, "end");
                    // The rebuilt end marker takes the edited marker's position and title and
                    // becomes endMarker.
                    endMarker = addPointToMap(currentEditMaker.getPosition(), endBitmap);
                    endMarker.setTitle(markerTitle);
                    Bundle marker_bundleEnd = new Bundle();
                    marker_bundleEnd.putString("content", descriptionContent);
                    marker_bundleEnd.putInt("index", 0);
                    endMarker.setTag(marker_bundleEnd);
                    // 恢复点状态
                    resetEndPointStatus();
                } else {

                    viaBitmap = getMarkerBitmapDescriptor(descriptionContent, "via");

                    // The old tag's index is copied to the rebuilt via marker so its numbering
                    // stays the same; when the old marker has no tag it is left as it was.
                    Bundle oldBundle = (Bundle) currentEditMaker.getTag();

                    if (oldBundle != null) {

                        int position = oldBundle.getInt("index");
                        currentEditMaker.remove();

                        currentEditMaker = addPointToMap(currentEditMaker.getPosition(), viaBitmap);
                        currentEditMaker.setTitle(markerTitle);
                        Bundle marker_bundleVia2 = new Bundle();
                        marker_bundleVia2.putString("content", descriptionContent);
                        marker_bundleVia2.putInt("index", position);
                        currentEditMaker.setTag(marker_bundleVia2);
                    }

                    resetViaPointStatus();


                    // viaMarkerList still holds the old marker object, so the entry with exactly
                    // the same coordinates is swapped for the rebuilt one: adding at i shifts the
                    // old entry to i + 1, which is then removed. A z-index of 9 draws it above
                    // markers left at the default.
                    for (int i = 0; i < viaMarkerList.size(); i++) {
                        if (viaMarkerList.get(i).getPosition().latitude == currentEditMaker.getPosition().latitude
                                && viaMarkerList.get(i).getPosition().longitude == currentEditMaker.getPosition().longitude) {
                            currentEditMaker.setZIndex(9);
                            viaMarkerList.add(i, currentEditMaker);
                            viaMarkerList.remove(i + 1);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // 关闭键盘
        hideKeyboard();
    }

    /**
     * 起点已经设置，尝试开始规划 起点 和 过程点1；如果 过程点1 不存在，则尝试 起点和终点
     */
    private void goToPlanStartNode() {
        // Without a start it only toasts and resets. With vias, only start to first via is
        // requested as type 1, since the rest of the chain is already planned; with just an end,
        // start to end as type 2; with neither, nothing is requested.
        if (startNode == null) {
            showShortToast(getString(R.string.route_book_create_start_set));
            resetStartPointStatus();
            return;
        }
        if (viaPlanNodeList.size() > 0) {
            currentPlanType = 1;
            mPresenter.bikingSearch(startNode, viaPlanNodeList.get(0));
        } else if (endNode != null) {
            currentPlanType = 2;
            mPresenter.bikingSearch(startNode, endNode);
        }
    }

    /**
     * 过程点信息已添加进来，在对应的位置重新规划路线
     */
    private void goToPlanMiddleNode() {
        // Runs after the new via was appended. For the first via, type 3 plans start to via and
        // then via to end, type 4 start to via only, type 5 via to end only, and with neither end
        // nothing is requested. Later vias request the segment from the previous via: type 7 when
        // an end exists, so the old previous-via-to-end segment is replaced, type 6 otherwise.
        // With vias A and B and an end, A to B goes as type 7 and B to end follows as type 6.
        if (viaPlanNodeList.size() == 1) {
            if (startNode != null && endNode != null) {
                // 起点 -> [过程点] -> 终点
                currentPlanType = 3;
                mPresenter.bikingSearch(startNode, viaPlanNodeList.get(0));
            } else if (startNode != null) {
                // 起点 -> [过程点]
                currentPlanType = 4;
                mPresenter.bikingSearch(startNode, viaPlanNodeList.get(0));
            } else if (endNode != null) {
                // [过程点] -> 终点
                currentPlanType = 5;
                mPresenter.bikingSearch(viaPlanNodeList.get(0), endNode);
            }
        } else if (viaPlanNodeList.size() > 1) {
            if (endNode != null) {
                // [上一个过程点] -> [当前过程点] -> 终点
                currentPlanType = 7;
                mPresenter.bikingSearch(viaPlanNodeList.get(viaPlanNodeList.size() - 2), viaPlanNodeList.get(viaPlanNodeList.size() - 1));
            } else {
                // [上一个过程点] -> [当前过程点]
                currentPlanType = 6;
                mPresenter.bikingSearch(viaPlanNodeList.get(viaPlanNodeList.size() - 2), viaPlanNodeList.get(viaPlanNodeList.size() - 1));
            }
        }
    }

    /**
     * 重新规划 终点
     */
    private void goToPlanEndNode() {
        // Type 8 appends last via to end; type 9 plans start to end and inserts it at index 0. The
        // caller has already removed the previous last segment, and with no via and no start
        // nothing is requested.
        if (viaPlanNodeList.size() > 0) {
            // [过程点] -> [终点]
            currentPlanType = 8;
            mPresenter.bikingSearch(viaPlanNodeList.get(viaPlanNodeList.size() - 1), endNode);
        } else if (startNode != null) {
            // 起点 -> [终点]
            currentPlanType = 9;
            mPresenter.bikingSearch(startNode, endNode);
        }
    }

    /**
     * @param name 标记上显示的文字
     * @param type via | start | end
     * @return 标记图标
     */
    private BitmapDescriptor getMarkerBitmapDescriptor(String name, String type) {
        // The view is inflated once and reused, so each call overwrites the previous icon and
        // label.
        if (bitmapDescriptorRootView == null) {
            bitmapDescriptorRootView = LayoutInflater.from(this).inflate(R.layout.marker_route_book, null);
            bitmapDescriptorTextView = bitmapDescriptorRootView.findViewById(R.id.label_name);
            bitmapDescriptorImageView = bitmapDescriptorRootView.findViewById(R.id.map_mark);
        }

        // An unknown type leaves whatever image the previous call set.
        switch (type) {
            case "start":
                bitmapDescriptorImageView.setImageResource(R.drawable.icon_route_book_make_start_content_maker);
                break;
            case "via":
                bitmapDescriptorImageView.setImageResource(R.drawable.icon_route_book_make_middle_content_maker);
                break;
            case "end":
                bitmapDescriptorImageView.setImageResource(R.drawable.icon_route_book_make_end_content_maker);
                break;
            default:
                break;
        }
        // An empty name hides the label, so markers without a description show only the icon.
        if (!StringUtil.isEmpty(name)) {
            bitmapDescriptorTextView.setVisibility(View.VISIBLE);
            bitmapDescriptorTextView.setText(name);
        } else {
            bitmapDescriptorTextView.setVisibility(View.GONE);
        }
        // GoogleMapUtil.fromView turns the configured view into the marker icon.
        return GoogleMapUtil.fromView(bitmapDescriptorRootView);
    }


    @Override
    public void onCancelClick() {
        // In the three placing modes this only leaves the mode. In onMarker mode the button reads
        // as delete, set in onMarkerClick, and removes the edited point: its marker, node and the
        // segments it touches, then requests replacement segments where neighbours remain.
        switch (statusPoint) {
            case "start":
                resetStartPointStatus();
                break;
            case "via":
                resetViaPointStatus();
                break;
            case "end":
                resetEndPointStatus();
                break;
            case "onMarker":
                // Without a marker being edited there is nothing to delete, and statusPoint stays
                // "onMarker".
                if (currentEditMaker == null) {
                    return;
                }
                // 需要判断 当前的 marker 是start还是终点
                if (startMarker != null && currentEditMaker.getTitle().equals(startMarker.getTitle())) {
                    // 删除起点，去除起点所在路段的距离时间和线
                    if (startNode != null) {
                        // Deleting the start drops the first segment with its line and totals and
                        // clears startNode; the marker on the map is removed at the end of this
                        // case through currentEditMaker.
                        if (bikingRouteLines.size() > 0) {
                            GoogleMapRoute bikingRouteLine = bikingRouteLines.get(0);
                            // 把距离时间去除
                            totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                            totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                            bikingRouteLines.remove(bikingRouteLine);
                        }
                        // 移除线
                        if (bikingRouteOverlay2s.size() > 0) {
                            Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(0);
                            bikingRouteOverlay2.remove();
                            bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                        }
                        startNode = null;

                    }
                } else if (endMarker != null && currentEditMaker.getTitle().equals(endMarker.getTitle())) {
                    // 删除点，终点
                    if (endNode != null) {
                        // Deleting the end drops the last segment with its line and totals and
                        // clears endNode, mirroring the start.
                        if (bikingRouteLines.size() > 0) {
                            GoogleMapRoute bikingRouteLine = bikingRouteLines.get(bikingRouteLines.size() - 1);
                            // 把距离时间去除
                            totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                            totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                            bikingRouteLines.remove(bikingRouteLine);
                        }
                        // 移除线
                        if (bikingRouteOverlay2s.size() > 0) {
                            Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(bikingRouteOverlay2s.size() - 1);
                            bikingRouteOverlay2.remove();
                            bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                        }
                        endNode = null;
                    }
                } else {
                    // 不是起点，不是终点，需要判断是 过程点
                    int size = viaMarkerList.size();
                    // 没有找到对应的过程点时为 size
                    int index = size;
                    // The via is found by exact coordinates, which match because marker and node
                    // were both made from the same camera target. index stays at size when nothing
                    // matches, and a duplicate position matches the first entry. size is the count
                    // before removal, so size 1 means the only via is going.
                    for (int i = 0; i < size; i++) {
                        if (viaMarkerList.get(i).getPosition().latitude == currentEditMaker.getPosition().latitude
                                && viaMarkerList.get(i).getPosition().longitude == currentEditMaker.getPosition().longitude) {
                            index = i;
                            Marker marker = viaMarkerList.get(index);
                            marker.remove();
                            viaMarkerList.remove(index);
                            break;
                        }
                    }
                    // The node is removed by the same coordinate match, so viaPlanNodeList ends up
                    // one shorter and its indices after the removed via shift down by one.
                    for (int i = 0; i < viaPlanNodeList.size(); i++) {
                        if (viaPlanNodeList.get(i).getLocation().latitude == currentEditMaker.getPosition().latitude
                                && viaPlanNodeList.get(i).getLocation().longitude == currentEditMaker.getPosition().longitude) {
                            viaPlanNodeList.remove(i);
                            break;
                        }
                    }
                    // With the only via going, two segments means start, via and end: every line
                    // goes, and start to end is requested as type 2 when both ends exist. One
                    // segment, start to via or via to end, is simply cleared.
                    if (size == 1) {
                        if (bikingRouteLines.size() > 0) {
                            if (bikingRouteLines.size() == 2) {
                                bikingRouteLines.clear();
                                for (Polyline bikingRouteOverlay2 : bikingRouteOverlay2s) {
                                    bikingRouteOverlay2.remove();
                                }
                                bikingRouteOverlay2s.clear();
                                if (startNode != null && endNode != null) {
                                    currentPlanType = 2;
                                    mPresenter.bikingSearch(startNode, endNode);
                                }
                            } else if (bikingRouteLines.size() == 1) {
                                bikingRouteLines.clear();
                                for (Polyline bikingRouteOverlay2 : bikingRouteOverlay2s) {
                                    bikingRouteOverlay2.remove();
                                }
                                bikingRouteOverlay2s.clear();
                            }
                        }
                    } else {
                        // Removing the first via with a start: segments 0 and 1 are start to that
                        // via and that via to the next one. Both go, then type 10 plans start to
                        // the new first via and inserts it at 0. Without a start only segment 0,
                        // from that via to the next, goes.
                        if (index == 0) {
                            // 说明是要重新规划 起点和第一个 过程点的距离
                            if (startNode != null) {
                                // 需要修改 bikingRouteLines 和 bikingRouteOverlay2s 第一个和第二个数据
                                if (bikingRouteLines.size() > 1) {
                                    GoogleMapRoute bikingRouteLine = bikingRouteLines.get(0);
                                    GoogleMapRoute bikingRouteLine1 = bikingRouteLines.get(1);
                                    // 把距离时间去除
                                    totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                                    totalDistance = totalDistance - bikingRouteLine1.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine1.getLegs().get(0).getDuration().getValue();
                                    bikingRouteLines.remove(bikingRouteLine);
                                    // Removing by object instead of by index avoids the shift the
                                    // first removal would cause in the second index.
                                    bikingRouteLines.remove(bikingRouteLine1);
                                }
                                // 移除线
                                if (bikingRouteOverlay2s.size() > 1) {
                                    Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(0);
                                    Polyline bikingRouteOverlay21 = bikingRouteOverlay2s.get(1);
                                    bikingRouteOverlay2.remove();
                                    bikingRouteOverlay21.remove();
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay21);
                                }
                                currentPlanType = 10;
                                mPresenter.bikingSearch(startNode, viaPlanNodeList.get(0));
                            } else {
                                if (bikingRouteLines.size() > 0) {
                                    GoogleMapRoute bikingRouteLine = bikingRouteLines.get(0);
                                    // 把距离时间去除
                                    totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                                    bikingRouteLines.remove(bikingRouteLine);
                                }
                                // 移除线
                                if (bikingRouteOverlay2s.size() > 0) {
                                    Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(0);
                                    bikingRouteOverlay2.remove();
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                                }
                            }

                        } else if (index == size - 1) {
                            // 说明是要重新规划 最后一个过程点和终点的距离

                            if (endNode != null) {
                                // 需要修改 bikingRouteLines 和 bikingRouteOverlay2s 最后两个数据
                                if (bikingRouteLines.size() > 1) {
                                    // Removing the last via with an end drops the last two
                                    // segments, previous via to that via and that via to end.
                                    // viaPlanNodeList already lacks the removed via, so its last
                                    // entry is the previous via, and type 11 appends previous via
                                    // to end.
                                    GoogleMapRoute bikingRouteLine = bikingRouteLines.get(bikingRouteLines.size() - 1);
                                    GoogleMapRoute bikingRouteLine1 = bikingRouteLines.get(bikingRouteLines.size() - 2);
                                    // 把距离时间去除
                                    totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                                    totalDistance = totalDistance - bikingRouteLine1.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine1.getLegs().get(0).getDuration().getValue();
                                    bikingRouteLines.remove(bikingRouteLine);
                                    bikingRouteLines.remove(bikingRouteLine1);
                                }
                                // 移除线
                                if (bikingRouteOverlay2s.size() > 1) {
                                    Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(bikingRouteOverlay2s.size() - 1);
                                    Polyline bikingRouteOverlay21 = bikingRouteOverlay2s.get(bikingRouteOverlay2s.size() - 2);
                                    bikingRouteOverlay2.remove();
                                    bikingRouteOverlay21.remove();
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay21);
                                }
                                currentPlanType = 11;
                                mPresenter.bikingSearch(viaPlanNodeList.get(viaPlanNodeList.size() - 1), endNode);
                            } else {
                                // Without an end only the trailing segment into the removed via
                                // goes, and nothing is requested.
                                if (bikingRouteLines.size() > 0) {
                                    GoogleMapRoute bikingRouteLine = bikingRouteLines.get(bikingRouteLines.size() - 1);
                                    // 把距离时间去除
                                    totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                                    bikingRouteLines.remove(bikingRouteLine);
                                }
                                // 移除线
                                if (bikingRouteOverlay2s.size() > 0) {
                                    Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(bikingRouteOverlay2s.size() - 1);
                                    bikingRouteOverlay2.remove();
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                                }
                            }
                        } else {
                            // For a middle via with a start, segment k for k of at least 1 runs
                            // from via k - 1 to via k, so the removed via touches segments index
                            // and index + 1. With start, A, B, C, end and B at index 1, [S-A, A-B,
                            // B-C, C-E] becomes [S-A, C-E], and A to C is requested as type 12 and
                            // inserted at 1. After the removal viaPlanNodeList.get(index) is
                            // already C.
                            if (startNode != null) {
                                // index 和 index+1 两段路线都需要删除
                                if (bikingRouteLines.size() > index + 1) {
                                    GoogleMapRoute bikingRouteLine = bikingRouteLines.get(index);
                                    GoogleMapRoute bikingRouteLine1 = bikingRouteLines.get(index + 1);
                                    // 把距离时间去除
                                    totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                                    totalDistance = totalDistance - bikingRouteLine1.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine1.getLegs().get(0).getDuration().getValue();
                                    bikingRouteLines.remove(bikingRouteLine);
                                    bikingRouteLines.remove(bikingRouteLine1);
                                }
                                // 移除线
                                if (bikingRouteOverlay2s.size() > index + 1) {
                                    Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(index);
                                    Polyline bikingRouteOverlay21 = bikingRouteOverlay2s.get(index + 1);
                                    bikingRouteOverlay2.remove();
                                    bikingRouteOverlay21.remove();
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay21);
                                }
                                deleteNodePosition = index;
                                // 重新规划
                                currentPlanType = 12;
                                mPresenter.bikingSearch(viaPlanNodeList.get(index - 1), viaPlanNodeList.get(index));
                            } else {
                                // Without a start, segment k runs from via k to via k + 1, so the
                                // removed via touches segments index - 1 and index and the
                                // replacement goes at index - 1. With A, B, C and B deleted, [A-B,
                                // B-C] is emptied and A to C is inserted at 0.
                                if (bikingRouteLines.size() > index) {
                                    GoogleMapRoute bikingRouteLine = bikingRouteLines.get(index - 1);
                                    GoogleMapRoute bikingRouteLine1 = bikingRouteLines.get(index);
                                    // 把距离时间去除
                                    totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                                    totalDistance = totalDistance - bikingRouteLine1.getLegs().get(0).getDistance().getValue();
                                    totalDuration = totalDuration - bikingRouteLine1.getLegs().get(0).getDuration().getValue();
                                    bikingRouteLines.remove(bikingRouteLine);
                                    bikingRouteLines.remove(bikingRouteLine1);
                                }
                                // 移除线
                                if (bikingRouteOverlay2s.size() > index) {
                                    Polyline bikingRouteOverlay2 = bikingRouteOverlay2s.get(index - 1);
                                    Polyline bikingRouteOverlay21 = bikingRouteOverlay2s.get(index);
                                    bikingRouteOverlay2.remove();
                                    bikingRouteOverlay21.remove();
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay2);
                                    bikingRouteOverlay2s.remove(bikingRouteOverlay21);
                                }
                                deleteNodePosition = index - 1;
                                // 重新规划
                                currentPlanType = 13;
                                mPresenter.bikingSearch(viaPlanNodeList.get(index - 1), viaPlanNodeList.get(index));
                            }
                        }
                    }
                }
                // Shared tail for every delete: leaves edit mode, removes the clicked marker from
                // the map whatever kind it was, and clears the panel.
                statusPoint = "";
                currentEditMaker.remove();
                currentEditMaker = null;
                llRouteBookMakeEdit.setVisibility(View.GONE);
                descriptionContent = "";
                etRouteBookMakeEditDescription.setText("");
                break;
            default:
                break;
        }

    }

    /**
     * Only markers that have both a title and a tag, as addPointToMap's callers give them, are
     * handled; any other marker returns false so the map's default click handling runs. The
     * handled marker is opened in the panel and statusPoint becomes "onMarker", so confirm edits
     * its text and cancel deletes it.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!StringUtil.isEmpty(marker.getTitle()) && marker.getTag() != null) {
            // A z-index of 1000 brings the clicked marker above the others.
            marker.setZIndex(1000.0f);
            // The cancel button is relabelled as delete only when the panel was hidden; an open
            // panel keeps its current label.
            if (llRouteBookMakeEdit.getVisibility() == View.GONE) {
                llRouteBookMakeEdit.setVisibility(View.VISIBLE);
                // 点击按钮的改变
                btnRouteBookMakeCancel.setText(getString(R.string.app_delete));
            }
            if (tvRouteBookInfo.getVisibility() == View.VISIBLE) {
                tvRouteBookInfo.setVisibility(View.GONE);
            }
            // 获取Title
            tvRouteBookMakeEditTitle.setText(marker.getTitle());
            Bundle markerBundle = (Bundle) marker.getTag();
            if (markerBundle != null) {
                // 获取地图中的内容
                String content = markerBundle.getString("content");
                etRouteBookMakeEditDescription.setText(content);
                // With text present the cursor goes to its end; an empty or missing description
                // just leaves the field set.
                if (content != null && content.length() > 0) {
                    // 获取 EditText的字符数 以便定位光标
                    int length = content.length();
                    // 光标定位到字符串的尾部
                    etRouteBookMakeEditDescription.setSelection(length);
                }
            } else {
                etRouteBookMakeEditDescription.setText("");
            }
            // The start is recognised by title and the end by identity, and the panel title is set
            // from the label strings; via markers keep their own numbered title.
            if (startMarker != null && marker.getTitle().equals(startMarker.getTitle())) {
                tvRouteBookMakeEditTitle.setText(getString(R.string.route_book_create_start));
            } else if (marker == endMarker) {
                tvRouteBookMakeEditTitle.setText(getString(R.string.route_book_create_end));
            }
            // Keeping the clicked marker here is what lets onConfirmClick and onCancelClick act on
            // it later.
            statusPoint = "onMarker";
            currentEditMaker = marker;
            if (marker.getTag() != null) {
                currentEditMaker.setTag(marker.getTag());
            }
            // 返回 true 事件不会被重新处理
            return true;
        } else {
            // 返回 false 既不改变点击事件的处理方式。点击事件依然会被处理
            return false;
        }
    }

    /**
     * Returning false lets the map run its default action of moving the camera to the user's
     * location.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Clicks on the blue location dot are accepted but do nothing.
     */
    @Override
    public void onMyLocationClick(@NonNull Location location) {
    }


    /**
     * ButterKnife routes clicks from the listed views here, and each id maps to exactly one
     * handler.
     */
    @OnClick({R.id.img_btn_back, R.id.img_btn_save, R.id.img_btn_route_book_start, R.id.img_btn_route_book_middle,
            R.id.img_btn_route_book_end, R.id.btn_route_book_make_cancel, R.id.btn_route_book_make_confirm,
            R.id.ll_route_book_make_search, R.id.btn_route_book_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                onBackClick();
                break;
            // The search row opens the presenter's autocomplete search with this activity.
            case R.id.ll_route_book_make_search:
                mPresenter.showAutocompleteSearch(this);
                break;
            case R.id.img_btn_save:
                onRouteBookSaveClick();
                break;
            case R.id.img_btn_route_book_start:
                onStartPointClick();
                break;
            case R.id.img_btn_route_book_middle:
                onMiddlePointClick();
                break;
            case R.id.img_btn_route_book_end:
                onEndPointClick();
                break;
            case R.id.btn_route_book_clear:
                onRouteBookClearClick();
                break;
            case R.id.btn_route_book_make_cancel:
                // 恢复默认状态
                onCancelClick();
                break;
            case R.id.btn_route_book_make_confirm:
                // 存在地图上
                onConfirmClick();
                break;
            default:
                break;
        }
    }

    /**
     * Places each returned segment by currentPlanType, which the goToPlan methods and
     * onCancelClick set just before bikingSearch. Start-side results are inserted at index 0, via
     * and end results appended, and types 12 and 13 inserted at deleteNodePosition. Types 3 and 7
     * chain a second search by setting a new type; only cases 1 and 2 reset it to -1.
     */
    @Override
    public void onSearchResult(GoogleMapRoute route) {
        switch (currentPlanType) {
            case 1:
                // 起点 -> [过程点]
                addReferencePointMap(route);
                onPlanResultStart(route);
                currentPlanType = -1;
                break;
            case 2:
                // 起点 -> 终点
                onPlanResultStart(route);
                currentPlanType = -1;
                break;
            // Type 3 rebuilds from nothing: every line and both totals are reset before the
            // start-to-via segment is added, then via to end is requested as type 5 so it is
            // appended after it.
            case 3:
                // 起点 -> [过程点] -> 终点
                // 已知道StartNode存在
                for (Polyline bikingRouteOverlay2 : bikingRouteOverlay2s) {
                    bikingRouteOverlay2.remove();
                }
                bikingRouteLines.clear();
                bikingRouteOverlay2s.clear();
                totalDistance = 0;
                totalDuration = 0;

                GoogleMapDirectionPolyline overviewPolyline = route.getOverview_polyline();
                if (overviewPolyline != null && !StringUtil.isEmpty(overviewPolyline.getPoints())) {
                    totalDistance += route.getLegs().get(0).getDistance().getValue();
                    totalDuration += route.getLegs().get(0).getDuration().getValue();
                    List<LatLng> latLngS = PolyUtil.decode(overviewPolyline.getPoints());
                    Polyline bikingRouteOverlay2 = getPolyline(latLngS);
                    bikingRouteLines.add(0, route);
                    bikingRouteOverlay2s.add(0, bikingRouteOverlay2);
                }
                addReferencePointMap(route);
                // 搜索 过程点 和 终点
                currentPlanType = 5;
                mPresenter.bikingSearch(viaPlanNodeList.get(0), endNode);
                break;
            // Types 4, 5, 6 and 8 also record a reference point for the newest via, which later
            // gives the turn angle at that via.
            case 4:
                // 起点 -> [过程点]
                onPlanResultStart(route);
                addReferencePointMap(route);
                break;
            case 5:
                // [过程点] -> 终点
                onPlanMiddleEnd(route);
                addReferencePointMap(route);
                break;
            case 6:
                // [上一个过程点] -> [当前过程点]
                onPlanMiddleEnd(route);
                addReferencePointMap(route);
                break;
            // Type 7: the old previous-via-to-end segment is the last entry and is removed with
            // its line and totals, the previous-via-to-new-via result is appended, and new via to
            // end is requested as type 6 so it lands after it.
            case 7:
                // [上一个过程点] -> [当前过程点] -> 终点
                // 把 最后的信息删除
                GoogleMapRoute bikingRouteLine = bikingRouteLines.get(bikingRouteLines.size() - 1);
                // 把距离时间去除
                totalDistance = totalDistance - bikingRouteLine.getLegs().get(0).getDistance().getValue();
                totalDuration = totalDuration - bikingRouteLine.getLegs().get(0).getDuration().getValue();
                bikingRouteLines.remove(bikingRouteLine);
                // 移除线
                Polyline lastOverlay = bikingRouteOverlay2s.get(bikingRouteOverlay2s.size() - 1);
                lastOverlay.remove();
                // remove with an int argument removes by position, the last polyline here.
                bikingRouteOverlay2s.remove(bikingRouteOverlay2s.size() - 1);
                onPlanMiddleEnd(route);
                addReferencePointMap(route);
                // [当前过程点] -> [终点] 重新计算得到路线
                currentPlanType = 6;
                mPresenter.bikingSearch(viaPlanNodeList.get(viaPlanNodeList.size() - 1), endNode);
                break;
            case 8:
                // [过程点] -> [终点]
                onPlanMiddleEnd(route);
                addReferencePointMap(route);
                break;
            case 9:
                // 起点 -> [终点]
                onPlanResultStart(route);
                break;
            // Types 10 to 13 only fill the gap left by a deleted via and record no reference
            // point.
            case 10:
                // 重新计算 起点和第一个过程点的距离
                onPlanResultStart(route);
                break;
            case 11:
                // 重新计算 最后一个过程点 终点的距离
                onPlanMiddleEnd(route);
                break;
            case 12:
                // 重新计算 中间点的距离
                onPlanMiddleMiddle(route);
                break;
            case 13:
                // 重新计算 中间点的距离
                onPlanMiddleMiddle(route);
                break;
            default:
                break;

        }
    }

    /**
     * Draws the decoded points as a geodesic line in the theme's light green, 3 dp wide, and
     * returns the Polyline so it can be removed later.
     */
    private Polyline getPolyline(List<LatLng> list) {
        PolylineOptions line = new PolylineOptions().addAll(list)
                .geodesic(true)
                .color(getResources().getColor((R.color.color_theme_light_green)))
                .width(QMUIDisplayHelper.dp2px(mContext, 3));
        return mMap.addPolyline(line);
    }

    /**
     * Records, for the newest via, where the route's last step ends. The key is built from Java's
     * double strings, such as "31.2,121.5", and onRouteBookSaveClick looks nodes up with the same
     * format taken from marker positions, so the two must match exactly. Nothing is stored when
     * there is no via, no step or no end location.
     */
    private void addReferencePointMap(GoogleMapRoute route) {
        if (viaPlanNodeList.size() > 0) {
            LatLng latLng = viaPlanNodeList.get(viaPlanNodeList.size() - 1).getLocation();
            String keyStr = latLng.latitude + "," + latLng.longitude;
            // The end of the route's last step is stored once per via point key, and an existing
            // entry is kept.
            if (!referencePointMap.containsKey(keyStr)) {
                // Only the first leg is read; each bikingSearch here is between two points, and
                // every total in this class also uses legs[0].
                List<GoogleMapDirectionStep> steps = route.getLegs().get(0).getSteps();
                if (steps.size() > 0) {
                    GoogleMapDirectionLocation endLocation = steps.get(steps.size() - 1).getEnd_location();
                    if (endLocation != null) {
                        if (!referencePointMap.containsKey(keyStr)) {
                            referencePointMap.put(keyStr, endLocation);
                        }
                    }
                }
            }
        }

    }

    /**
     * 起点 plan 后续处理方法
     */
    private void onPlanResultStart(GoogleMapRoute route) {
        // Adds a start-side segment at index 0 of both lists and its legs[0] distance in metres
        // and duration in seconds to the totals. PolyUtil.decode turns the encoded overview into
        // the drawn points, and a route with no overview points changes nothing.
        GoogleMapDirectionPolyline overviewPolyline = route.getOverview_polyline();
        if (overviewPolyline != null && !StringUtil.isEmpty(overviewPolyline.getPoints())) {
            totalDistance += route.getLegs().get(0).getDistance().getValue();
            totalDuration += route.getLegs().get(0).getDuration().getValue();
            List<LatLng> latLngS = PolyUtil.decode(overviewPolyline.getPoints());
            Polyline bikingRouteOverlay2 = getPolyline(latLngS);
            bikingRouteLines.add(0, route);
            bikingRouteOverlay2s.add(0, bikingRouteOverlay2);
        }
    }

    /**
     * [过程点] -> 终点 plan 处理方法
     *
     * @param route
     */
    private void onPlanMiddleEnd(GoogleMapRoute route) {
        // Same as onPlanResultStart but appends at the end of both lists.
        GoogleMapDirectionPolyline overviewPolyline = route.getOverview_polyline();
        if (overviewPolyline != null && !StringUtil.isEmpty(overviewPolyline.getPoints())) {
            totalDistance += route.getLegs().get(0).getDistance().getValue();
            totalDuration += route.getLegs().get(0).getDuration().getValue();
            List<LatLng> latLngS = PolyUtil.decode(overviewPolyline.getPoints());
            Polyline bikingRouteOverlay2 = getPolyline(latLngS);
            bikingRouteLines.add(route);
            bikingRouteOverlay2s.add(bikingRouteOverlay2);
        }
    }

    /**
     * 删除 已知的过程点 处理方法
     *
     * @param route
     */
    private void onPlanMiddleMiddle(GoogleMapRoute route) {
        // Inserts at deleteNodePosition, the gap onCancelClick left after removing the two
        // segments around a deleted via.
        GoogleMapDirectionPolyline overviewPolyline = route.getOverview_polyline();
        if (overviewPolyline != null && !StringUtil.isEmpty(overviewPolyline.getPoints())) {
            totalDistance += route.getLegs().get(0).getDistance().getValue();
            totalDuration += route.getLegs().get(0).getDuration().getValue();
            List<LatLng> latLngS = PolyUtil.decode(overviewPolyline.getPoints());
            Polyline bikingRouteOverlay2 = getPolyline(latLngS);
            bikingRouteLines.add(deleteNodePosition, route);
            bikingRouteOverlay2s.add(deleteNodePosition, bikingRouteOverlay2);
        }
    }

    /**
     * Resets to an empty route: markers and nodes cleared, every list and the reference points
     * emptied, edit modes reset and totals zeroed.
     */
    @Override
    public void onRouteBookClearClick() {
        // 需要清除 startMarker endMarker , viaMarkerList
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        if (startNode != null) {
            startNode = null;
        }
        if (endNode != null) {
            endNode = null;
        }
        for (int i = 0; i < viaMarkerList.size(); i++) {
            Marker marker = viaMarkerList.get(i);
            marker.remove();
        }
        viaMarkerList.clear();
        viaPlanNodeList.clear();
        bikingRouteLines.clear();
        bikingRouteOverlay2s.clear();
        allLatLngList.clear();
        if (rbnodeList != null) {
            rbnodeList.clear();
        }
        if (referencePointMap != null) {
            referencePointMap.clear();
        }
        imgRouteBookIndicator.setVisibility(View.GONE);
        resetStartPointStatus();
        resetViaPointStatus();
        resetEndPointStatus();
        // mMap.clear removes every marker and polyline still drawn, so the Polyline objects
        // dropped from bikingRouteOverlay2s above need no removal one by one.
        mMap.clear();

        totalDistance = 0;
        totalDuration = 0;
        tvRouteBookInfo.setVisibility(View.GONE);
        descriptionContent = "";
    }

    /**
     * Needs both a start and an end. It flattens the planned segments into allLatLngList, builds
     * nodes for described via points with turn angles, then opens BookDialogActivity for a name;
     * onActivityResult completes the save.
     */
    @Override
    public void onRouteBookSaveClick() {

        // Both lists are rebuilt from scratch on every save, so repeated saves never append to an
        // earlier track.
        rbnodeList.clear();
        allLatLngList.clear();

        imgRouteBookIndicator.setVisibility(View.GONE);
        llRouteBookMakeEdit.setVisibility(View.GONE);

        if (startNode == null) {
            showShortToast(getString(R.string.route_book_create_start_set));
            resetStartPointStatus();
            return;
        }
        if (endNode == null) {
            showLongToast(getString(R.string.route_book_create_end_set));
            resetEndPointStatus();
            return;
        }

        // 重置总时间和距离
        totalDistance = 0;
        // The totals are recomputed below from bikingRouteLines rather than kept from the running
        // sums.
        totalDuration = 0;

        // The flag stops a second analysis from starting while one is still running.
        if (!isCheckRouteBooking) {
            isCheckRouteBooking = true;
            showCustomLoadingDialog(getString(R.string.route_book_create_analysis));
            // With no scheduler given, RxJava runs this body on the thread that calls subscribe,
            // here the click's UI thread, and the success handler runs right after onNext.
            createBookDisposable = Observable.create((ObservableOnSubscribe<Integer>) emitter -> {

                // 计算总的时间和距离
                for (int i = 0; i < bikingRouteLines.size(); i++) {
                    totalDuration += bikingRouteLines.get(i).getLegs().get(0).getDuration().getValue();
                    totalDistance += bikingRouteLines.get(i).getLegs().get(0).getDistance().getValue();
                    List<GoogleMapDirectionStep> steps = bikingRouteLines.get(i).getLegs().get(0).getSteps();
                    // Each segment starts where the previous one ended, so only the first segment
                    // adds its first step's start; every step then adds its end. A first segment
                    // of 3 steps gives 4 points, and a next segment of 2 steps brings the list to
                    // 6.
                    if (i == 0) {
                        for (int j = 0; j < steps.size(); j++) {
                            if (j == 0) {
                                LatLng startLatLng = new LatLng(steps.get(j).getStart_location().getLat(), steps.get(j).getStart_location().getLng());
                                LatLng endLatLng = new LatLng(steps.get(j).getEnd_location().getLat(), steps.get(j).getEnd_location().getLng());
                                allLatLngList.add(startLatLng);
                                allLatLngList.add(endLatLng);
                            } else {
                                LatLng endLatLng = new LatLng(steps.get(j).getEnd_location().getLat(), steps.get(j).getEnd_location().getLng());
                                allLatLngList.add(endLatLng);
                            }
                        }
                    } else {
                        for (GoogleMapDirectionStep step : steps) {
                            LatLng latLng = new LatLng(step.getEnd_location().getLat(), step.getEnd_location().getLng());
                            allLatLngList.add(latLng);
                        }
                    }
                }
                /*
                 * 计算 节点信息
                 */
                // 获取过程点
                for (int i = 0; i < viaMarkerList.size(); i++) {
                    // Via markers become nodes only when their tag has non-empty content. The id
                    // is the 1-based via position, so undescribed vias leave gaps; type is 1 and
                    // ele starts at 0.0.
                    Marker marker = viaMarkerList.get(i);
                    Bundle markerBundle = (Bundle) marker.getTag();
                    if (markerBundle != null) {
                        String markerLatLng = marker.getPosition().latitude + "," + marker.getPosition().longitude;
                        String markerContent = markerBundle.getString("content");
                        if (markerContent != null && !markerContent.isEmpty()) {
                            RouteBookNode rbnode = new RouteBookNode();
                            rbnode.setId(i + 1);
                            rbnode.setType(1);
                            rbnode.setUrl("");
                            rbnode.setLatlng(markerLatLng);
                            rbnode.setDescription(markerContent);
                            rbnode.setEle(0.0);
                            rbnodeList.add(rbnode);
                        }
                    }
                }

                /*
                 * 计算 转向角
                 * 根据节点信息进行计算 从referencePointMap中选择
                 */
                for (int i = 0; i < rbnodeList.size(); i++) {
                    // Each node is looked up in referencePointMap by its "lat,lng" string, the
                    // same format addReferencePointMap used.
                    RouteBookNode rbNode = rbnodeList.get(i);
                    String latlngStr = rbNode.getLatlng();
                    if (referencePointMap.containsKey(latlngStr)) {
                        GoogleMapDirectionLocation location = referencePointMap.get(latlngStr);
                        // A missing location, or a reference point with fewer than two track
                        // points before it, stops the loop, so that node and every later one keep
                        // ele 0.0 and their marker coordinates.
                        if (location == null) {
                            break;
                        }
                        LatLng latLng = new LatLng(location.getLat(), location.getLng());
                        LatLng preLatLng = getPreLatLng(latLng);
                        if (preLatLng == null) {
                            break;
                        }
                        // A point 0.01 degrees north of the earlier point is the third argument to
                        // PublicUtils.getAngle. When the earlier point lies east, the angle is
                        // mirrored to 360 minus it, so a value of 90 becomes 270.
                        LatLng downXLatLng = new LatLng(preLatLng.latitude + 0.01, preLatLng.longitude);
                        double angle = PublicUtils.getAngle(preLatLng, latLng, downXLatLng);
                        if (preLatLng.longitude > latLng.longitude) {
                            angle = 360 - angle;
                        }
                        LogUtil.i(TAG, "计算出来的角度是：" + angle);
                        rbNode.setEle(angle);
                        // The node is moved onto the route's reference point, so its coordinates
                        // match a track point instead of the marker.
                        rbNode.setLatlng(location.getLat() + "," + location.getLng());
                    }
                }
                emitter.onNext(1);

            }).subscribe(value -> {
                // Clears the guard and the loading dialog before opening the naming dialog, whose
                // answer comes back in onActivityResult.
                isCheckRouteBooking = false;
                closeCustomLoadingDialog();
                startActivityForResult(BookDialogActivity.class, REQUEST_CODE_CREATE_DIALOG);
            }, throwable -> {
                LogUtil.e(TAG, "onRouteBookSaveClick error");
            });
        } else {
            showShortToast(getString(R.string.route_book_create_analysis_wait));
        }
    }

    /**
     * 从allLatLngList 得到当前latLng 前一段距离的点
     *
     * @param latLng
     * @return
     */
    private LatLng getPreLatLng(LatLng latLng) {
        // Scans for the exact point and returns a copy of the entry two places earlier: a match at
        // index 5 gives the point at index 3. A match at index 0 or 1 is skipped and the scan goes
        // on, and null means no usable match.
        if (allLatLngList == null) {
            return null;
        }
        for (int i = 0; i < allLatLngList.size(); i++) {
            if (latLng.latitude == allLatLngList.get(i).latitude && latLng.longitude == allLatLngList.get(i).longitude) {
                int preIndex = i - 2;
                if (preIndex >= 0) {
                    return new LatLng(allLatLngList.get(preIndex).latitude, allLatLngList.get(preIndex).longitude);
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_AUTOCOMPLETE_REQUEST
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE_REQUEST) {
            mPresenter.onActivityResult(requestCode, resultCode, data, mMap);
            return;
        }

        // No extras means the user came back from the dialog without naming it, so nothing is
        // saved.
        if (data == null || data.getExtras() == null) {
            // 使用者手动返回到了本页面
            return;
        }
        String alias = data.getExtras().getString("alias");

        if (alias == null || "".equals(alias)) {
            return;
        }

        RouteBook routeBook = new RouteBook();
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        // Set as soon as a name arrives, before the save result is known, so from here on exitPage
        // closes without asking.
        isCreatedRouteBook = true;

        String nickname = user.getNickname();

        routeBook.setName(alias);
        // Version 3, small version 1 and time frame 60 are fixed; distance is in metres and the
        // duration is seconds written as text.
        routeBook.setVersion(3);
        routeBook.setSmallVersion(1);
        routeBook.setDistance(totalDistance);
        routeBook.setTimeFrame(60);

        // The track is the allLatLngList built during the save analysis, so it reflects the
        // segments as they were when save was tapped.
        routeBook.setTracksWithGeoPoints(allLatLngList);
        routeBook.setAccountId(String.valueOf(user.getAccountid()));
        routeBook.setAlias(alias);
        routeBook.setBookUrl("");
        routeBook.setCreateTime("");
        routeBook.setDownloadTimes(0);
        routeBook.setDuration(totalDuration + "");
        routeBook.setNickname(nickname);
        routeBook.setRampHeight("");
        routeBook.setRefRecordId("");
        routeBook.setRoutebookId("");
        routeBook.setLastDownloadTime("");
        routeBook.setPortrait("");

        // 设置编码 单独处理
        if (allLatLngList != null && allLatLngList.size() > 0) {
            // The first track point decides the coding type: WGS-84 when EvilTransform.outOfChina
            // is true, GCJ-02 otherwise, and WGS-84 for an empty track. currentType keeps the
            // choice for the upload reply.
            LatLng latLng = allLatLngList.get(0);
            if (EvilTransform.outOfChina(latLng.latitude, latLng.longitude)) {
                // 编码
                currentType = "WGS-84";
                routeBook.setCodingType("WGS-84");
            } else {
                // 编码
                currentType = "GCJ-02";
                routeBook.setCodingType("GCJ-02");
            }
        } else {
            currentType = "WGS-84";
            routeBook.setCodingType("WGS-84");
        }

        routeBook.setTrackMap("");
        routeBook.setRoutebookNodeList(rbnodeList);

        // Upload only follows a successful local save, while the info line is shown either way.
        if (RouteBookHelper.saveRbxRouteBook(routeBook, getApplicationContext())) {
            showShortToast(getString(R.string.route_book_create_finish));
            uploadMyRouteBook(alias);
        }
        showRouteBookInfo();
    }

    private void uploadMyRouteBook(String alias) {
        // Posts the saved file as multipart field "RoutebookFile" with the user token in the "ton"
        // query parameter. If the file is not found, the exception is only printed and the request
        // is sent without it.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        File routeBookFileName = new File(RouteBookHelper.getRouteBookPathFromFilename(alias));
        try {
            params.put("RoutebookFile", routeBookFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post("https://client.routebook.example/upload_uploadRoutebook?ton=" + user.getToken(),
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The body must be UTF-8 JSON with status "ok" and func "uploadRoutebook";
                        // anything else is ignored. A missing key throws JSONException, which is
                        // printed, and the rest is skipped.
                        super.onSuccess(statusCode, headers, responseBody);
                        isCreatedRouteBook = true;
                        try {
                            // 解释服务器返回的json数据
                            String json = new String(responseBody, "utf-8");
                            LogUtil.v("TAG", "自己制作的路书文件上传成功！json=" + json);
                            JSONObject jsonObject = new JSONObject(json);
                            String status = jsonObject.getString("status");
                            if (!"ok".equals(status)) return;
                            String func = jsonObject.getString("func");
                            if (!"uploadRoutebook".equals(func)) return;
                            JSONObject routebook = jsonObject.getJSONObject("routebook");
                            RouteBook rb = new RouteBook();
                            rb.setVersion(3);
                            // The server's routebook object fills a new RouteBook, falling back to
                            // currentType and to the alias when codingType or routebookName is
                            // empty.
                            if ("".equals(routebook.getString("codingType"))) {
                                rb.setCodingType(currentType);
                            } else {
                                rb.setCodingType(routebook.getString("codingType"));
                            }
                            rb.setCreateTime(routebook.getString("createTime"));
                            rb.setDuration(routebook.getString("duration"));
                            rb.setDistance(routebook.getLong("distance"));
                            rb.setLastDownloadTime(routebook.getString("lastDownloadTime"));
                            rb.setBookUrl(routebook.getString("bookUrl"));
                            rb.setTrackMap(routebook.getString("trackMap"));
                            if ("".equals(routebook.getString("routebookName"))) {
                                rb.setName(alias);
                            } else {
                                rb.setName(routebook.getString("routebookName"));
                            }
                            rb.setRoutebookId(routebook.getString("routebookId"));
                            rb.setDownloadTimes(routebook.getInt("downloadTimes"));
                            rb.setRefRecordId(routebook.getString("refRecordId"));
                            rb.setRampHeight(routebook.getString("rampHeight"));
                            // 返回的creater对象
                            JSONObject creater = routebook.getJSONObject("creater");
                            rb.setAccountId(creater.getString("accountId"));
                            rb.setNickname(creater.getString("nickname"));
                            rb.setPortrait(creater.getString("portrait"));
                            rb.setTimeFrame(60);
                            rb.setAlias(alias);
                            // Tracks and nodes are read back from the file saved under the alias
                            // rather than taken from the local lists.
                            rb.setTracks(RouteBookHelper.getTracksFromDisk(RouteBookHelper.getRouteBookPathFromFilename(alias)));
                            List routebookNodeList = RouteBookHelper.getRoutebookNodeFromDisk(RouteBookHelper.getRouteBookPathFromFilename(alias));
                            LogUtil.i("TAG", "上传version=4版本的路书时候=" + routebookNodeList.size());
                            rb.setRoutebookNodeList(routebookNodeList);
                            // 插入本地数据库
                            if (RouteBookHelper.saveRbxRouteBook(rb, getApplicationContext())) {
                                // The route book is linked to the account only after this second
                                // local save succeeds, using the id the server returned.
                                addMyRouteBookByRouteId(routebook.getString("routebookId"), alias);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                    }
                });
    }

    /**
     * 把自己制作的路书添加到指定用户账号中
     *
     * @param routebookId 服务器返回的路书 id
     * @param alias       路书别名
     */
    private void addMyRouteBookByRouteId(String routebookId, String alias) {
        // Sends a GET with routebookId, localAlias and the token; the reply is only logged, and a
        // failure logs the error message.
        AsyncHttpClient client = new AsyncHttpClient();
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        RequestParams params = new RequestParams();
        params.put("routebookId", routebookId);
        params.put("localAlias", alias);
        params.put("ton", user.getToken());
        client.get("https://client.routebook.example/route_addMyRoutebookByRoutebook", params, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    String str = new String(responseBody, "UTF-8");
                    LogUtil.v("TAG", "addMyRouteBookByRouteId=" + str);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtil.v("TAG", "onFailure" + error.getMessage());
            }
        });
    }

    private void showRouteBookInfo() {
        // Called after every named save, even when the local save failed, and shows the totals
        // from the last analysis.
        tvRouteBookInfo.setVisibility(View.VISIBLE);
        // The rounded minutes are what is passed on. For example, 3690 s gives 61.5 min, which
        // rounds to 62.
        float totalMin = totalDuration / 60.0f;
        int totalMinutes = Math.round(totalMin);
        // Distance is shown in kilometres by passing metres / 1000 to PublicUtils.doubleRound with
        // 2 as the second argument; 12345 m is passed as 12.345.
        String textStr = getString(R.string.route_book_create_distance) + PublicUtils.doubleRound((float) totalDistance / 1000.0f, 2) +
                "km" + getString(R.string.route_book_create_time) + TimeUtil.getFormatDate(totalMinutes);
        tvRouteBookInfo.setText(textStr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is not called, so only exitPage decides whether the
        // page closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showCustomDialog(String message) {
        showCustomLoadingDialog(message);
    }

    @Override
    public String getResString(int id) {
        return getString(id);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // The GPS request made in requestLocation is removed here rather than in onPause.
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }

        if (startBitmap != null) startBitmap = null;
        if (viaBitmap != null) viaBitmap = null;
        if (endBitmap != null) endBitmap = null;

        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }

        if (startNode != null) startNode = null;
        if (endNode != null) endNode = null;
        // Disposing stops a pending save subscription from acting on a destroyed activity.
        if (createBookDisposable != null && !createBookDisposable.isDisposed()) {
            createBookDisposable.dispose();
            createBookDisposable = null;
        }
        // Lets the presenter release its own resources last, after the map objects are dropped.
        mPresenter.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.route_book_activity_make;
    }
}

/*
 * Shows one route book on a Google map, with a map-type popup, a curtain view and a height profile
 * view. The presenter is set up from the intent extras, loads the route book and gets its node
 * data, and this activity draws the results: the track line, start and end markers, a movable
 * track marker and node markers. The height view's seek bar sends positions to the presenter.
 * Camera-idle events redraw the node markers each time the zoom crosses 13. Location updates are
 * started in onResume, paused in onPause and removed in onDestroy, and all map work waits until
 * onMapReady has set mMap.
 */
package cn.cydavex.blackbirdinternational.module.book.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.book.BookDetailContract;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.ride.helper.MyLocationListener;
import cn.cydavex.blackbirdinternational.presenter.book.BookDetailPresenter;
import cn.cydavex.blackbirdinternational.ui.custom.CurtainView;
import cn.cydavex.blackbirdinternational.ui.custom.RBHeightView;
import cn.cydavex.blackbirdinternational.util.EvilTransform;
import cn.cydavex.blackbirdinternational.util.GoogleMapUtil;
import cn.cydavex.blackbirdinternational.util.Gps;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.RecordUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BasePresenter;
import cn.cydavex.sdk.base.actvity.BaseMvpCompatActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, the map-ready callback and the listener for the my-location
 * button, location clicks and camera idle.
 */
public class BookDetailActivity extends BaseMvpCompatActivity<BookDetailContract.AbstractBookDetailPresenter> implements BookDetailContract.IBookDetailView,
        OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener, GoogleMap.OnCameraIdleListener {
    private static final String TAG = "BookDetailActivity";
    @BindView(R.id.top_bar)
    QMUITopBarLayout topBar;
    @BindView(R.id.view_curtain)
    CurtainView viewCurtail;
    @BindView(R.id.view_height)
    RBHeightView viewHeight;
    @BindView(R.id.img_btn_map_type)
    ImageButton imgBtnMapType;
    @BindView(R.id.img_btn_map_edit)
    ImageButton imgBtnMapEdit;
    @BindView(R.id.img_btn_map_download)
    ImageButton imgBtnMapDownload;
    @BindView(R.id.img_btn_book)
    ImageButton imgBtnBook;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private LocationManager locationManager;
    private MyLocationListener locationListener;
    //定位
    private FusedLocationProviderClient mFusedLocationProviderClient;
    // 地图类型的切换
    private QMUIPopup mNormalPopup;
    private View googleMapType;
    //地图缩放比例
    private CameraUpdate cameraUpdate;
    private Marker trackMarker;//跟踪标记
    final int ZOOM_CONTROL_ID = 1;
    /**
     * Used in onMapReady as a view id to look up inside the map fragment's own view; that view is
     * treated as the my-location button and restyled.
     */
    final int MY_LOCATION_CONTROL_ID = 2;
    final int NAVIGATION_CONTROL_ID = 4;// 导航
    /**
     * Set in initView to three quarters of the screen width and passed as both the width and the
     * height of the track bounds camera update; for example, a 1080 px wide screen gives 810.
     */
    private int paddingWidth;
    /**
     * A single inflated overlay layout is reused for every node marker and rendered to a new
     * bitmap for each node, so its label text must be set before each snapshot.
     */
    private View bitmapDescriptorRootView;
    private TextView bitmapDescriptorTextView;
    /**
     * True when the camera zoom is above 13, which puts descriptions on node markers; the two
     * flags after it record which zoom band has already been drawn, so markers are rebuilt only
     * once each time a band is entered.
     */
    private boolean isShowRbDescription=true;
    private boolean ishasShowRbDescriptionBig=false;
    private boolean ishasShowRbDescriptionSmall=false;
    /**
     * Holds the node markers added by showRouteBookNode so that addNodeMarkerToMap can remove them
     * before a redraw.
     */
    private List<Marker> nodeMarkerList=new ArrayList<>();
    @Override
    public BasePresenter initPresenter() {
        // The presenter comes from the static getInstance accessor rather than a new constructor
        // call.
        return BookDetailPresenter.getInstance();
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Hands the intent extras to the presenter, which keeps the route book parameters that
        // later steps read; getExtras returns null when the intent carries no extras.
        mPresenter.initParam(getIntent().getExtras());
    }

    @Override
    protected void initView(Bundle _savedInstanceState) {
        super.initView(_savedInstanceState);

        paddingWidth=QMUIDisplayHelper.getScreenWidth(BookDetailActivity.this)*3/4;

        topBar.getTopBar().setBottomDividerAlpha(0);
        // The title is the file name that RouteBookHelper derives from the presenter's route book
        // name.
        topBar.setTitle(RouteBookHelper.getFileName(mPresenter.getRouteBookName()));

        //返回
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(view -> finish());

        // The seek bar's positions go unchanged to the presenter; one callback moves the existing
        // track marker and the other asks for one to be added.
        viewHeight.setSetSeekBarListener(new RBHeightView.SetSeekBarListener() {
            @Override
            public void updateMarkerPos(int position) {
                mPresenter.updateTrackMarker(position);
            }

            @Override
            public void toAddTrackMarker(int position) {
                mPresenter.addTrackMarker(position);
            }
        });

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; until then mMap is null, which is why the
        // click, camera and drawing code checks it.
        mapFragment.getMapAsync(this);

        // The listener must exist before onResume, which calls it without a null check and also
        // uses it as the map's location source.
        locationListener = new MyLocationListener();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    }

    //地图显示类型的popup
    private void initTypePopup() {
        // The popup and its radio group are built only on the first click; later clicks reuse
        // them, so the last selected map type stays checked.
        if (mNormalPopup == null) {
            mNormalPopup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(this);

            googleMapType = LayoutInflater.from(this).inflate(R.layout.view_google_map_type, null);

            RadioGroup radioGroup = googleMapType.findViewById(R.id.radio_group_google_map_type);
            if (radioGroup != null) {
                radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
                    // A selection made before the map is ready is ignored; the map keeps its
                    // current type.
                    if (mMap == null) {
                        return;
                    }
                    switch (i) {
                        //标准地图
                        case R.id.radio_btn_track_type_default:
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        //卫星地图
                        case R.id.radio_btn_track_type_satellite:
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        //地形地图
                        case R.id.radio_btn_track_type_terrain:
                            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                    }
                });
            }
            mNormalPopup.view(googleMapType);
        }
    }

    @OnClick({R.id.img_btn_map_type, R.id.img_btn_map_download, R.id.img_btn_book,R.id.img_btn_map_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //Google地图类型
            case R.id.img_btn_map_type:
                initTypePopup();
                mNormalPopup.animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER);
                mNormalPopup.preferredDirection(QMUIPopup.DIRECTION_BOTTOM);
                mNormalPopup.show(imgBtnMapType);
                break;
            // 镜头回到整条轨迹
            case R.id.img_btn_book:
                // cameraUpdate is set only after drawRouteBookTrack has drawn a non-empty track,
                // so this button does nothing before then.
                if (cameraUpdate != null && mMap != null) {
                    mMap.animateCamera(cameraUpdate);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void initData() {
        super.initData();
        // Starts loading the route book named in the parameters that initParam gave to the
        // presenter.
        mPresenter.loadRouteBook();
    }

    /**
     * google 地图加载成功之后
     * @param googleMap
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A map style in JSON that sets the visibility of all transit features to off.
        String mapStyle="[\n" +
                "    {\n" +
                "        \"featureType\": \"transit\",\n" +
                "        \"elementType\": \"all\",\n" +
                "        \"stylers\": [\n" +
                "            {\n" +
                "                \"visibility\": \"off\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "]";

        mMap.setMapStyle(new MapStyleOptions(mapStyle));
        // Location comes from locationListener, set as the map's location source below, not from
        // the built-in provider. Without location permission the map runs without the location layer.
        try {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());
        }
        mMap.setLocationSource(locationListener);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        mMap.setOnCameraIdleListener(this);
        // 自定义 google 地图 我的位置控件
        if ((mapFragment != null) && (mapFragment.getView() != null)) {
            View locationButton = mapFragment.getView().findViewById(MY_LOCATION_CONTROL_ID);//2 为定位所在的View
            if (locationButton != null) {
                ImageView imageView = (ImageView) locationButton;
                if (imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_google_map_location));
                    imageView.setBackgroundResource(R.drawable.selector_app_white_circle);


                    int padding = QMUIDisplayHelper.dp2px(mContext, 7);
                    layoutParams.width = QMUIDisplayHelper.dp2px(mContext, 45);
                    layoutParams.height = QMUIDisplayHelper.dp2px(mContext, 45);
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.setMargins(0, 0, 0, QMUIDisplayHelper.dp2px(mContext, 245));

                    imageView.setPadding(padding, padding, padding, padding);
                    imageView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is resumed before updates are requested, so it can pass on the first fix.
        locationListener.onResume();
        requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationListener.onPause();
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // Updates are requested only when both fine and coarse location are granted; otherwise no
        // request is made and no prompt is shown, though the log line still runs.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager != null) {
                // When GPS is off, a dialog is shown in place of the request; coming back from the
                // settings screen resumes this activity, and onResume calls this method again.
                if (!isGPSEnable()) {
                    showGPSDialog();
                } else {
                    String provider = LocationManager.GPS_PROVIDER;
                    /**
                     *   (4)provider:提供LocationManager.GPS_PROVIDER、LocationManager.NETWORK_PROVIDER和LocationManager.PASSIVE_PROVIDER
                     *   (5)minTime：时间更新间隔。参数是long型，单位是毫秒；
                     *   (6)minDistance：位置更新间隔。参数是float，单位是米；
                     *   (7)listener:是一个LocationListener，用来接收位置更新后最终执行效果的接口，通常都是传递this。
                     */
                    locationManager.requestLocationUpdates(provider,
                            3000, 10, locationListener);
                }
            }
        }
        LogUtil.e("ABC-LOCATION","BookDetailActivity is request");
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    private boolean isGPSEnable() {
        // With no location manager, GPS is treated as off, which leads requestLocation to the
        // dialog path.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showGPSDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);

        builder.setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.set_bike_gps_message_map))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.set_bike_gps_open), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    startLocationSet();
                })
                .create().show();
    }

    private void startLocationSet() {
        //GPS设置界面
        Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(mIntent);
    }



    private void getDeviceLocation() {

        try {
            // When the task succeeds but the last location is null, the camera is not moved. When
            // the task fails, the camera goes to 0,0 at zoom 5 and the location button is turned
            // off. A real fix centres the camera at zoom 15, after conversion to GCJ-02 inside
            // China.
            Task locationResult = mFusedLocationProviderClient.getLastLocation();
            locationResult.addOnCompleteListener(BookDetailActivity.this, task -> {
                if (task.isSuccessful()) {
                    // Set the map's camera position to the current location of the device.
                    Location mLastKnownLocation = (Location) task.getResult();
                    if (mLastKnownLocation != null) {

                        LatLng latLng;
                        //国内因为存在地图偏移，所以要解密，如果获取不到又不是国内，就用原始定位的经纬度。
                        if (!EvilTransform.outOfChina(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude())) {
                            Gps gps = PositionUtil.gps84_To_Gcj02(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                            if (gps != null) {
                                latLng = new LatLng(gps.getWgLat(), gps.getWgLon());
                            } else {
                                latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                            }
                        } else {
                            latLng = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                latLng, 15));
                    }
                } else {
                    LatLng defaultLatLng = new LatLng(0, 0);
                    mMap.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(defaultLatLng, 5));
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                }
            });
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());

        }
    }

    @Override
    public boolean onMyLocationButtonClick() {

        // Returning false lets the map run its default behaviour of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    /**
     * 在地图上画出对应的轨迹
     *
     * @param _data
     */
    @Override
    public void drawRouteBookTrack(RecordMapInfo _data, RouteBook routeBook, String rbName) {
        // An empty point list draws nothing and leaves cameraUpdate null, but the curtain and
        // height views below are still shown and filled.
        if (mMap != null && _data.getLatLngList().size() > 0) {
            PolylineOptions polyline = new PolylineOptions()
                    .geodesic(true)
                    .addAll(_data.getLatLngList())
                    .color(getResources().getColor(R.color.color_theme_light_green))
                    .width(QMUIDisplayHelper.dp2px(mContext, 3))//画笔宽度
                    .zIndex(1000);
            // The z-index of 1000 keeps the track line above overlays that have a lower z-index.
            mMap.addPolyline(polyline).setZIndex(1000);

            MarkerOptions markerOptions_start = new MarkerOptions();
            markerOptions_start.position(_data.getLatLngList().get(0));
            markerOptions_start.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_start));
            mMap.addMarker(markerOptions_start);
            //设置终点--非单点
            if (_data.getLatLngList().size() > 1) {
                MarkerOptions markerOptions_end = new MarkerOptions();
                markerOptions_end.position(_data.getLatLngList().get((_data.getLatLngList().size() - 1)));
                markerOptions_end.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_end));
                mMap.addMarker(markerOptions_end);
            }
            // The bounds run from the track's minimum corner to its maximum corner. The camera
            // update is kept so the book button can return to the whole track later.
            LatLngBounds latLngBounds = new LatLngBounds(_data.getMinLatLng(), _data.getMaxLatLng());
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingWidth, paddingWidth, 0);
            mMap.moveCamera(cameraUpdate);
            //有线路名时显示删除按钮
            if (!StringUtil.isEmpty(rbName)) {
                topBar.addRightImageButton(R.drawable.icon_top_bar_delete, R.id.top_bar_right_btn)
                        .setOnClickListener(view -> mPresenter.deleteRouteBook());
            }
        }
        viewCurtail.setVisibility(View.VISIBLE);
        viewHeight.setVisibility(View.VISIBLE);
        // Both views are filled with the route book 100 ms after being made visible.
        viewCurtail.postDelayed(()->{
            viewCurtail.setRoutebook(routeBook);
            viewHeight.setRBHeightView(routeBook);
        }, 100);
    }

    /**
     * 地图缩放时，地图数据的移动
     */
    @Override
    public void onCameraIdle() {
        if (mMap != null) {
            // Logs the zoom level and then lets addNodeMarkerToMap decide whether the node markers
            // need redrawing.
            LogUtil.e(TAG, String.valueOf(mMap.getCameraPosition().zoom));
            addNodeMarkerToMap();
        }
    }
    /**
     * 添加可移动的标签
     */
    @Override
    public void addTrackMarker(LatLng _latLng) {
        // Only the first call creates the marker; later calls are ignored, and moves go through
        // updateTrackMarker. Any exception while adding it, such as a null map, is caught and only
        // printed.
        if (trackMarker == null) {
            try {
                MarkerOptions markerOptions = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_book_track_marker))
                        .position(_latLng);

                trackMarker = mMap.addMarker(markerOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateTrackMarker(LatLng latLngPosition) {
        // Does nothing until addTrackMarker has created the marker, or when no position is given.
        if (trackMarker != null && latLngPosition != null) {
            trackMarker.setPosition(latLngPosition);
        }
    }

    @Override
    public void showEditView(List<RouteBookNode> _list) {
    }

    /**
     * 显示删除线路对话框
     *
     * @param isLocal 本地删除
     */
    @Override
    public void showDeleteRouteBookTip(boolean isLocal) {
        // The confirm action runs the local delete, which is given this activity, when isLocal is
        // true, and the network delete otherwise.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.book_delete_message))
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getString(R.string.app_delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    if (isLocal) {
                        mPresenter.deleteLocalRouteBook(this);
                    } else {
                        mPresenter.deleteNetRouteBook();
                    }
                }).show();
    }

    @Override
    public void showDeleteNetRouteBookSuccess(String _fileName) {
        // Deletes the saved track map entry for the file name derived from the deleted route book,
        // then shows a toast and closes the screen.
        ShareUtil.deleteSimpleRBTrackMap(getApplicationContext(),RouteBookHelper.getFileName(_fileName));
        showToast(getString(R.string.book_delete_success));
        finish();
    }

    @Override
    public void addNodeMarkerToMap() {

        // Requires mMap to be set. Example: at zoom 12 the small band is entered, the old markers
        // are removed, nodes are requested and the small flag is set. At 12.5 nothing happens. At
        // 14 the big band is entered and the markers are rebuilt with descriptions. A zoom of
        // exactly 13 belongs to the small band.
        isShowRbDescription= mMap.getCameraPosition().zoom > 13 ? true : false;
        if(isShowRbDescription){
            ishasShowRbDescriptionSmall=false;
            if(!ishasShowRbDescriptionBig){
                for(int i=0;i<nodeMarkerList.size();i++){
                    nodeMarkerList.get(i).remove();
                }
                nodeMarkerList.clear();
                // Asks the presenter for the nodes again, so they are redrawn in the label mode of
                // the new band.
                mPresenter.getRouteBookNode();
                ishasShowRbDescriptionBig=true;
            }
        }else{
            ishasShowRbDescriptionBig=false;
            if(!ishasShowRbDescriptionSmall){
                for(int i=0;i<nodeMarkerList.size();i++){
                    nodeMarkerList.get(i).remove();
                }
                nodeMarkerList.clear();
                mPresenter.getRouteBookNode();
                ishasShowRbDescriptionSmall=true;
            }
        }
    }

    @Override
    public void showRouteBookNode(RouteBook routebook, List<RouteBookNode> latlngList) {
        // Returns without drawing when the map is not ready, the route book is missing or the node
        // list is null or empty.
        if (mMap == null || routebook == null || latlngList == null || latlngList.size() < 1)return;

        MarkerOptions markerOptions = null;
        // The overlay view is inflated only once and reused for every marker after that.
        if(bitmapDescriptorRootView == null){
            bitmapDescriptorRootView = LayoutInflater.from(this).inflate(R.layout.teamlocation_overlay, null, false);
            bitmapDescriptorTextView = bitmapDescriptorRootView.findViewById(R.id.label_name);
        }
        LogUtil.e("BookDetailActivity","latlngList.size()="+latlngList.size());
        for(int i=0;i<latlngList.size();i++){

            // The label is shown with the node's description only in the high-zoom band; otherwise
            // it is hidden, so the marker icon shows no label.
            if(isShowRbDescription){
                bitmapDescriptorTextView.setVisibility(View.VISIBLE);
                bitmapDescriptorTextView.setText(latlngList.get(i).getDescription());
            }else{
                bitmapDescriptorTextView.setVisibility(View.GONE);
            }
            BitmapDescriptor markerFactory = GoogleMapUtil.fromView(bitmapDescriptorRootView);
            // Each node position is converted according to the route book's coding type before
            // being placed, so markers line up with the drawn track.
            LatLng mlatlng = RecordUtil.getGcj02LatLng(routebook.getCodingType(), latlngList.get(i).getLatlng());
            markerOptions = new MarkerOptions()
                    .icon(markerFactory)
                    .position(mlatlng);
            Marker marker=mMap.addMarker(markerOptions);
            nodeMarkerList.add(marker);
        }
    }

    @Override
    public String getResString(int _resId) {
        return getString(_resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            // Stops the GPS updates registered in requestLocation, so the manager no longer calls
            // the listener after the activity is gone.
            locationManager.removeUpdates(locationListener);
        }
        if(mMap != null){
            // Removes every polyline and marker from the map.
            mMap.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.book_activity_detail;
    }
}

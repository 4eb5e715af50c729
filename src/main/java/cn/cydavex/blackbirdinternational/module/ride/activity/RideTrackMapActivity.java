/*
 * Shows a ride that is being recorded on a Google map, while a separate record service does the
 * recording. Once a second the activity sends the service a get-info broadcast, and the service's
 * replies come back through a broadcast receiver that hands them to the presenter. The presenter
 * calls back into the view methods here to update the ride text and to draw the track, route-book
 * line, node markers and team markers. The map is created asynchronously, so work that needs it
 * begins in onMapReady. Route-book overlays and team markers are kept in fields so each redraw
 * removes the previous ones first. The receiver is registered in initParam and onResume and
 * unregistered in onPause and onDestroy; polling and GPS updates start in onStart and onResume and
 * stop in onStop.
 */
package cn.cydavex.blackbirdinternational.module.ride.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.ride.AbstractServiceCommand;
import cn.cydavex.blackbirdinternational.contract.ride.RideTrackMapContract;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.ride.helper.MyLocationListener;
import cn.cydavex.blackbirdinternational.module.ride.receiver.RideTrackReceiver;
import cn.cydavex.blackbirdinternational.presenter.more.bean.UserLocation;
import cn.cydavex.blackbirdinternational.presenter.ride.RideTrackMapPresenter;
import cn.cydavex.blackbirdinternational.util.GoogleMapUtil;
import cn.cydavex.blackbirdinternational.util.Gps;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

/**
 * One instance serves as the MVP view and as every map listener it implements, and setListener
 * registers it with the map; onMyLocationClick and onInfoWindowClose do nothing.
 */
public class RideTrackMapActivity extends BaseMvpCompatActivity<RideTrackMapPresenter> implements RideTrackMapContract.IRideTrackMapView, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener, OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowCloseListener {
    private static final String TAG="RideTrackMapActivity";
    @BindView(R.id.ll_record_data_three)
    LinearLayout llRecordDataThree;
    @BindView(R.id.tv_ride_track_time)
    AutofitTextView tvRideTrackTime;
    @BindView(R.id.tv_ride_track_speed)
    AutofitTextView tvRideTrackSpeed;
    @BindView(R.id.tv_ride_track_distance)
    AutofitTextView tvRideTrackDistance;
    @BindView(R.id.ll_ride_track_record_info)
    LinearLayout llRideTrackRecordInfo;
    @BindView(R.id.img_btn_back)
    ImageButton imgBtnBack;
    @BindView(R.id.img_btn_map_type)
    ImageButton imgBtnMapType;
    /**
     * Null until onMapReady runs. Methods that use it without a null check assume the presenter
     * calls them only after the map is ready.
     */
    private GoogleMap mMap;
    private LocationManager locationManager;
    /**
     * The same object is passed to setLocationSource and to
     * LocationManager.requestLocationUpdates, so GPS fixes from the manager reach an object that
     * is also the map's location source; the activity's onResume and onPause drive its own
     * onResume and onPause.
     */
    private MyLocationListener locationListener;
    private QMUIPopup mNormalPopup;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private SupportMapFragment mapFragment;
    /**
     * Three quarters of the screen width, used as both the width and the height of the box that
     * bounds-based camera moves must fit into. For example, a 1080 px wide screen gives 810, so a
     * route is framed inside an 810 by 810 px area with no extra padding.
     */
    private int paddingWidth;

    /**
     * The marker view for map clicks is inflated once and its bitmap is cached, so every click
     * marker shares one icon.
     */
    private View viewRideLocationMarker;
    private BitmapDescriptor bitmapDescriptor;
    /**
     * Team and node markers each reuse one inflated overlay view: the label text is changed, then
     * the view is snapshotted into a new bitmap for each marker.
     */
    private View teamBitmapDescriptorRootView;
    private TextView teamBitmapDescriptorTextView;
    private View bitmapDescriptorRootView;
    private TextView bitmapDescriptorTextView;
    /**
     * Non-null exactly while the receiver is registered, so the field doubles as the registration
     * flag that prevents registering or unregistering twice.
     */
    private RideTrackReceiver rideTrackReceiver;

    /**
     * Handle to the one-second polling stream started in getTrackInfo and disposed in onStop.
     */
    private Disposable getTrackDisposable;
    private List<Marker> userMarkerList;
    /**
     * The current route-book line and its start and end markers are kept so the next route book or
     * clearRouteBook can remove them.
     */
    private Polyline routeBookPolyline;
    private Marker startMarker;
    private Marker endMarker;
    private CameraUpdate cameraUpdate;

    /**
     * Hold the same values as the literal view ids 1 and 2 that setMyLocationView looks up inside
     * the map fragment.
     */
    final int ZOOM_CONTROL_ID=1;
    final int MY_LOCATION_CONTROL_ID=2;
    /**
     * True when the camera zoom is above 13, meaning node markers show their description labels.
     */
    private boolean isShowRbDescription=true;
    /**
     * These two flags record which label mode the node markers were last rebuilt for. Node markers
     * are therefore rebuilt only once each time the zoom crosses 13, not on every camera idle.
     */
    private boolean ishasShowRbDescriptionBig=false;
    private boolean ishasShowRbDescriptionSmall=false;
    private List<Marker> nodeMarkerList=new ArrayList<>();
    @Override
    public BasePresenter initPresenter() {
        return RideTrackMapPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ride_activity_track_map;
    }

    @Override
    protected void initParam() {
        super.initParam();
        // Registered this early so record updates can arrive before the first resume; onResume
        // calls the same method again, and the null check makes that harmless.
        registerRideTrackReceiver();
    }

    private void registerRideTrackReceiver() {
        if (rideTrackReceiver==null){
            rideTrackReceiver=new RideTrackReceiver();
            // Each received record intent goes straight to the presenter, which turns it into view
            // updates.
            rideTrackReceiver.setOnRecordReceive((intent)->{
                mPresenter.updateRecordInfo(intent);
            });
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction("cn.cydavex.blackbirdinternational.module.ride.activity.record");
            // On API 34 and above, a receiver registered at runtime must declare whether it is
            // exported, or registration fails. RECEIVER_NOT_EXPORTED limits it to broadcasts from
            // this app.
            if (android.os.Build.VERSION.SDK_INT >= 34) {
                registerReceiver(rideTrackReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(rideTrackReceiver,intentFilter);
            }

        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later on the main thread through onMapReady, so mMap stays null for
        // the rest of initView and for initData.
        mapFragment.getMapAsync(this);
        locationListener = new MyLocationListener();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Returning true consumes every touch on the record info panel, so taps there do not fall
        // through to the map underneath.
        llRideTrackRecordInfo.setOnTouchListener((v,e)-> true);
    }

    @Override
    protected void initData() {
        super.initData();
        paddingWidth = QMUIDisplayHelper.getScreenWidth(this)*3/4;
        // The presenter reads the launch intent and binds to the service before any saved route
        // book is redrawn.
        mPresenter.initData(getIntent());
        mPresenter.initService(this);
        String biaoge = ShareUtil.getRideRouteBookName(this);
        // A route-book name saved from an earlier session is redrawn here. drawRouteBookTrack
        // draws nothing if the presenter reaches it before the map is ready.
        if (!StringUtil.isEmpty(biaoge)) {
            mPresenter.drawRouteBook(biaoge);
        }
    }

    @Override
    public void showRideTrackInfo(String distance, String speed, String time) {
        tvRideTrackDistance.setText(distance);
        tvRideTrackSpeed.setText(speed);
        tvRideTrackTime.setText(time);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Listeners are attached before parseRecord so that markers and camera moves made while
        // the record is drawn already have their handlers. setMyLocationView runs after
        // updateLocationUI has enabled the my-location button that it restyles.
        setListener();
        mPresenter.parseRecord();
        updateLocationUI();
        getDeviceLocation();
        setMyLocationView();
        mPresenter.getTeamLocation();
    }

    private void setListener() {
        mMap.setLocationSource(locationListener);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnInfoWindowCloseListener(this);
    }

    @Override
    public void drawTrack(RecordMapInfo recordMapInfo) {
        // Draws the whole recorded path with a start marker and fits the camera to it with 100 px
        // padding. getMinLatLng must be the south-west corner and getMaxLatLng the north-east
        // corner, because LatLngBounds rejects a south-west latitude above the north-east one. An
        // empty point list, or a map that is not ready, draws nothing.
        if (mMap != null && recordMapInfo.getLatLngList().size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(recordMapInfo.getLatLngList());
            polylineOptions.color(getResources().getColor(R.color.color_theme_light_green));
            polylineOptions.width(QMUIDisplayHelper.dp2px(mContext, 3));

            MarkerOptions startMarkerOptions = new MarkerOptions();
            startMarkerOptions.position(recordMapInfo.getLatLngList().get(0));
            startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_ride_track_start));
            mMap.addMarker(startMarkerOptions);

            mMap.addPolyline(polylineOptions);

            LatLngBounds latLngBounds = new LatLngBounds(recordMapInfo.getMinLatLng(), recordMapInfo.getMaxLatLng());
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
        }
    }

    @Override
    public void drawCurrentTrack(LatLng startLatLng, LatLng currentLatLng) {
        // Each call adds a separate two-point segment that is never stored, so the live track
        // builds up as a chain of short polylines. If the map is not ready, that segment is
        // dropped.
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(startLatLng, currentLatLng);
        polylineOptions.color(AppApplication.getContext().getResources().getColor(R.color.color_theme_light_green));
        polylineOptions.width(QMUIDisplayHelper.dp2px(AppApplication.getContext(), 3));
        if (mMap != null) {
            mMap.addPolyline(polylineOptions);
        }
    }

    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        // setMyLocationEnabled throws SecurityException when location permission is missing. The
        // exception is only logged, so the map still works without the location layer.
        try {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());
        }
    }

    @Override
    public Marker addOnMapClickMarker(MarkerOptions markerOptions) {
        if (viewRideLocationMarker == null) {
            viewRideLocationMarker = LayoutInflater.from(this).inflate(R.layout.view_ride_track_marker, null, false);
        }
        if (bitmapDescriptor == null) {
            bitmapDescriptor = GoogleMapUtil.fromView(viewRideLocationMarker);
        }
        // A Bundle tag with type 2 marks this as a map-click marker, distinguishing it from team
        // markers tagged 1 when the presenter handles marker clicks.
        markerOptions.icon(bitmapDescriptor);
        Marker marker = mMap.addMarker(markerOptions);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        marker.setTag(bundle);
        return marker;
    }

    @Override
    public Polyline showDirectionPolyLine(PolylineOptions polylineOptions) {
        // The bounds cover every point of the route; LatLngBounds.Builder.build throws
        // IllegalStateException if polylineOptions has no points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : polylineOptions.getPoints()) {
            builder.include(point);
        }
        LatLngBounds latLngBounds = builder.build();

        // The camera fits the route into the paddingWidth by paddingWidth box before the line is
        // added. The polyline is returned so the caller can remove it later.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingWidth, paddingWidth, 0));
        Polyline polyline = mMap.addPolyline(polylineOptions);
        return polyline;
    }

    /**
     * Centers on the last fix known to the fused provider at zoom 15, after passing it through
     * PositionUtil.gps84_To_Gcj02. A null result from that conversion falls back to the raw
     * coordinates.
     */
    private void getDeviceLocation() {
        try {
            @SuppressLint("MissingPermission")
            Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
            // Passing the activity makes this an activity-scoped listener, which the Tasks API
            // removes when the activity stops, so a late result is not delivered after onStop.
            locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful()) {
                        Location lastKnownLocation = task.getResult();

                        // A successful task can still return no location, for example on a device
                        // with no fix yet; in that case the camera is left where it is.
                        if (lastKnownLocation != null) {
                            LatLng userLatLng;
                            Gps gps = PositionUtil.gps84_To_Gcj02(lastKnownLocation.getLatitude(),
                                    lastKnownLocation.getLongitude());
                            if (gps != null) {
                                userLatLng = new LatLng(gps.getWgLat(), gps.getWgLon());
                            } else {
                                userLatLng = new LatLng(lastKnownLocation.getLatitude(),
                                        lastKnownLocation.getLongitude());
                            }
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15));
                        }
                    } else {
                        // Only a failed task moves the camera to latitude 0, longitude 0 at zoom
                        // 5.
                        LatLng defaultLatLng = new LatLng(0, 0);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 5));
                    }
                }
            });
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());
        }

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map run its default action of moving the camera to the user's
        // location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    private void setMyLocationView() {
        // Both blocks look up internal child views of the map fragment by id and change their
        // layout only when the view exists and uses RelativeLayout.LayoutParams; otherwise that
        // control keeps its default position and look.
        if (mapFragment != null && mapFragment.getView() != null) {
            // View id 1 holds the map's zoom controls
            View viewZoomContents = mapFragment.getView().findViewById(1);
            if (!(viewZoomContents == null || !(viewZoomContents.getLayoutParams() instanceof RelativeLayout.LayoutParams))) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) viewZoomContents.getLayoutParams();
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Moves the zoom controls to the bottom-left corner, 90 dp above the bottom edge.
                relativeLayoutParams.setMargins(0, 0, 0, QMUIDisplayHelper.dp2px(this, 90));
                viewZoomContents.setLayoutParams(relativeLayoutParams);
            }

            // View id 2 is the map's my-location button
            ImageView openViewLocationButton = (ImageView) mapFragment.getView().findViewById(2);
            if (!(openViewLocationButton == null || !(openViewLocationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams))) {
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) openViewLocationButton.getLayoutParams();
                openViewLocationButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_google_map_location));
                openViewLocationButton.setBackgroundResource(R.drawable.selector_app_white_circle);
                int padIn5DP = QMUIDisplayHelper.dp2px(mContext, 7);
                relativeLayoutParams.width = QMUIDisplayHelper.dp2px(mContext, 45);
                relativeLayoutParams.height = QMUIDisplayHelper.dp2px(mContext, 45);
                // Places the 45 dp location button below the record panel plus 175 dp. If the
                // panel has not been measured yet, its height counts as 0 and the button sits only
                // 175 dp from the top.
                relativeLayoutParams.setMargins(0, llRideTrackRecordInfo.getMeasuredHeight() + QMUIDisplayHelper.dp2px(mContext, 175), 0, 0);
                openViewLocationButton.setPadding(padIn5DP, padIn5DP, padIn5DP, padIn5DP);
                openViewLocationButton.setLayoutParams(relativeLayoutParams);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mMap != null) {
            // The presenter decides what a tap means, for example placing a marker through
            // addOnMapClickMarker.
            mPresenter.onMapClick(latLng);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        mPresenter.onMarkerClick(marker);
        // Returning false keeps the map's default marker behaviour of showing the info window and
        // centering on the marker.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The record service is identified by its class name. When it is not running, the activity
        // finishes instead of starting a poll that nothing would answer.
        if (PublicUtils.isServiceRunning(getApplicationContext(), "cn.cydavex.blackbirdinternational.module.ride.service.RecordService")) {
            getTrackInfo();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationListener.onResume();
        registerRideTrackReceiver();
        requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationListener.onPause();
        // The field is cleared after unregistering so onResume registers a fresh receiver and
        // onDestroy does not unregister twice, which would throw IllegalArgumentException.
        if (rideTrackReceiver!=null){
            unregisterReceiver(rideTrackReceiver);
            rideTrackReceiver=null;
        }
    }

    private void initTypePopup() {
        // The popup and its radio listener are built on the first map-type click only; later
        // clicks reuse them. A selection made before the map is ready is ignored.
        if (mNormalPopup == null) {
            mNormalPopup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(this);
            View view = LayoutInflater.from(this).inflate(R.layout.view_google_map_type, null);
            RadioGroup radioGroup = view.findViewById(R.id.radio_group_google_map_type);
            if (radioGroup != null) {
                radioGroup.setOnCheckedChangeListener((group,checkedId)->{
                    if (mMap == null) {
                        return;
                    }
                    switch (checkedId) {
                        case R.id.radio_btn_track_type_default:
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            break;
                        case R.id.radio_btn_track_type_satellite:
                            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            break;
                        case R.id.radio_btn_track_type_terrain:
                            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                            break;
                        default:
                    }
                });
            }
            mNormalPopup.view(view);
        }
    }

    @Override
    public void getTrackInfo() {
        // The first tick fires immediately and then one fires every second. Ticks are timed on a
        // new thread but observed on the main thread, and each one broadcasts a get-info command
        // to the record service. The replies arrive through rideTrackReceiver; onStop disposes the
        // stream and onStart starts it again.
        getTrackDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((l -> {
                    sendRecordCommand(AbstractServiceCommand.RECORD_SERVICE_COMMAND_GET_INFO);
                }));
    }

    public void sendRecordCommand(int command) {
        Intent intent = new Intent();
        intent.putExtra("command", command);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        // Setting the package restricts delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void requestLocation() {
        //需要验证权限，否则不执行申请位置
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // GPS updates are requested at most once every 1000 ms and only after the device has
            // moved at least 10 m. onStop removes them and the next onResume requests them again.
            if (locationManager!=null){
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 1000, 10, locationListener);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager!=null){
            locationManager.removeUpdates(locationListener);
        }

        // Disposing stops the once-a-second broadcasts while the activity is not visible; the
        // field is cleared so a later check sees no active poll.
        if (getTrackDisposable != null && !getTrackDisposable.isDisposed()) {
            getTrackDisposable.dispose();
            getTrackDisposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rideTrackReceiver!=null){
            unregisterReceiver(rideTrackReceiver);
            rideTrackReceiver=null;
        }
        // The presenter is given this view on destroy so it can release whatever it holds for it.
        mPresenter.onDestroy(this);
    }

    @OnClick({R.id.img_btn_back, R.id.img_btn_team_location, R.id.ll_ride_poi_search, R.id.img_btn_map_route_book, R.id.img_btn_map_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.img_btn_team_location:
                mPresenter.goToTeamLocation(this);
                break;
            case R.id.ll_ride_poi_search:
                mPresenter.showAutocompleteSearch(this);
                break;
            case R.id.img_btn_map_route_book:
                mPresenter.goToSelectRouteBook();
                break;
            case R.id.img_btn_map_type:
                initTypePopup();
                mNormalPopup.animStyle(3);
                mNormalPopup.preferredDirection(1);
                mNormalPopup.show(imgBtnMapType);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map is passed along as it stands and may still be null if the result arrives before
        // onMapReady.
        mPresenter.onActivityResult(requestCode, resultCode, data, mMap);
    }

    @Override
    public void drawRouteBookTrack(RecordMapInfo recordMapInfo,RouteBook routeBook) {
        // Shows one route book at a time: the previous line and its start and end markers are
        // removed before the new ones are drawn. Nothing happens when the map is not ready or the
        // list is empty.
        if (mMap != null && recordMapInfo.getLatLngList().size() > 0) {
            if (routeBookPolyline != null) {
                routeBookPolyline.remove();
            }
            if (startMarker != null) {
                startMarker.remove();
            }
            if (endMarker != null) {
                endMarker.remove();
            }

            // zIndex 1000 draws the route book above the ride-track polylines, which keep the
            // default z-index of 0.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .geodesic(true).addAll(recordMapInfo.getLatLngList())
                    .color(getResources().getColor(R.color.darkSkyBlue))
                    .width(QMUIDisplayHelper.dp2px(mContext, 3)).zIndex(1000);
            routeBookPolyline = mMap.addPolyline(polylineOptions);
            routeBookPolyline.setZIndex(1000);

            MarkerOptions startMarkerOptions = new MarkerOptions();
            startMarkerOptions.position(recordMapInfo.getLatLngList().get(0));
            startMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            startMarker = mMap.addMarker(startMarkerOptions);

            // A single-point route gets only a start marker; the end marker needs at least two
            // points.
            if (recordMapInfo.getLatLngList().size() > 1) {
                MarkerOptions finishMarkerOptions = new MarkerOptions();
                finishMarkerOptions.position(recordMapInfo.getLatLngList().get(recordMapInfo.getLatLngList().size() - 1));
                finishMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                endMarker = mMap.addMarker(finishMarkerOptions);
            }

            LatLngBounds latLngBounds = new LatLngBounds(recordMapInfo.getMinLatLng(), recordMapInfo.getMaxLatLng());
            // The update is kept in a field and also applied immediately, using the same
            // paddingWidth box as direction lines.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, paddingWidth, paddingWidth, 0);
            mMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void onCameraIdle() {
        if (mMap != null) {
            LogUtil.e(TAG, String.valueOf(mMap.getCameraPosition().zoom));
            addNodeMarkerToMap();
        }
    }

    @Override
    public void addNodeMarkerToMap() {
        // Example: at zoom 14 with the Big flag false, every node marker is removed, nodes are
        // requested again from the presenter, the Big flag is set and the Small flag cleared.
        // Later idles at zoom 15 change nothing. Zooming out to 12 rebuilds once more without
        // labels. Exactly 13 counts as zoomed out because the test is strict. mMap must be
        // non-null.
        float zoom=mMap.getCameraPosition().zoom;
        if (zoom >13){
            isShowRbDescription=true;
        }else {
            isShowRbDescription=false;
        }
        if (isShowRbDescription){
            ishasShowRbDescriptionSmall=false;
            if (!ishasShowRbDescriptionBig){
                for (int i=0;i<nodeMarkerList.size();i++){
                    nodeMarkerList.get(i).remove();
                }
                nodeMarkerList.clear();
                mPresenter.getRouteBookNode();
                ishasShowRbDescriptionBig=true;
            }
        }else{
            ishasShowRbDescriptionBig=false;
            if (!ishasShowRbDescriptionSmall){
                for (int i=0;i<nodeMarkerList.size();i++){
                    nodeMarkerList.get(i).remove();
                }
                nodeMarkerList.clear();
                mPresenter.getRouteBookNode();
                ishasShowRbDescriptionSmall=true;
            }
        }

    }

    @Override
    public void showRouteBookNode(RouteBook routeBook,ArrayList<RouteBookNode> latlngList) {
        if (mMap != null && routeBook!=null && latlngList!=null && latlngList.size()>=1) {
            // The node list is also sent to the record service each time the nodes are redrawn,
            // which happens on every zoom crossing.
            sendRoutebookNodeCommand(routeBook,latlngList);

            if (bitmapDescriptorRootView==null){
                bitmapDescriptorRootView=LayoutInflater.from(this).inflate(R.layout.teamlocation_overlay, null, false);
                bitmapDescriptorTextView=bitmapDescriptorRootView.findViewById(R.id.label_name );
            }

            LogUtil.e("RideTrackMapActivity", "latlngList.size()="+latlngList.size());

            // One shared view is relabelled for each node and snapshotted into its own bitmap, so
            // each marker keeps its own label even though the view is reused. Coordinates go
            // through RecordUtil.getGcj02LatLng using the route book's coding type.
            for (int i = 0; i < latlngList.size(); i++) {
                if (isShowRbDescription){
                    bitmapDescriptorTextView.setVisibility(View.VISIBLE);
                    bitmapDescriptorTextView.setText(latlngList.get(i).getDescription());
                }else {
                    bitmapDescriptorTextView.setVisibility(View.GONE);
                }
                BitmapDescriptor bitmapteamDescriptor = GoogleMapUtil.fromView(bitmapDescriptorRootView);
                LatLng latLng=RecordUtil.getGcj02LatLng(routeBook.getCodingType(),latlngList.get(i).getLatlng());
                MarkerOptions teamMarkerOption = new MarkerOptions().icon(bitmapteamDescriptor).position(latLng);
                Marker marker = mMap.addMarker(teamMarkerOption);
                nodeMarkerList.add(marker);
            }
        }
    }

    private void sendRoutebookNodeCommand(RouteBook routeBook, ArrayList<RouteBookNode> latlngList) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("rbnlist", latlngList);
        // An empty coding type is sent to the service as "WGS-84".
        intent.putExtra("codingType", StringUtil.isEmpty(routeBook.getCodingType())?"WGS-84":routeBook.getCodingType());
        intent.putExtra("command", AbstractServiceCommand.RECORD_SERVICE_COMMAND_SET_ROUTEBOOKNODE);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void sendSetRouteBookNameCommand(String routeBookName) {
        Intent intent = new Intent();
        intent.putExtra("command", AbstractServiceCommand.RECORD_SERVICE_COMMAND_SET_ROUTEBOOK);
        intent.putExtra("routeBookName", routeBookName);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void clearRouteBook() {
        // Removes every route-book overlay from the map, then clears the route book in the record
        // service in two steps: an empty route-book name, then a command that clears the nodes.
        for (int i=0;i<nodeMarkerList.size();i++){
            nodeMarkerList.get(i).remove();
        }
        nodeMarkerList.clear();
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (routeBookPolyline != null) {
            routeBookPolyline.remove();
        }
        sendSetRouteBookNameCommand("");

        Intent intent = new Intent();
        intent.putExtra("command", AbstractServiceCommand.RECORD_SERVICE_COMMAND_SET_ROUTEBOOKNODE_NULL);
        intent.setAction("cn.cydavex.blackbirdinternational.module.ride.service.record");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void showTeamLocations(List<UserLocation> userLocationList) {
        // A null list leaves the existing team markers in place, while an empty list removes them
        // all. Each call replaces the whole set.
        if (mMap != null && userLocationList != null) {
            if (teamBitmapDescriptorRootView == null) {
                teamBitmapDescriptorRootView = LayoutInflater.from(this).inflate(R.layout.teamlocation_overlay, null, false);
                teamBitmapDescriptorTextView = teamBitmapDescriptorRootView.findViewById(R.id.label_name);
            }
            if (userMarkerList == null) {
                userMarkerList = new ArrayList<>();
            } else {
                for (Marker marker : userMarkerList) {
                    marker.remove();
                }
            }
            userMarkerList.clear();
            for (UserLocation userLocation : userLocationList) {
                // The shared overlay view is relabelled with each nickname before being
                // snapshotted, so the label is set before fromView reads it.
                teamBitmapDescriptorTextView.setText(userLocation.getNickname());

                BitmapDescriptor teamBitmapteamDescriptor = GoogleMapUtil.fromView(teamBitmapDescriptorRootView);
                // Team positions are used as received, with no coordinate conversion, unlike
                // route-book nodes.
                LatLng teamLatLng = new LatLng(userLocation.getLat(), userLocation.getLng());
                MarkerOptions teamMarkerOption = new MarkerOptions().icon(teamBitmapteamDescriptor).position(teamLatLng);
                Marker marker = mMap.addMarker(teamMarkerOption);
                Bundle bundle = new Bundle();
                // A Bundle tag with type 1 marks a team marker and carries its UserLocation, which
                // the presenter can read back in onMarkerClick.
                bundle.putInt("type", 1);
                bundle.putSerializable("location", userLocation);
                marker.setTag(bundle);
                userMarkerList.add(marker);

            }

        }
    }

    @Override
    public void showCustomDialog(String msg) {
        showCustomLoadingDialog(msg);
    }

    @Override
    public void closeCustomDialog() {
        closeCustomLoadingDialog();
    }

    /**
     * Gives the presenter access to string resources without a Context.
     */
    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public void onInfoWindowClose(@NonNull Marker marker) {

    }
}

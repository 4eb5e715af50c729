/*
 * Shows a Google map with one labelled marker per tracked user, where a short code entered by the
 * user selects whose positions to load. initView requests the map asynchronously, and onMapReady
 * then sets up the map listeners, registers for device locations and loads users, using the stored
 * code or prompting for one. updateLocation, the view callback, receives the users as a JSONArray
 * and fills userLocations and userLatLngs. It adds distance and heading against currentLatLng,
 * which is set by getGoogleLocation, then builds camera bounds and redraws the markers through
 * showTrackLocation. onResume asks for GPS updates, and onDestroy removes them and clears the
 * shared lists.
 */
package cn.cydavex.blackbirdinternational.module.more.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.more.track.TrackWatchContract;
import cn.cydavex.blackbirdinternational.module.more.bean.LatLngMatrixInfo;
import cn.cydavex.blackbirdinternational.module.ride.helper.MyLocationListener;
import cn.cydavex.blackbirdinternational.presenter.more.bean.UserLocation;
import cn.cydavex.blackbirdinternational.presenter.more.track.TrackWatchPresenter;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;
import cn.cydavex.blackbirdinternational.service.OnGoogleLocationListener;
import cn.cydavex.blackbirdinternational.util.DistanceUtil;
import cn.cydavex.blackbirdinternational.util.EvilTransform;
import cn.cydavex.blackbirdinternational.util.GoogleMapUtil;
import cn.cydavex.blackbirdinternational.util.Gps;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TrackWatchActivity extends BaseMvpCompatActivity<TrackWatchContract.AbstractTrackWatchPresenter>
        implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback,
        TrackWatchContract.ITrackWatchView,
        GoogleMap.OnMarkerClickListener,
        OnGoogleLocationListener {

    private static final String TAG = "TrackWatchActivity";
    /**
     * Bundle key under which lastKnownLocation is saved in onSaveInstanceState and read back in
     * initView.
     */
    private static final String KEY_LOCATION = "location";
    @BindView(R.id.top_bar)
    QMUITopBar topBar;
    @BindView(R.id.img_btn_user_location)
    ImageButton imgBtnUserLocation;

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private GoogleMap mMap;
    private LocationManager locationManager;
    private MyLocationListener locationListener;
    private SupportMapFragment mapFragment;
    /**
     * Bounds over the points of the last updateLocation that had points; onViewClicked replays it,
     * and it stays null until then.
     */
    private CameraUpdate cameraUpdate;
    /**
     * Three quarters of the screen width, used as both width and height in newLatLngBounds; for
     * example, a 1080 px wide screen gives 810.
     */
    private int paddingWidth;
    /**
     * Set only in getGoogleLocation, so it stays null until the first fix; while null,
     * updateLocation adds no distance or heading.
     */
    private LatLng currentLatLng;
    private List<UserLocation> userLocations;
    private List<LatLng> userLatLngs;
    private Location lastKnownLocation;
    /**
     * Markers drawn by the last showTrackLocation, kept so the next call can remove them before
     * drawing again.
     */
    private List<Marker> userMarkerList;
    /**
     * One inflated view reused for every marker: its label is set and then turned into a bitmap,
     * once per user.
     */
    private View bitmapDescriptorRootView;
    private TextView bitmapDescriptorTextView;

    /**
     * View id used to find the map's own my-location button inside the map fragment's view.
     */
    final int MY_LOCATION_CONTROL_ID = 2;

    @Override
    public BasePresenter initPresenter() {
        return TrackWatchPresenter.getInstance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.track_activity_watch;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        paddingWidth = QMUIDisplayHelper.getScreenWidth(this) * 3 / 4;
        locationListener = new MyLocationListener();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later, so mMap is null until then and the methods that use it check for
        // null or run after it.
        mapFragment.getMapAsync(this);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        topBar.setTitle(getString(R.string.track_watch_title));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back)
                .setOnClickListener(v -> finish());
        topBar.addRightImageButton(R.drawable.icon_ride_book_black, R.id.top_bar_right_btn)
                .setOnClickListener(v -> {
                    showTrackWatchDialog();
                });
        // Restores the location saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null) {
            lastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The location is saved only once the map has been ready.
        if (mMap != null) {
            outState.putParcelable(KEY_LOCATION, lastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Sets up the listeners and location source, then loads the tracked users.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LogUtil.e(TAG, "onMapReady-----");
        mMap = googleMap;
        // The listeners and location source must be set after mMap is assigned, because each call
        // goes through it.
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        // updateLocationUI below enables the button again when the location permission allows it.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setOnMarkerClickListener(this);
        mMap.setLocationSource(locationListener);
        updateLocationUI();
        // Location callbacks reach getGoogleLocation, which moves mMap's camera, so registration
        // has to wait until the map exists.
        GoogleLocationService.getInstance().initGoogleLocation();
        GoogleLocationService.getInstance().setGoogleLocationListener(this);
        getDeviceLocation();
        setMyLocationView();
        //加载地图上的点
        getUserLocation();
    }

    /**
     * Finds the map's built-in location button by MY_LOCATION_CONTROL_ID and restyles it as a 45
     * dp white circle with a 7 dp inset icon. It moves the button from the top to the bottom with
     * a 245 dp bottom margin, and does so only when its layout params are RelativeLayout params.
     */
    public void setMyLocationView() {
        if ((mapFragment != null) && (mapFragment.getView() != null)) {
            //myLocationButton
            ImageView locationButton = (ImageView) mapFragment.getView().findViewById(MY_LOCATION_CONTROL_ID);
            if (locationButton != null) {
                if (locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                    locationButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_google_map_location));
                    locationButton.setBackgroundResource(R.drawable.selector_app_white_circle);
                    int padding = QMUIDisplayHelper.dp2px(mContext, 7);
                    params.width = QMUIDisplayHelper.dp2px(mContext, 45);
                    params.height = QMUIDisplayHelper.dp2px(mContext, 45);
                    params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(0, 0, 0, QMUIDisplayHelper.dp2px(mContext, 245));
                    locationButton.setPadding(padding, padding, padding, padding);
                    locationButton.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * A stored code is sent straight to the presenter; with no stored code, the user is asked for
     * one.
     */
    public void getUserLocation() {
        String trackWatch = ShareUtil.getTrackWatch(this);
        if (!StringUtil.isEmpty(trackWatch)) {
            mPresenter.checkUserLocation(trackWatch);
        } else {
            showTrackWatchDialog();
        }
    }

    /**
     * Prompts for a code and validates the trimmed input: empty shows an empty toast, and a length
     * of 3 to 6 inclusive dismisses the dialog and asks the presenter for those users. Any other
     * length shows a length toast and keeps the dialog open, so "AB" and "ABCDEFG" are rejected
     * while "ABCD" is accepted. A stored code is prefilled with the cursor at its end.
     */
    public void showTrackWatchDialog() {
        String trackWatch = ShareUtil.getTrackWatch(this);
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle(getString(R.string.track_watch_dialog_title))
                .setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                .addAction(getString(R.string.app_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, R.string.app_confirm, 2, (dialog, index) -> {
                    String trackWatchCode = builder.getEditText().getText().toString().trim();
                    if (StringUtil.isEmpty(trackWatchCode)) {
                        showShortToast(getString(R.string.track_watch_dialog_empty));
                    } else if (trackWatchCode.length() >= 3 && trackWatchCode.length() <= 6) {
                        dialog.dismiss();
                        mPresenter.checkUserLocation(trackWatchCode);
                    } else {
                        showShortToast(getString(R.string.track_watch_dialog_length_error));
                    }
                }).create();
        if (!StringUtil.isEmpty(trackWatch)) {
            builder.getEditText().requestFocus();
            builder.getEditText().setText(trackWatch);
            builder.getEditText().setSelection(trackWatch.length());
        }
        builder.show();
    }

    /**
     * setMyLocationEnabled throws SecurityException without location permission; the exception is
     * caught and logged, so the map simply shows no location layer.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        try {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } catch (SecurityException e) {
            LogUtil.e("Exception: %s", e.getMessage());
        }
    }

    private void getDeviceLocation() {
    }

    /**
     * Runs on every onResume and needs both fine and coarse permission; without either, it returns
     * silently. With GPS off, it shows the settings dialog each time; otherwise, it requests GPS
     * updates every 3000 ms or 10 m into locationListener.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (locationManager != null) {
            if (!isGPSEnable()) {
                //未开启GPS
                showGPSDialog();
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, locationListener);
            }
        }
    }

    private boolean isGPSEnable() {
        // With no LocationManager, GPS counts as disabled.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showGPSDialog() {
        QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.app_tip))
                .setMessage(getString(R.string.set_bike_gps_message_map)).addAction(getString(R.string.app_cancel), (cancelDialog, index) -> cancelDialog.dismiss())
                .addAction(0, getString(R.string.set_bike_gps_open), 2, (confirmDialog, index) -> {
                    confirmDialog.dismiss();
                    //前往开启gps
                    startLocationSet();
                })
                .create();
        dialog.show();
    }

    /**
     * Opens the system location settings so the user can turn GPS on.
     */
    private void startLocationSet() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
    }

    @OnClick(R.id.img_btn_user_location)
    public void onViewClicked() {
        if (cameraUpdate != null && mMap != null) {
            mMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * 更新用户定位
     *
     * @param object
     */
    @Override
    public void updateLocation(JSONArray object, boolean isShowAll) {
        // Both lists are cleared on each update, so the bounds below cover only the points in this
        // update.
        if (userLocations == null) {
            userLocations = new ArrayList<>();
        }
        if (userLatLngs == null) {
            userLatLngs = new ArrayList<>();
        }
        userLocations.clear();
        userLatLngs.clear();
        try {
            // Each entry is parsed and its point is added either way. With a known currentLatLng,
            // the distance is truncated to a long, for example 1234.7 becomes 1234, and the
            // heading is computed from that distance and both coordinate pairs.
            for (int i = 0; i < object.length(); i++) {
                UserLocation userLocation = UserLocation.parseJSON(object.getJSONObject(i));
                if (currentLatLng != null) {
                    LatLng latLng = new LatLng(userLocation.getLat(), userLocation.getLng());
                    double distance = DistanceUtil.getDistance(latLng, currentLatLng);
                    userLocation.setDistance((long) distance);
                    String heading = PublicUtils.GetDirection((long) distance, currentLatLng.latitude, currentLatLng.longitude, userLocation.getLat(), userLocation.getLng());
                    userLocation.setHeading(heading);
                    userLatLngs.add(latLng);
                } else {
                    LatLng latLng = new LatLng(userLocation.getLat(), userLocation.getLng());
                    userLatLngs.add(latLng);
                }
                userLocations.add(userLocation);
            }
            // getMaxLatLng gives the min and max corners of the points; when it returns null,
            // cameraUpdate keeps its earlier value.
            LatLngMatrixInfo info = GoogleMapUtil.getMaxLatLng(userLatLngs);
            if (info != null) {
                LatLngBounds bounds = new LatLngBounds(info.getMinLatLng(), info.getMaxLatLng());
                // The padding argument is 0, while paddingWidth sets the width and height of the
                // area the bounds must fit.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingWidth, paddingWidth, 0);
                // isShowAll moves the camera now; otherwise, the bounds wait for the location
                // button.
                if (isShowAll) {
                    mMap.moveCamera(cameraUpdate);
                }
            }
            showTrackLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示路线上用户的位置
     */
    @Override
    public void showTrackLocation() {
        // Needs a ready map and at least one user; with an empty list, the previous markers stay
        // on the map.
        if (mMap != null && userLocations != null && userLocations.size() >= 1) {
            if (bitmapDescriptorRootView == null) {
                bitmapDescriptorRootView = LayoutInflater.from(this).inflate(R.layout.teamlocation_overlay, null, false);
                bitmapDescriptorTextView = bitmapDescriptorRootView.findViewById(R.id.label_name);
            }
            if (userMarkerList == null) {
                userMarkerList = new ArrayList<>();
            } else {
                // Old markers are removed from the map before the list is cleared, so the markers
                // are replaced rather than piling up.
                for (Marker marker : userMarkerList) {
                    marker.remove();
                }
            }
            userMarkerList.clear();
            for (UserLocation userLocation : userLocations) {
                // The shared view gets this user's nickname and is turned into a bitmap at once,
                // before the next user overwrites the label.
                bitmapDescriptorTextView.setText(userLocation.getNickname());
                BitmapDescriptor icon = GoogleMapUtil.fromView(bitmapDescriptorRootView);
                LatLng latLng = new LatLng(userLocation.getLat(), userLocation.getLng());
                MarkerOptions markerOptions = new MarkerOptions().icon(icon).position(latLng);
                Marker marker = mMap.addMarker(markerOptions);
                // The tag lets onMarkerClick recover the user behind the marker.
                marker.setTag(userLocation);
                userMarkerList.add(marker);
            }
        }
    }

    @Override
    public String getResString(int resId) {
        return getString(resId);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // An untagged marker returns true, which stops the map's default click action. Otherwise,
        // the distance in metres is divided by 1000 and rounded to 2 places, so 1234 m shows as
        // 1.23 km, and false lets the default action run.
        UserLocation userLocation = (UserLocation) marker.getTag();
        if (userLocation == null) {
            return true;
        }
        double disance = DistanceUtil.getDistance(new LatLng(userLocation.getLat(), userLocation.getLng()), currentLatLng);
        showShortToast(userLocation.getNickname() + "," + getString(R.string.track_watch_distance) + PublicUtils.doubleRound(disance / 1000, 2) + getString(R.string.track_watch_kilometer));
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The listener resumes first, then location updates are requested again.
        locationListener.onResume();
        requestLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationListener.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // Stops GPS updates into locationListener and drops the manager, so isGPSEnable then
        // reports false.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        if (userLatLngs != null) {
            userLatLngs.clear();
            userLatLngs = null;
        }
        if (userMarkerList != null) {
            userMarkerList.clear();
            userMarkerList = null;
        }
        if (userLocations != null) {
            userLocations.clear();
            userLocations = null;
        }
        if (mMap != null) {
            // Clearing the map removes the markers that userMarkerList held.
            mMap.clear();
        }
    }

    /**
     * google 定位回调
     *
     * @param location
     */
    @Override
    public void getGoogleLocation(Location location) {
        // When EvilTransform.outOfChina is true, the raw coordinates are used. Otherwise, they go
        // through PositionUtil.gps84_To_Gcj02, and a null result falls back to the raw
        // coordinates. The chosen point becomes currentLatLng and is shown at zoom 13; a null
        // location shows 0,0 at zoom 5 and leaves currentLatLng unchanged.
        lastKnownLocation = location;
        LatLng latLng = null;
        if (lastKnownLocation != null) {
            LogUtil.e(TAG, "LOCATION is notnull");
            if (EvilTransform.outOfChina(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude())) {
                latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                currentLatLng = latLng;
            } else {
                Gps gps = PositionUtil.gps84_To_Gcj02(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                if (gps != null) {
                    latLng = new LatLng(gps.getWgLat(), gps.getWgLon());
                    currentLatLng = latLng;
                } else {
                    latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                    currentLatLng = latLng;
                }
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        } else {
            latLng = new LatLng(0, 0);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5));
        }

    }
}

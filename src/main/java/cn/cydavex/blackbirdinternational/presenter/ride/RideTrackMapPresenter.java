/*
 * Presenter for the ride track map screen. It formats ride statistics from intents for the view,
 * loads the recorded track or a route book track on a background thread, and appends live GPS
 * fixes to that track while growing its bounding box. It binds to RecordService to start or stop
 * team location sharing, and it polls team member positions every 30 seconds. It also requests
 * directions to tapped route book nodes, falling back to driving directions, and handles the
 * results of place search and route book selection. The recordMapInfo and currentLatLng fields are
 * shared across these paths, so whichever of parseRecord, checkRouteBook or updateRecordInfo ran
 * last decides what the other handlers measure from. initService must have bound the service
 * before the team location dialog can reach it, and onDestroy unbinds it and stops polling.
 */
package cn.cydavex.blackbirdinternational.presenter.ride;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.cydavex.blackbirdinternational.IRideService;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.ride.RideConstant;
import cn.cydavex.blackbirdinternational.contract.ride.RideTrackMapContract;
import cn.cydavex.blackbirdinternational.model.ride.RideTrackMapModel;
import cn.cydavex.blackbirdinternational.module.book.BookListActivity;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideTrackMapActivity;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.presenter.more.bean.UserLocation;
import cn.cydavex.blackbirdinternational.util.DistanceUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PolyUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.RecordUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mIView and mIModel are inherited from the contract base class, and many handlers return early
 * when either is null, so calls that arrive after the view is detached do nothing.
 */
public class RideTrackMapPresenter extends RideTrackMapContract.AbstractRideTrackMapPresenter {
    private static final String TAG = "RideTrackMapPresenter";

    /**
     * Set true while a direction request is in flight and reset by each direction callback or by
     * the offline check, so route node taps during a pending request are ignored.
     */
    private boolean isGetDirection = false;

    private String recordFileName;
    /**
     * Track points plus their min/max bounding corners. parseRecord and checkRouteBook replace it,
     * and updateRecordInfo appends to it. While it is null, live fixes are not stored.
     */
    private RecordMapInfo recordMapInfo = null;

    /**
     * Rider position taken from the last track point or the latest good GPS fix. While it is null,
     * route node taps do not request directions.
     */
    private LatLng currentLatLng;
    /**
     * Destination of the pending direction request, kept so the driving fallback can reuse it.
     */
    private LatLng currentMarkerLatLng;
    /**
     * Holds the search or tap marker. It is emptied before each add, so it holds at most one
     * marker.
     */
    private List<Marker> clickMarkerList;
    /**
     * Direction polylines, which are removed from the map before a new route is drawn.
     */
    private List<Polyline> polylineList;
    private String routeBookName;
    private RouteBook routeBook;
    private ArrayList<RouteBookNode> rbNodeList;

    private EditText etRideNo;
    private RadioGroup radioGroup;
    private RadioButton rBOne;
    private RadioButton rBThree;
    private RadioButton rBFive;
    private RadioButton rBTen;
    private CheckBox checkBox;

    /**
     * Team location interval chosen in the dialog: 1, 3, 5 or 10 from the radio buttons, or -1
     * when sharing is turned off.
     */
    private int teamLocationInterval = -1;

    /**
     * Created once so that onDestroy unbinds the same connection instance that initService bound.
     */
    private RecordServiceConnection conn = new RecordServiceConnection();
    /**
     * AIDL proxy to the ride service. It is null until onServiceConnected runs and again after a
     * disconnect.
     */
    private IRideService iRideService;

    /**
     * Team number used for polling, loaded lazily from preferences and cleared when sharing is
     * stopped.
     */
    private String teamKey;
    /**
     * Handle of the latest single team location request, used to cancel it through EasyHttp.
     */
    private Disposable getTeamLocationDisposable;
    /**
     * Handle of the 30-second polling timer.
     */
    private Disposable getTeamLocationTimeDisposable;

    /**
     * Last sportDuration value reported by the service, paired with needShowSportDuration to
     * smooth the displayed timer.
     */
    private long lastSportDuration = 0L;
    private long needShowSportDuration = 0L;
    /**
     * Becomes true after the first updateRecordInfo call has resynced the duration fields.
     */
    private boolean isInitShowDuration = false;

    /**
     * Returns a new presenter on every call, so no state is shared between screens.
     */
    public static RideTrackMapPresenter getInstance() {
        return new RideTrackMapPresenter();
    }

    @Override
    public RideTrackMapContract.IRideTrackMapModel getModel() {
        return RideTrackMapModel.getInstance();
    }

    @Override
    public void initData(Intent intent){
        // Fills the info panel once from the launching intent. The values stay unformatted and
        // unshown when the intent has no extras.
        if (mIView == null || mIModel == null) return;

        Bundle mBundle = intent.getExtras();
        if(mBundle != null){
            //获取运动过程数据
            recordFileName = mBundle.getString("recordFileName");
            // The file name comes from the Bundle, while the numbers are read through the intent
            // getters, which read the same extras.
            double speed = intent.getDoubleExtra("speed", 0.0d);
            long sportDuration = intent.getLongExtra("sportDuration", 0L);
            // Distance is divided by 1000 and speed is multiplied by 3.6 before doubleRound with 2
            // is applied. For example, 12345.6 becomes 12.3456 and 5.0 becomes 18.0.
            String strDistance = String.valueOf(PublicUtils.doubleRound(intent.getDoubleExtra("distance", 0.0d) / 1000.0d, 2));
            String strSpeed = String.valueOf(PublicUtils.doubleRound(speed * 3.6d, 2));
            String strDuration = PublicUtils.secondToString2(sportDuration);

            mIView.showRideTrackInfo(strDistance, strSpeed, strDuration);
        }
    }

    @Override
    public void initService(RideTrackMapActivity rideTrackMapActivity) {
        if (rideTrackMapActivity != null) {
            //绑定服务
            Intent intent = new Intent(rideTrackMapActivity, RecordService.class);
            try {
                // BIND_AUTO_CREATE starts RecordService if it is not running. The result is only
                // logged, and iRideService is filled in later by RecordServiceConnection.
                boolean ret = rideTrackMapActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                LogUtil.i(TAG, "bind service is " + ret);
            } catch (Exception e) {
                LogUtil.e(TAG, "bind error");
            }
        }
    }

    @Override
    public void getTeamLocation() {
        // The service check matches on this fully qualified class name string, so it must stay in
        // step with RecordService's package and name.
        boolean isServiceRunning = PublicUtils.isServiceRunning(AppApplication.getContext(),
                "cn.cydavex.blackbirdinternational.module.ride.service.RecordService");

        if (isServiceRunning){
            // Falls back to the team number saved in preferences when none is cached from a
            // previous start.
            if (StringUtil.isEmpty(teamKey)){
                teamKey = ShareUtil.getTeamLocationTeamKey(AppApplication.getContext());
            }
            postGetTeamLocationInterval(teamKey);
        }
    }

    private void postGetTeamLocationInterval(String teamKey){
        // An empty team key means sharing is off, so no timer is started.
        if (mIView == null || mIModel == null || StringUtil.isEmpty(teamKey)) return;

        // Disposes any previous timer so that only one polling loop runs at a time.
        if (getTeamLocationTimeDisposable != null &&
                getTeamLocationTimeDisposable.isDisposed() == false){
            getTeamLocationTimeDisposable.dispose();
            getTeamLocationTimeDisposable = null;
        }

        // interval(0, 30, SECONDS) fires at once and then every 30 seconds (0, 30, 60, …). Each
        // tick issues a request and overwrites the stored request handle with the newest one.
        getTeamLocationTimeDisposable = Observable.interval(0, 30, TimeUnit.SECONDS)
                .subscribe((Long along) -> {
                    if (mIModel != null){
                        getTeamLocationDisposable = mIModel.
                                getTeamLocation(teamKey, getTeamLocationCallBack);
                    }
                });
    }

    /**
     * Errors are forwarded as null, which handleTeamLocationCallBack ignores, so a failed poll
     * leaves the view unchanged until the next tick.
     */
    private SimpleCallBack<String> getTeamLocationCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleTeamLocationCallBack(null);
        }

        @Override
        public void onSuccess(String res) {
            handleTeamLocationCallBack(res);
        }
    };

    /**
     * Expects JSON with a lowercase "ok" status and a "locations" array. Any parse failure or
     * missing key is caught and only printed.
     */
    private void handleTeamLocationCallBack(String res){
        if (mIView == null || mIModel == null) return;
        if (StringUtil.isEmpty(res)) return;

        try {
            JSONObject jObject = new JSONObject(res);
            String status = jObject.getString("status");
            if ("ok".equals(status)){
                JSONArray locations = jObject.getJSONArray("locations");
                List<UserLocation> userLocationList = new ArrayList<>();
                for (int i = 0; i < locations.length(); i++){
                    UserLocation userLocation = UserLocation.parseJSON(locations.getJSONObject(i));
                    // Distance and heading are added only when the rider's own position is known.
                    // Otherwise the entries keep whatever UserLocation.parseJSON set.
                    if (currentLatLng != null){
                        LatLng preLatLng = new LatLng(userLocation.getLat(), userLocation.getLng());
                        // The cast to long truncates the metres, so 1234.9 becomes 1234.
                        userLocation.setDistance((long)DistanceUtil.getDistance(preLatLng, currentLatLng));
                        // The heading is computed with the rider's current position as the origin
                        // and the team member as the target.
                        userLocation.setHeading(PublicUtils.GetDirection(userLocation.getDistance(),
                                currentLatLng.latitude, currentLatLng.longitude,
                                userLocation.getLat(), userLocation.getLng()));
                    }
                    userLocationList.add(userLocation);
                }
                // An empty locations array does not call the view at all.
                if (userLocationList.size() > 0) {
                    mIView.showTeamLocations(userLocationList);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void parseRecord(){
        // Does nothing without a file name from initData, so initData must run first.
        if (mIView == null || mIModel == null || StringUtil.isEmpty(recordFileName)) return;

        Observable.create((ObservableEmitter<RecordMapInfo> mapInfoObservableEmitter) -> {
                // The file is read on the computation scheduler, off the main thread.
                Record record = SportRecord.readRecordFromFile(recordFileName, false);

                // Returning without onNext means drawTrack is never called and recordMapInfo keeps
                // its previous value.
                if (record == null || StringUtil.isEmpty(record.getTrack())) return;

                // recordMapInfo is assigned here on the background thread before the main-thread
                // subscriber runs.
                recordMapInfo = RecordUtil.stringToLatLng(record.getTrack(), false);
                mapInfoObservableEmitter.onNext(recordMapInfo);
            })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((RecordMapInfo recordInfo) -> {
                // Uses the last recorded point as the rider position, so marker distances and
                // directions work before the first live fix arrives.
                if (recordInfo.getLatLngList().size() > 0){
                    currentLatLng = recordInfo.getLatLngList().get(recordInfo.getLatLngList().size() - 1);
                }
                mIView.drawTrack(recordInfo);
            });
    }

    @Override
    public void updateRecordInfo(Intent intent) {
        if (mIView == null || mIModel == null) return;

        // Coordinates default to 0.0 when missing, but they are only used after the isGpsOK check.
        double realLatitude = intent.getDoubleExtra("latitude", 0.0d);
        double realLongitude = intent.getDoubleExtra("longitude", 0.0d);
        long sportDuration = intent.getLongExtra("sportDuration", 0L);
        double speed = intent.getDoubleExtra("speed", 0.0d);
        double distance = intent.getDoubleExtra("distance", 0.0d);
        boolean isGpsOK = intent.getBooleanExtra("isGpsOK", false);

        // With good GPS and an unchanged reported duration, the displayed timer advances by 1 per
        // call but stays at most 5 ahead. For example, with last = 100, repeated 100s show 101
        // through 105 and then hold at 105. A new reported value resets the display to it.
        if (isGpsOK){
            if (lastSportDuration == sportDuration){
                if (needShowSportDuration >= lastSportDuration && needShowSportDuration - lastSportDuration <= 4){
                    needShowSportDuration += 1;
                }
            } else {
                lastSportDuration = sportDuration;
                needShowSportDuration = sportDuration;
            }
        } else {
            // With poor GPS the display shows exactly the reported duration, with no
            // extrapolation.
            lastSportDuration = sportDuration;
            needShowSportDuration = sportDuration;
        }

        String strDistance = String.valueOf(PublicUtils.doubleRound(distance / 1000.0d, 2));
        String strSpeed = String.valueOf(PublicUtils.doubleRound(speed * 3.6d, 2));
        String strDuration = PublicUtils.secondToString2(needShowSportDuration);

        mIView.showRideTrackInfo(strDistance, strSpeed, strDuration);

        // Runs once, after the first display. It resyncs lastSportDuration and keeps the displayed
        // value from falling below the reported one.
        if(!isInitShowDuration){
            lastSportDuration = sportDuration;
            if(needShowSportDuration <= sportDuration){
                needShowSportDuration = sportDuration;
            }
            isInitShowDuration = true;
        }

        //gps信号差的时候，地图不处理后续操作
        if (!isGpsOK) return;

        currentLatLng = new LatLng(realLatitude, realLongitude);
        // Live fixes are kept only once a track or route book has been loaded into recordMapInfo.
        if(recordMapInfo != null){
            if(recordMapInfo.getLatLngList().size() > 0){
                // The previous last point is read before appending, so the view draws only the new
                // segment from it to the current fix.
                LatLng preLatLng = recordMapInfo.getLatLngList().get(recordMapInfo.getLatLngList().size() - 1);
                recordMapInfo.getLatLngList().add(currentLatLng);
                mIView.drawCurrentTrack(preLatLng, currentLatLng);

                LatLng maxLatLng = recordMapInfo.getMaxLatLng();
                LatLng minLatLng = recordMapInfo.getMinLatLng();

                // Grows the bounding box to include the new fix. For example, max (31.2, 121.5),
                // min (31.0, 121.3) and a fix at (31.25, 121.4) give max (31.25, 121.5) with min
                // unchanged.
                double maxLat = maxLatLng.latitude < currentLatLng.latitude ? currentLatLng.latitude : maxLatLng.latitude;
                double maxLon = maxLatLng.longitude < currentLatLng.longitude ? currentLatLng.longitude : maxLatLng.longitude;
                double minLat = minLatLng.latitude < currentLatLng.latitude ? minLatLng.latitude : currentLatLng.latitude;
                double minLon = minLatLng.longitude < currentLatLng.longitude ? minLatLng.longitude : currentLatLng.longitude;

                minLatLng = new LatLng(minLat, minLon);
                maxLatLng = new LatLng(maxLat, maxLon);

                recordMapInfo.setMaxLatLng(maxLatLng);
                recordMapInfo.setMinLatLng(minLatLng);
            } else {
                // With an empty track, the first fix becomes both corners of a zero-size box.
                recordMapInfo.getLatLngList().add(currentLatLng);
                recordMapInfo.setMinLatLng(currentLatLng);
                recordMapInfo.setMaxLatLng(currentLatLng);
            }
        }
    }

    @Override
    public void showAutocompleteSearch(RideTrackMapActivity activity) {
        if (mIView == null || mIModel == null) return;

        try {
            // Opens the full-screen place search. Its result returns through onActivityResult
            // under RIDE_TRACK_AUTOCOMPLETE_REQUEST.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(activity);
            activity.startActivityForResult(intent, RideConstant.RIDE_TRACK_AUTOCOMPLETE_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), activity,
                    0);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            mIView.showToast(mIView.getResString(R.string.google_play_services_error));
        }
    }

    @Override
    public void goToSelectRouteBook() {
        if (mIView == null) return;

        mIView.startNewActivityForResult(BookListActivity.class, RideConstant.RIDE_TRACK_SELECT_ROUTE_BOOK);
    }

    @Override
    public void getRouteBookNode() {
        if (mIView == null || mIModel == null) return;

        // Both values stay null until checkRouteBook has loaded a route book, and the node list is
        // cleared when selection is cancelled.
        mIView.showRouteBookNode(this.routeBook, this.rbNodeList);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mIView == null || mIModel == null) return;

        // Old markers are removed from the map before the list is cleared, so at most one tap
        // marker is shown.
        if(clickMarkerList == null) clickMarkerList = new ArrayList<>();

        for (Marker marker : clickMarkerList){
            marker.remove();
        }
        clickMarkerList.clear();
        clickMarkerList.add(mIView.addOnMapClickMarker(new MarkerOptions().position(latLng)));
    }

    @Override
    public void onMarkerClick(Marker marker) {
        // Markers without a Bundle tag are ignored. The tag must be a Bundle, or the cast below
        // throws.
        if (marker.getTag() == null) return;

        if (mIView == null || mIModel == null) return;

        Bundle bundle = (Bundle)marker.getTag();
        int type = bundle.getInt("type");
        // 1: team member location, 2: route book node
        if (type == 1){
            UserLocation userLocation = (UserLocation)bundle.getSerializable("location");
            if (userLocation != null){
                // The metres are shown in kilometres. For example, 2500 m is divided by 1000 to
                // give 2.5 before rounding.
                double distance = DistanceUtil.getDistance(new LatLng(userLocation.getLat(), userLocation.getLng()),
                        currentLatLng);
                mIView.showToast(userLocation.getNickname() +
                        "," + mIView.getResString(R.string.track_watch_distance) +
                        PublicUtils.doubleRound(distance / 1000.0d, 2) +
                        mIView.getResString(R.string.track_watch_kilometer));
            }
        } else if (type == 2){
            if (currentLatLng == null) return;
            // Only the first tap starts a request. Later taps are dropped until a callback clears
            // the flag.
            if(!isGetDirection){
                isGetDirection = true;
                currentMarkerLatLng = marker.getPosition();

                // The flag is reset before returning so that a later tap can retry once the
                // network is back.
                if (!NetUtil.isConnectInternet(AppApplication.getContext())) {
                    isGetDirection = false;
                    mIView.showToast(mIView.getResString(R.string.app_network_error));
                    return;
                }
                // This progress dialog is closed by the direction callbacks, except on the path
                // that hands off to the driving request.
                mIView.showCustomDialog(mIView.getResString(R.string.route_book_create_bike_search));
                mIModel.getDirection(currentLatLng, currentMarkerLatLng, getDirectionCallBack);
            }
        }
    }

    /**
     * CacheResult wraps the body, and its data string is passed on. Errors become null and are
     * reported as a network failure.
     */
    private SimpleCallBack<CacheResult<String>> getDirectionCallBack = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            onGetDirectionCallBack(null);
        }

        @Override
        public void onSuccess(CacheResult<String> res) {
            onGetDirectionCallBack(res.data);
        }
    };

    /**
     * Parses a Google Directions style response: "status", then routes[0].overview_polyline.points
     * as an encoded polyline.
     */
    private void onGetDirectionCallBack(String resultJson){
        if(mIView != null && mIModel != null){
            // Cleared first so that every outcome, including the driving fallback, allows new
            // taps.
            isGetDirection = false;

            if (StringUtil.isEmpty(resultJson)) {
                LogUtil.e(TAG, "the result is empty");
                mIView.showToast(mIView.getResString(R.string.app_network_error));
                mIView.closeCustomDialog();
            } else {
                LogUtil.e(TAG, resultJson);
                try {
                    JSONObject jObject1 = new JSONObject(resultJson);
                    String status = jObject1.getString("status");
                    if ("OK".equals(status)) {
                        // Closed before drawing, so an OK response with no routes or empty points
                        // still ends the progress dialog.
                        mIView.closeCustomDialog();
                        JSONArray array = jObject1.getJSONArray("routes");
                        if(array != null && array.length() > 0){
                            JSONObject jObject = array.getJSONObject(0);
                            JSONObject overviewObject = jObject.getJSONObject("overview_polyline");
                            String points = overviewObject.getString("points");

                            if(!StringUtil.isEmpty(points)){
                                // Removes earlier direction lines from the map before the new one
                                // is shown.
                                if(polylineList == null){
                                    polylineList = new ArrayList<>();
                                } else {
                                    for (Polyline mPolyline : polylineList){
                                        mPolyline.remove();
                                    }
                                    polylineList.clear();
                                }

                                // PolyUtil.decode expands the encoded string into the route's
                                // coordinates.
                                List<LatLng> polyLatLngList = PolyUtil.decode(points);
                                PolylineOptions tempPolylineOptions = new PolylineOptions().addAll(polyLatLngList);
                                mIView.showDirectionPolyLine(tempPolylineOptions);
                            }
                        }
                    } else if ("ZERO_RESULTS".equals(status)) {
                        if (jObject1.has("available_travel_modes")) {
                            String travel_modes = jObject1.getString("available_travel_modes");
                            if (travel_modes != null && !travel_modes.contains("bicycling")) {
                                mIModel.getDirectionByDriving(currentLatLng,
                                        currentMarkerLatLng, getDirectionCallBackByDriving);
                                return;
                            }
                        }
                        // Also reached when the modes include bicycling or the key is absent,
                        // which means no route at all.
                        mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
                        mIView.closeCustomDialog();
                    } else {
                        mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
                        mIView.closeCustomDialog();
                    }
                } catch (JSONException e) {
                    // A malformed response only closes the dialog, with no toast.
                    e.printStackTrace();
                    mIView.closeCustomDialog();
                }
            }
        }

    }

    private SimpleCallBack<CacheResult<String>> getDirectionCallBackByDriving = new SimpleCallBack<CacheResult<String>>() {
        @Override
        public void onError(ApiException e) {
            onGetDirectionCallBackByDriving(null);
        }

        @Override
        public void onSuccess(CacheResult<String> res) {
            onGetDirectionCallBackByDriving(res.data);
        }
    };

    /**
     * Handles the driving fallback. The dialog is closed up front so that every outcome dismisses
     * it.
     */
    private void onGetDirectionCallBackByDriving(String resultJson){
        if (mIView != null && mIModel != null) {
            isGetDirection = false;
            mIView.closeCustomDialog();
            if (StringUtil.isEmpty(resultJson)) {
                mIView.showToast(mIView.getResString(R.string.app_network_error));
            } else {
                LogUtil.e(TAG, resultJson);
                try {
                    JSONObject jObject1 = new JSONObject(resultJson);
                    String status = jObject1.getString("status");
                    if ("OK".equals(status)) {
                        JSONArray array = jObject1.getJSONArray("routes");
                        if(array != null && array.length() > 0){
                            JSONObject jObject = array.getJSONObject(0);
                            JSONObject overviewObject = jObject.getJSONObject("overview_polyline");
                            String points = overviewObject.getString("points");

                            if(!StringUtil.isEmpty(points)){
                                List<LatLng> polyLatLngList = PolyUtil.decode(points);
                                PolylineOptions tempPolylineOptions = new PolylineOptions().addAll(polyLatLngList);
                                if(polylineList == null){
                                    polylineList = new ArrayList<>();
                                } else {
                                    for (Polyline mPolyline : polylineList){
                                        mPolyline.remove();
                                    }
                                    polylineList.clear();
                                }
                                // The drawn polyline is stored so that the next direction result
                                // can remove it.
                                polylineList.add(mIView.showDirectionPolyLine(tempPolylineOptions));
                            }
                        }
                    } else {
                        mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the bicycling path, a JSON error here is reported to the user.
                    mIView.showToast(mIView.getResString(R.string.route_book_create_search_null));
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, GoogleMap googleMap) {
        if (mIView == null || mIModel == null) return;

        // Only successful results are handled here. Any other result code goes to the cancel
        // branch below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RideConstant.RIDE_TRACK_AUTOCOMPLETE_REQUEST){
                // The place is read from the returned intent through the Places compat API. A null
                // place means nothing was picked.
                Place place = PlaceAutocomplete.getPlace(AppApplication.getContext(), data);
                if (place != null){
                    if(clickMarkerList == null) clickMarkerList = new ArrayList<>();

                    for (Marker marker : clickMarkerList){
                        marker.remove();
                    }
                    clickMarkerList.clear();
                    // Replaces any earlier tap or search marker with one at the chosen place.
                    Marker m = mIView.addOnMapClickMarker(new MarkerOptions().position(place.getLatLng()));
                    clickMarkerList.add(m);

                    if(m != null){
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        // The bounds cover the search marker and, when a track exists, its last
                        // point, so both fit on screen.
                        for (Marker marker : clickMarkerList){
                            builder.include(marker.getPosition());
                        }

                        if(recordMapInfo != null && recordMapInfo.getLatLngList().size() > 0){
                            builder.include(recordMapInfo.getLatLngList().get(recordMapInfo.getLatLngList().size() - 1));
                        }

                        LatLngBounds bounds = builder.build();
                        // Padding is 80 dp converted to pixels for the device density.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                                QMUIDisplayHelper.dp2px(AppApplication.getContext(), 80)));
                    }
                } else {
                    mIView.showToast(mIView.getResString(R.string.ride_track_get_place_empty));
                }
            } else if (requestCode == RideConstant.RIDE_TRACK_SELECT_ROUTE_BOOK){
                if(data != null){
                    // The chosen book name is cached before checkRouteBook, which reads it from
                    // the field.
                    routeBookName = data.getStringExtra("routeBookName");
                    mIView.sendSetRouteBookNameCommand(routeBookName);

                    checkRouteBook();
                }
            }
        } else{
            if (requestCode == RideConstant.RIDE_TRACK_AUTOCOMPLETE_REQUEST){
                mIView.showToast(mIView.getResString(R.string.ride_track_get_place_empty));
            } else if (requestCode == RideConstant.RIDE_TRACK_SELECT_ROUTE_BOOK){
                // A cancelled selection drops the node list and tells the view to clear the route
                // book.
                if(rbNodeList != null) {
                    rbNodeList.clear();
                }
                mIView.clearRouteBook();
            }
        }
    }

    @Override
    public void drawRouteBook(String routeBookName) {
        // Entry point for loading a route book by name outside the selection screen. It uses the
        // same loading path as a selection result.
        this.routeBookName = routeBookName;

        checkRouteBook();
    }

    private void checkRouteBook(){
        if (mIView == null || mIModel == null || StringUtil.isEmpty(routeBookName)) return;

        // The book is read from disk on the calling thread. Only the track string conversion runs
        // on the io scheduler.
        routeBook = RouteBookHelper.getRouteBookFromDisk(routeBookName);
        if(routeBook != null && !StringUtil.isEmpty(routeBook.getTracks())){
            // The cast requires getRoutebookNodeList to return an ArrayList at runtime. Any other
            // List type throws ClassCastException.
            rbNodeList = (ArrayList<RouteBookNode>) routeBook.getRoutebookNodeList();
            // recordMapInfo is replaced by the converted route book track, so later live fixes are
            // appended to it and bounds are measured from it.
            Observable.create((ObservableEmitter<RecordMapInfo> mapInfoObservableEmitter) ->
                            mapInfoObservableEmitter.onNext(recordMapInfo =
                                    RecordUtil.stringToGcj02LatLng(routeBook.getTracks(), routeBook.getCodingType()))
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((RecordMapInfo mapInfo) ->
                            mIView.drawRouteBookTrack(mapInfo, routeBook),
                            e -> {
                                // Conversion errors are logged and nothing is drawn.
                                LogUtil.e(TAG, "throwable Exception");
                            });
        }
    }

    @Override
    public void goToTeamLocation(RideTrackMapActivity activity) {
        // Builds the team location dialog. Its view fields are looked up after create() and read
        // later by the confirm action.
        QMUIDialog.CustomDialogBuilder mBuilder = new QMUIDialog.CustomDialogBuilder(activity);
        mBuilder.setLayout(R.layout.dialog_ride_team_loaction);
        mBuilder.addAction(activity.getString(R.string.app_cancel), (dialog, index) -> {
            dialog.dismiss();
        }).addAction(0, R.string.app_confirm, 2, (dialog, index) -> {
            dialog.dismiss();
            // The team number is trimmed. It stays null if the input view was not found, which
            // onOKClick treats as turning sharing off.
            String teamNo = null;
            if (etRideNo != null){
                teamNo = etRideNo.getText().toString().trim();
            }
            boolean isNextWork = false;
            if (checkBox != null){
                isNextWork = checkBox.isChecked();
            }
            onOKClick(teamNo, isNextWork);
        });
        QMUIDialog mQMUIDialog = mBuilder.create();
        // These lookups must succeed, because the listener setup and initial values below use the
        // views without null checks.
        etRideNo = (EditText) mQMUIDialog.findViewById(R.id.et_ride_no);
        radioGroup = (RadioGroup) mQMUIDialog.findViewById(R.id.radio_group_ride_cycle);
        rBOne = (RadioButton) mQMUIDialog.findViewById(R.id.radio_btn_ride_cycle_one);
        rBThree = (RadioButton) mQMUIDialog.findViewById(R.id.radio_btn_ride_cycle_three);
        rBFive = (RadioButton) mQMUIDialog.findViewById(R.id.radio_btn_ride_cycle_five);
        rBTen = (RadioButton) mQMUIDialog.findViewById(R.id.radio_btn_ride_cycle_ten);
        checkBox = (CheckBox) mQMUIDialog.findViewById(R.id.checkbox_next_work);

        // The listener is attached before the initial values, so the setChecked calls there also
        // fire it and write the same interval again.
        setOnCheckedChangeListener();
        setTeamLocationInitValue(activity);
        mQMUIDialog.show();
    }

    private void setOnCheckedChangeListener(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to its interval. Other ids leave the current value
                // unchanged.
                switch(checkedId){
                    case R.id.radio_btn_ride_cycle_one:
                        teamLocationInterval = 1;
                        break;
                    case R.id.radio_btn_ride_cycle_three:
                        teamLocationInterval = 3;
                        break;
                    case R.id.radio_btn_ride_cycle_five:
                        teamLocationInterval = 5;
                        break;
                    case R.id.radio_btn_ride_cycle_ten:
                        teamLocationInterval = 10;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Restores the dialog from preferences. A negative saved interval defaults to 3, and any other
     * value outside 1, 3, 5 and 10 is kept without checking a button.
     */
    private void setTeamLocationInitValue(Activity activity){
        String str = ShareUtil.getTeamLocationTeamKey(activity.getApplicationContext());
        teamLocationInterval = ShareUtil.getTeamLocationInterval(activity.getApplicationContext());
        if(teamLocationInterval < 0){
            teamLocationInterval = 3;
            rBThree.setChecked(true);
        }
        if (teamLocationInterval == 1){
            rBOne.setChecked(true);
        } else if(teamLocationInterval == 3){
            rBThree.setChecked(true);
        } else if (teamLocationInterval == 5){
            rBFive.setChecked(true);
        } else if (teamLocationInterval == 10){
            rBTen.setChecked(true);
        }

        checkBox.setChecked(ShareUtil.getTeamLocationIsAutoSend(activity.getApplicationContext()));
        // The team number is prefilled only when one was saved.
        if(!StringUtil.isEmpty(str)){
            etRideNo.setText(str);
        }
    }

    private void onOKClick(String strRideNo, boolean isNextWork){
        // A non-empty number must be 3 to 6 characters. For example, "12" and "1234567" are
        // rejected here before anything is saved, while "1234" passes.
        if( (!StringUtil.isEmpty(strRideNo) && strRideNo.length() < 3) ||
                (!StringUtil.isEmpty(strRideNo) && strRideNo.length() > 6) ){
            mIView.showToast(mIView.getResString(R.string.ride_team_location_no_empty));
            return;
        }
        // An empty number means stop sharing: the interval is reset to -1, auto-send is turned off
        // and the saved key becomes null.
        if (StringUtil.isEmpty(strRideNo)){
            teamLocationInterval = -1;
            isNextWork = false;
            // 关闭
            strRideNo = null;
        }
        // Without a bound service, only a tip is shown. The preferences are still saved below.
        if (iRideService != null){
            try{
                if (!StringUtil.isEmpty(strRideNo)){
                    // Starts sharing in the service, then polls with this number. The teamKey
                    // field is not touched here.
                    iRideService.startTeamLocation(strRideNo, teamLocationInterval, null, null);
                    postGetTeamLocationInterval(strRideNo);
                }
                else {
                    // Stopping ends the service side, the polling timer and any in-flight request.
                    // It also clears teamKey so getTeamLocation reloads it from preferences.
                    iRideService.stopTeamLocation();
                    if (getTeamLocationTimeDisposable != null) {
                        getTeamLocationTimeDisposable.dispose();
                        getTeamLocationTimeDisposable = null;
                    }
                    if (getTeamLocationDisposable != null) {
                        EasyHttp.cancelSubscription(getTeamLocationDisposable);
                        getTeamLocationDisposable = null;
                    }
                    teamKey = null;
                }
            } catch (RemoteException e){
                LogUtil.e(TAG, "record service startTeamLocation error");
            }
        } else {
            mIView.showToast(mIView.getResString(R.string.ride_team_location_tip_service_is_null));
        }
        // Saved whether or not the service call succeeded, so the dialog reopens with these
        // values.
        ShareUtil.saveTeamLocationInterval(AppApplication.getContext(), teamLocationInterval);
        ShareUtil.saveTeamLocationIsAutoSend(AppApplication.getContext(), isNextWork);
        ShareUtil.saveTeamLocationTeamKey(AppApplication.getContext(), strRideNo);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy(RideTrackMapActivity rideTrackMapActivity) {
        if (rideTrackMapActivity != null && conn != null){
            rideTrackMapActivity.unbindService(conn);
        }

        // Cancels the in-flight team location request through EasyHttp.
        if (getTeamLocationDisposable != null){
            EasyHttp.cancelSubscription(getTeamLocationDisposable);
            getTeamLocationDisposable = null;
        }

        if (getTeamLocationTimeDisposable != null &&
                getTeamLocationTimeDisposable.isDisposed() ==false){
            getTeamLocationTimeDisposable.dispose();
            getTeamLocationDisposable = null;
        }
    }

    /**
     * Converts the service binder into the IRideService proxy. onServiceDisconnected clears it, so
     * onOKClick then shows the service-missing tip.
     */
    private class RecordServiceConnection implements ServiceConnection {
        @Override
        public synchronized void onServiceConnected(ComponentName name, IBinder service) {
            iRideService = IRideService.Stub.asInterface(service);
            LogUtil.i(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iRideService = null;
        }
    }
}

/*
 * Process-wide singleton that obtains one device location and hands it to a registered
 * OnGoogleLocationListener. init must run before getInstance, and a listener must be set before
 * initGoogleLocation, because the callbacks call it directly. The static type picks the path: 0
 * checks location settings through Google Play services, then uses the fused provider's last
 * location or, if there is none, requests updates and stops after the first result. Type 1
 * synchronously reads the last known fix from the Android LocationManager's enabled providers;
 * other values do nothing.
 */
package cn.cydavex.blackbirdinternational.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class GoogleLocationService {
    private static LocationListener locationListener;
    /**
     * Context from the first init call, kept for the lifetime of the singleton.
     */
    private Context mContext;
    private OnGoogleLocationListener listener;
    private FusedLocationProviderClient locationProviderClient;
    /**
     * Created only on the type 0 path; startNewLocation passes it to the fused client, so it is
     * set before that runs.
     */
    private LocationRequest locationRequest;
    private static GoogleLocationService instance;
    /**
     * Static and read by initGoogleLocation, so a value set through any reference applies to the
     * next initGoogleLocation call; defaults to 0.
     */
    private static int type = 0;
    private Location lastKnownLocation;

    public static GoogleLocationService getInstance() {
        // Fails fast when init has not been called, rather than returning null.
        if (instance == null) {
            throw new IllegalStateException("You must be init GoogleLocationService first");
        }
        return instance;
    }

    public void setLocationClientType(int clientType) {
        type = clientType;
    }

    private GoogleLocationService(Context context) {
        this.mContext = context;
    }

    public static final String TAG = "GoogleLocationService";

    public static void init(Context context) {
        // Double-checked creation: only the first context is kept, and later init calls with
        // another context change nothing.
        if (instance == null) {
            synchronized (GoogleLocationService.class) {
                if (instance == null) {
                    instance = new GoogleLocationService(context);
                }
            }
        }
    }

    public void setGoogleLocationListener(OnGoogleLocationListener listener) {
        LogUtil.e(TAG, "setGoogleLocationListener");
        this.listener = listener;
    }

    /**
     * Exceptions thrown while starting either path are only logged, and in that case the listener
     * is never called.
     */
    public void initGoogleLocation() {
        LogUtil.e(TAG, "initGoogleLocation");
        try {
            switch (type) {
                //google 自带的定位服务
                case 0:
                    locationRequest = LocationRequest.create();
                    // Low-power priority is what the settings check below and any later update
                    // request are made against.
                    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                    LocationSettingsRequest.Builder builder =
                            new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                    // Checks whether location settings are satisfied.
                    // Task<LocationSettingsResponse> contains information of whether the user has an
                    // appropriate combination of location mode and other settings enabled on their device
                    SettingsClient client = LocationServices.getSettingsClient(mContext);
                    Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
                    // If task is SUCCESS, device's location settings are adequate for the desired location request
                    task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                            //Use device's location
                            LogUtil.e(TAG, "onSuccess");
                            startLocation();
                        }
                    });
                    //task is FAILURE, device's location settings are NOT adequate for the desired location request
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            LogUtil.e(TAG, "onFailure");
                            // When settings are inadequate, no location is delivered and the
                            // listener is not called.
                            stopLocation();
                        }
                    });
                    break;
                //android 系统自带定位服务
                case 1:
                    // Runs synchronously on the caller's thread, and the listener may receive null
                    // when no provider has a cached fix.
                    requestSingleLocationUpdate(mContext, new AndroidLocationCallback() {
                        @Override
                        public void onLocationReceived(Location location) {
                            listener.getGoogleLocation(location);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void startLocation() {
        // Created lazily and shared with startNewLocation and stopLocation, whichever runs first.
        if (locationProviderClient == null) {
            locationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        }
        try {
            // 最近一次定位
            locationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // A successful task with a null result falls through to a fresh request; a
                    // failed task is only logged and the listener is not called.
                    if (task.isSuccessful()) {
                        LogUtil.e(TAG, "task-onSuccess");
                        lastKnownLocation = task.getResult();
                        if (lastKnownLocation != null) {
                            listener.getGoogleLocation(lastKnownLocation);
                            stopLocation();
                        } else {
                            startNewLocation();
                        }
                    } else {
                        Log.d(TAG, "Current location is null. Using defaults.");
                        Log.e(TAG, "Exception: %s", task.getException());
                    }
                }
            });
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * One-shot callback: the first result removes it, reports the latest fix, and stopLocation
     * removes it again.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            LogUtil.e(TAG, "locationResult:" + locationResult.getLastLocation().getLatitude());
            locationProviderClient.removeLocationUpdates(this);
            lastKnownLocation = locationResult.getLastLocation();
            listener.getGoogleLocation(lastKnownLocation);
            stopLocation();
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // Availability changes are only logged; no location is delivered from here.
            Log.e(TAG, "数量3：" + locationAvailability.isLocationAvailable());
        }
    };

    private void startNewLocation() {
        if (locationProviderClient == null) {
            locationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        }
        Log.e(TAG, "startGoogleLocation11: " + "开始Google定位:" + locationRequest + ",callback:" + locationCallback);
        // Updates are delivered on the main looper, so locationCallback and the listener run on
        // the main thread.
        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.e(TAG, "onSuccess: ");
                    }
                });
    }

    public void stopLocation() {
        // Creates the client if needed, so this can be called before any request has been made.
        if (locationProviderClient == null) {
            locationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        }
        locationProviderClient.removeLocationUpdates(locationCallback);
    }

    // 接口回调
    public interface AndroidLocationCallback {
        void onLocationReceived(Location location);
    }

    /**
     * 请求 android 系统定位
     */
    public void requestSingleLocationUpdate(Context context, AndroidLocationCallback callback) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = getLastKnownLocation(locationManager);
        callback.onLocationReceived(location);
    }

    /**
     * Tries enabled providers in alphabetical order, leaving out "fused", and returns the first
     * non-null fix. For example, network, gps and passive are tried as gps, network, passive.
     */
    private static Location getLastKnownLocation(LocationManager locationManager) {
        Location l = null;
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains("fused")) {
            providers.remove("fused");
        }
        Collections.sort(providers);
        LogUtil.e(TAG, "provider:" + JSON.toJSONString(providers));
        for (String provider : providers) {
            l = locationManager.getLastKnownLocation(provider);
            if (l != null) {
                LogUtil.e(TAG, (provider + "定位服务成功:" + l.getLatitude()));
                return l;
            } else {
                LogUtil.e(TAG, (provider + "定位服务不可用"));
            }
        }
        // Null when the list is empty or no provider has a fix.
        return l;
    }


    /**
     * 停止定位
     */
    private void stopLocationUpdates(Context context) {
        // Removes the static listener and clears it, so a second call does nothing.
        if (locationListener != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}

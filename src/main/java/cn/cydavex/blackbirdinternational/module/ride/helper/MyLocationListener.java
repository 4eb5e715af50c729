package cn.cydavex.blackbirdinternational.module.ride.helper;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.maps.LocationSource;

/**
 * The map screens' location source: the fixes that LocationManager delivers to this listener are
 * passed to the map's my-location layer while the map has it activated and the screen is not
 * paused (onPause/onResume follow the activity).
 */
public class MyLocationListener implements LocationSource, LocationListener {

    /**
     * Non-null only between activate and deactivate.
     */
    private LocationSource.OnLocationChangedListener listener;

    /**
     * Set by the owning screen. Fixes that arrive while paused are dropped, not queued.
     */
    private boolean paused;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        listener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        listener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so the map never receives one.
        if (listener != null && !paused && location != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}

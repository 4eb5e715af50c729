// Stand-in for Google Play services com.google.android.gms.location.SettingsClient (not served by
// Maven Central): checks whether the device's location settings allow the requests. The settings are
// adequate when the platform GPS provider is enabled; otherwise the task fails with an ApiException
// whose status code is RESOLUTION_REQUIRED (6), as Play services reports it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts and the requests are not looked at, unlike Play services.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                "location settings are not satisfied")));
    }
}

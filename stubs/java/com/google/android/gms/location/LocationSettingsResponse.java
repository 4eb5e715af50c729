// Stand-in for Google Play services com.google.android.gms.location.LocationSettingsResponse (not
// served by Maven Central): the answer of a successful settings check.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

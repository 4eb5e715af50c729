// Stand-in for Google Play services com.google.android.gms.location.LocationAvailability (not served
// by Maven Central): whether fixes can currently be had (the platform GPS provider is on).
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}

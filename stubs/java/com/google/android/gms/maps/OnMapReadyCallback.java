// Stand-in for Google Maps SDK com.google.android.gms.maps.OnMapReadyCallback (not served by Maven
// Central): told when a map fragment's GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

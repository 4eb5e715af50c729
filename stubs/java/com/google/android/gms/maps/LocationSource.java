// Stand-in for Google Maps SDK com.google.android.gms.maps.LocationSource (not served by Maven
// Central): a provider of the device's position for the map's my-location layer. The map activates it
// while the my-location layer is enabled and deactivates it when the layer is turned off.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

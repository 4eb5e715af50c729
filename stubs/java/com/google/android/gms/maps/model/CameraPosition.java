// Stand-in for Google Maps SDK com.google.android.gms.maps.model.CameraPosition (not served by Maven
// Central): where the camera looks and how far it is zoomed in.
package com.google.android.gms.maps.model;

/**
 * Has no tilt or bearing, unlike the SDK's class.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}

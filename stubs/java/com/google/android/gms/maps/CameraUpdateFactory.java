// Stand-in for Google Maps SDK com.google.android.gms.maps.CameraUpdateFactory (not served by Maven
// Central): camera moves to a point, to a point and zoom, or to fit bounds. Fitting bounds picks the
// largest zoom (Web Mercator, 256-pixel tiles) at which the bounds fit inside the map less padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(latLng, zoom));
    }

    /** Fits the bounds inside the map's own size, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Unlike the Maps SDK, this never throws before layout: an unmeasured map is taken as
        // screen-sized.
        return new CameraUpdate((current, w, h) -> fit(bounds, w, h, padding));
    }

    /** Fits the bounds inside a width x height pixel box, less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, w, h) -> fit(bounds, width, height, padding));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngSpan = east >= west ? east - west : east - west + 360.0;
        double ySouth = mercatorY(bounds.southwest.latitude);
        double yNorth = mercatorY(bounds.northeast.latitude);
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2.0,
                west + lngSpan / 2.0);

        double freeWidth = Math.max(1, width - 2 * padding);
        double freeHeight = Math.max(1, height - 2 * padding);
        // At zoom z the whole world is 256 * 2^z pixels wide (and high, in Mercator units of 2*PI).
        double zoomX = lngSpan > 0 ? log2(freeWidth * 360.0 / (256.0 * lngSpan)) : Double.POSITIVE_INFINITY;
        double ySpan = yNorth - ySouth;
        double zoomY = ySpan > 0 ? log2(freeHeight * 2.0 * Math.PI / (256.0 * ySpan)) : Double.POSITIVE_INFINITY;
        double zoom = Math.min(zoomX, zoomY);
        if (Double.isInfinite(zoom)) {
            zoom = GoogleMap.MAX_ZOOM;
        }
        return new CameraPosition(center, (float) zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4.0 + lat / 2.0));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2.0);
    }
}

/*
 * Pairs a map position with its height. Both are set only in the constructor and have no setters,
 * so a point does not change once built.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * A track position with its height in metres.
 */
public class TrackPoint {
    private LatLng latLng;
    private double height;

    public TrackPoint(LatLng latLng, double height) {
        this.latLng = latLng;
        this.height = height;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public double getHeight() {
        return height;
    }
}

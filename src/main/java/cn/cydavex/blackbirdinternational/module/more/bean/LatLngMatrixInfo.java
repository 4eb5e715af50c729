package cn.cydavex.blackbirdinternational.module.more.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * The south-west and north-east corners that bound a set of points.
 */
public class LatLngMatrixInfo {

    /**
     * minLatLng holds the smallest latitude and longitude (south-west) and maxLatLng the largest
     * (north-east); both are null until set.
     */
    private LatLng minLatLng;
    private LatLng maxLatLng;

    public LatLng getMinLatLng() {
        return minLatLng;
    }

    public void setMinLatLng(LatLng minLatLng) {
        this.minLatLng = minLatLng;
    }

    public LatLng getMaxLatLng() {
        return maxLatLng;
    }

    public void setMaxLatLng(LatLng maxLatLng) {
        this.maxLatLng = maxLatLng;
    }
}

package com.melnevel.fitwrapper;

/**
 * A position in degrees. Double.MAX_VALUE in both marks "no position".
 */
public class Point {

    private double lat;
    private double lon;

    /**
     * Leaves (0, 0), which isCorrect rejects.
     */
    public Point() {
    }

    public Point(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * A usable position: within range, not 0 (the value of an invalid FIT coordinate) and not
     * lat == lon.
     */
    public boolean isCorrect() {
        // The bounds are strict, so the poles and ±180 fail. lat == lon also rejects a real
        // position such as (45.0, 45.0).
        return lat != lon && lat > -90 && lat < 90 && lon > -180 && lon < 180 && lat != 0 && lon != 0;
    }
}

package com.melnevel.fitwrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The record messages of a FIT file, one list per value, all index-aligned (entry i of every list
 * belongs to record i); a value the record lacks is its type's MAX_VALUE marker.
 */
public class WaypointArray {

    /**
     * The getters return these lists themselves. Code that appends must add to every list for each
     * record, or later indices pair values from different records.
     */
    private final List<Long> times = new ArrayList<>();
    /**
     * A record without a position holds a Point with Double.MAX_VALUE in both coordinates.
     */
    private final List<Point> coords = new ArrayList<>();
    private final List<Float> speed = new ArrayList<>();
    private final List<Float> verticalSpeed = new ArrayList<>();
    private final List<Float> altitudes = new ArrayList<>();
    private final List<Float> distances = new ArrayList<>();
    /**
     * A signed byte holds -128 to 127, and its missing-value marker is Byte.MAX_VALUE (127).
     */
    private final List<Byte> temperature = new ArrayList<>();
    /**
     * Cadence and heart rate use Short.MAX_VALUE (32767) as the missing marker.
     */
    private final List<Short> cadence = new ArrayList<>();
    private final List<Short> heartRate = new ArrayList<>();
    private final List<Integer> calorie = new ArrayList<>();
    private final List<Integer> power = new ArrayList<>();

    public List<Long> getTimes() {
        return times;
    }

    public List<Point> getCoords() {
        return coords;
    }

    public List<Float> getSpeed() {
        return speed;
    }

    public List<Float> getVerticalSpeed() {
        return verticalSpeed;
    }

    public List<Float> getAltitudes() {
        return altitudes;
    }

    public List<Float> getDistances() {
        return distances;
    }

    public List<Byte> getTemperature() {
        return temperature;
    }

    public List<Short> getCadence() {
        return cadence;
    }

    public List<Short> getHeartRate() {
        return heartRate;
    }

    public List<Integer> getCalorie() {
        return calorie;
    }

    public List<Integer> getPower() {
        return power;
    }
}

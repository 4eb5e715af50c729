package com.melnevel.fitwrapper;

import cn.cydavex.blackbirdinternational.util.GeoLocation;

/**
 * Distances between track points.
 */
public class GpsMath {

    /**
     * Great-circle distance in metres between two points given in degrees.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // GeoLocation.distance gives kilometres, so 1.5 becomes 1500 metres.
        return GeoLocation.distance(lat1, lon1, lat2, lon2) * 1000;
    }
}

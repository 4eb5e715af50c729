package cn.cydavex.blackbirdinternational.util;

import com.google.android.gms.maps.model.LatLng;

public class DistanceUtil {

    /**
     * Spherical law of cosines on a 6371 km sphere, returning metres.
     */
    public static double getDistance(LatLng latLng1, LatLng latLng2) {
        double latitude1 = latLng1.latitude;
        double latitude2 = latLng2.latitude;
        double longitude1 = latLng1.longitude;
        double longitude2 = latLng2.longitude;
        // Normalize to radians
        latitude1 *= Math.PI / 180.0;
        latitude2 *= Math.PI / 180.0;
        longitude1 *= Math.PI / 180.0;
        longitude2 *= Math.PI / 180.0;
        // Compute the differences
        // Compute the arc-cosine argument
        double differenceWongitude = longitude2 - longitude1;
        // Rounding can push the argument slightly above 1 for identical or near points; it is
        // capped at 1 so acos gives 0 rather than NaN.
        double arcCosArg = Math.sin(latitude1) * Math.sin(latitude2) + Math.cos(latitude1) * Math.cos(latitude2) * Math.cos(differenceWongitude);
        arcCosArg = Math.min(arcCosArg, 1.0);
        // Compute the result
        double distance = 6371 * Math.acos(arcCosArg);
        return distance * 1000;
    }
}

/*
 * Computes the compass bearing and the distance between two latitude/longitude points given in
 * degrees.
 */
package cn.cydavex.blackbirdinternational.util;

/**
 * 两点间的方向与距离
 */
public class GeoTools {

    /**
     * 从点 1 到点 2 的初始方位角（大圆航向），单位度，正北为 0，顺时针增加，范围 [0, 360)。
     * 如正东为 90，正南为 180。
     */
    public static double GetDegree(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        // y and x are the east and north parts of the initial heading; atan2 returns -180 to 180
        // degrees, so due west comes out as -90.
        double y = Math.sin(dLng) * Math.cos(radLat2);
        double x = Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(dLng);
        double degree = Math.toDegrees(Math.atan2(y, x));
        // Adding 360 before the modulo moves negative angles into range, so -90 becomes 270;
        // identical points give atan2(0, 0) = 0.
        return (degree + 360) % 360;
    }

    /**
     * 两点间的球面距离，单位米。
     */
    public static double GetDistanceDouble(double lat1, double lng1, double lat2, double lng2) {
        return GeoLocation.distance(lat1, lng1, lat2, lng2) * 1000;
    }
}

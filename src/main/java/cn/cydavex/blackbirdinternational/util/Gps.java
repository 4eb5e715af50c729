/*
 * Read-only latitude/longitude pair returned by the PositionUtil conversions; it only holds values
 * and does no conversion itself.
 */
package cn.cydavex.blackbirdinternational.util;

/**
 * 一个经纬度坐标（坐标系由产生它的转换决定）
 */
public class Gps {

    private double wgLat;
    private double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    @Override
    public String toString() {
        // Prints as "lat,lng", for example "39.9,116.4".
        return wgLat + "," + wgLon;
    }
}

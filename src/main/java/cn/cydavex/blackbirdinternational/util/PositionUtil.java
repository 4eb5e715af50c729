/*
 * Converts coordinates between WGS-84, GCJ-02 and BD-09. delta computes the GCJ-02 offset from a
 * polynomial-plus-sine model centred at longitude 105, latitude 35, and each conversion adds or
 * subtracts that offset. The exact inverse repeats the forward step until it matches the target.
 * BD-09 input is converted through PublicUtils first, and getGpsLocation applies the forward step
 * to device fixes.
 */
package cn.cydavex.blackbirdinternational.util;

import android.location.Location;

/**
 * 坐标系转换：WGS-84（GPS）、GCJ-02（国测局，国内地图用）、BD-09（百度）。
 * 中国以外（EvilTransform.outOfChina）没有 GCJ-02 偏移，WGS-84 与 GCJ-02 之间的转换原样返回。
 */
public class PositionUtil {

    /** Krasovsky 1940 椭球长半轴 */
    private static final double A = 6378245.0;
    /** Krasovsky 1940 椭球第一偏心率的平方 */
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 转 GCJ-02。
     */
    public static Gps gps84_To_Gcj02(double lat, double lon) {
        if (EvilTransform.outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        double[] d = delta(lat, lon);
        return new Gps(lat + d[0], lon + d[1]);
    }

    /**
     * GCJ-02 转 WGS-84（一次近似，误差约 1~2 米）。
     */
    public static Gps gcj_To_Gps84(double lat, double lon) {
        if (EvilTransform.outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        // The offset is evaluated at the GCJ-02 point instead of the unknown WGS-84 point. Since
        // the offset varies slowly across space, the result is close but not exact.
        double[] d = delta(lat, lon);
        return new Gps(lat - d[0], lon - d[1]);
    }

    /**
     * GCJ-02 转 WGS-84（迭代到误差小于 1e-9 度）。
     */
    public static Gps gcj02_To_Wgs84_exact(double lat, double lon) {
        if (EvilTransform.outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        // Fixed-point iteration: start from the GCJ-02 point, run the forward transform, and
        // subtract the miss. This repeats until both errors fall below 1e-9 degrees or 30 rounds
        // have passed.
        double wgsLat = lat;
        double wgsLon = lon;
        for (int i = 0; i < 30; i++) {
            Gps gcj = gps84_To_Gcj02(wgsLat, wgsLon);
            double dLat = gcj.getWgLat() - lat;
            double dLon = gcj.getWgLon() - lon;
            // If the guess maps 0.001 degrees north of the target, the guess moves 0.001 degrees
            // south.
            wgsLat -= dLat;
            wgsLon -= dLon;
            if (Math.abs(dLat) < 1e-9 && Math.abs(dLon) < 1e-9) {
                break;
            }
        }
        return new Gps(wgsLat, wgsLon);
    }

    /**
     * BD-09 转 GCJ-02。
     */
    public static Gps bd09_To_Gcj02(double lat, double lon) {
        double[] gcj = PublicUtils.bdToGcj(lat, lon);
        return new Gps(gcj[0], gcj[1]);
    }

    /**
     * BD-09 转 WGS-84：先转 GCJ-02，再转 WGS-84。
     */
    public static Gps bd09_To_Gps84(double lat, double lon) {
        Gps gcj = bd09_To_Gcj02(lat, lon);
        return gcj_To_Gps84(gcj.getWgLat(), gcj.getWgLon());
    }

    /**
     * 把定位得到的 WGS-84 位置换成记录轨迹用的坐标：国内转为 GCJ-02（与地图显示一致），国外不变。
     * 返回新的 Location，不改动传入的对象；传入 null 时返回 null。
     */
    public static Location getGpsLocation(Location location) {
        if (location == null) {
            return null;
        }
        // The copy constructor keeps time, accuracy, altitude and the other fields; only latitude
        // and longitude are replaced.
        Location result = new Location(location);
        Gps gps = gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
        result.setLatitude(gps.getWgLat());
        result.setLongitude(gps.getWgLon());
        return result;
    }

    /**
     * WGS-84 到 GCJ-02 的纬度、经度偏移量（度）。
     */
    private static double[] delta(double lat, double lon) {
        // Offsets are taken from the reference point (105, 35) and come out as lengths in metres,
        // which the lines below turn into degrees using the ellipsoid constants.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Degrees of latitude use the meridian radius of curvature a(1-e^2)/(1-e^2 sin^2
        // lat)^(3/2); magic*sqrtMagic is that 3/2 power.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Degrees of longitude use the radius of the parallel, a/sqrt(1-e^2 sin^2 lat) times
        // cos(lat), so a given offset spans more degrees toward the poles.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}

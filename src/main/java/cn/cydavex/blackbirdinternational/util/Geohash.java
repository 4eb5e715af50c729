/*
 * Turns a coordinate into a geohash string by repeatedly halving the longitude and latitude
 * ranges. encode fixes the length at the default, and encodeWithNumber does the work.
 */
package cn.cydavex.blackbirdinternational.util;

/**
 * Geohash 编码：经纬度二分后交错成位串（经度在先），每 5 位一个 base32 字符。字符越多格子越小，
 * 同一格子里的点有相同前缀。
 */
public class Geohash {

    /**
     * Geohash alphabet: the digits, then the letters without a, i, l and o, indexed by a 5-bit
     * value from 0 to 31.
     */
    private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();

    /**
     * 默认 6 位精度（约 1.2km x 0.6km），与路段轨迹使用的长度一致。
     */
    private static final int DEFAULT_LENGTH = 6;

    public static String encode(double latitude, double longitude) {
        return encodeWithNumber(latitude, longitude, DEFAULT_LENGTH);
    }

    /**
     * 编码成 length 个字符，如 (39.92324, 116.3906) 取 5 位为 "wx4g0"。
     */
    public static String encodeWithNumber(double latitude, double longitude, int length) {
        double minLat = -90, maxLat = 90;
        double minLng = -180, maxLng = 180;
        StringBuilder sb = new StringBuilder(length);
        // The parity carries across characters. Five is odd, so the second character starts with a
        // latitude bit.
        boolean evenBit = true;
        int bit = 0;
        int ch = 0;
        // A length of 0 or less returns an empty string.
        while (sb.length() < length) {
            if (evenBit) {
                double mid = (minLng + maxLng) / 2;
                // Each bit says which half holds the point. For (39.92324, 116.3906) the first
                // five bits are lng 1, lat 1, lng 1, lat 0, lng 0, giving 11100 = 28 and
                // BASE32[28] = 'w'.
                if (longitude >= mid) {
                    ch = (ch << 1) | 1;
                    minLng = mid;
                } else {
                    ch = ch << 1;
                    maxLng = mid;
                }
            } else {
                double mid = (minLat + maxLat) / 2;
                if (latitude >= mid) {
                    ch = (ch << 1) | 1;
                    minLat = mid;
                } else {
                    ch = ch << 1;
                    maxLat = mid;
                }
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                sb.append(BASE32[ch]);
                bit = 0;
                ch = 0;
            }
        }
        return sb.toString();
    }
}

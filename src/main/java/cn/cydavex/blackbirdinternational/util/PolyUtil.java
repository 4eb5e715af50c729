/*
 * Decodes an encoded polyline into LatLng points. decode keeps running integer sums, and
 * decodeValue reads one variable-length number at a time.
 */
package cn.cydavex.blackbirdinternational.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划接口返回的编码折线（Encoded Polyline Algorithm Format）的解码
 */
public class PolyUtil {

    /**
     * 解码成坐标列表。每个值是与上一点的差（度 x 1e5），zigzag 编码后按 5 位一组、加 63 写成字符，
     * 除最后一组外每组带 0x20 续位。如 "_p~iF~ps|U" 得到 (38.5, -120.2)。
     */
    public static List<LatLng> decode(final String encodedPath) {
        int len = encodedPath.length();
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Values alternate latitude, then longitude. A string that ends after a latitude makes
        // charAt throw StringIndexOutOfBoundsException, and an empty string gives an empty list.
        while (index < len) {
            int[] result = decodeValue(encodedPath, index);
            lat += result[0];
            result = decodeValue(encodedPath, result[1]);
            lng += result[0];
            index = result[1];
            // The sums are integers in units of 1e-5 degrees, so no rounding error builds up along
            // the path.
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    /**
     * 从 index 开始读一个值，返回 {值, 下一个值的起始位置}。
     */
    private static int[] decodeValue(String encodedPath, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            b = encodedPath.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // A set low bit means a negative value: 5 becomes ~2 = -3, while 4 becomes 2.
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}

package cn.cydavex.blackbirdinternational.util;

/**
 * 国内地图偏移（GCJ-02）相关判断
 */
public class EvilTransform {

    /**
     * 坐标在中国大陆的经纬度矩形（经度 72.004~137.8347，纬度 0.8293~55.8271）之外时为 true，这些地方不做 GCJ-02 偏移。
     */
    public static boolean outOfChina(double lat, double lng) {
        // Values exactly on an edge count as inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}

/*
 * Turns trajectory strings of "lat,lng" entries separated by semicolons into map points. Long
 * tracks are thinned by keeping every k-th entry, and entries that are empty or have a zero
 * coordinate are dropped; two of the methods also record the bounding box in a RecordMapInfo.
 * stringToGcj02LatLng and getGcj02LatLng first convert points to WGS-84 through PositionUtil
 * according to the map type, while stringToPointList returns only the list.
 */
package cn.cydavex.blackbirdinternational.util;

import cn.cydavex.blackbirdinternational.module.record.bean.RecordMapInfo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作record的工具
 */

public class RecordUtil {


    //格式化地图轨迹线显示所需要的经纬度List
    public static RecordMapInfo stringToLatLng(String trajectory, boolean isFormatInt) {
        // split drops trailing empty strings, so a closing semicolon adds no entry, but an empty
        // trajectory still yields one empty entry, which is skipped below.
        String[] locationArr = trajectory.split(";");
        List<LatLng> latLngList = new ArrayList<>();
        int num = locationArr.length;
        int uplimit = 2000;//上限
        int k = 1;
        if (num > uplimit) {
            //进行删减处理
            k = num / uplimit;
        }
        boolean isFirst = true;
        double minLat = 0, minLng = 0, maxLat = 0, maxLng = 0;
        for (int i = 0; i < num; i++) {
            String str = locationArr[i];
            // The last entry is kept even when it falls off the sampling grid, so the list ends
            // with the final point; the other two parsers lack this.
            if (i % k == 0 || i == num - 1) {
                //保留抽样点和最后一条
                if (!str.isEmpty()) {
                    String[] latLngArr = str.split(",");
                    // An entry without a comma makes latLngArr[1] throw
                    // ArrayIndexOutOfBoundsException, which is not caught here.
                    if (!StringUtil.isEmpty(latLngArr[0]) && !StringUtil.isEmpty(latLngArr[1])) {
                        // Values are parsed at float precision, about seven significant digits,
                        // and then widened to double, so a longitude like 116.397128 keeps only
                        // around five decimal places.
                        double lat = Float.valueOf(latLngArr[0]);
                        double lng = Float.valueOf(latLngArr[1]);
                        // A point with either coordinate exactly 0 is dropped and does not affect
                        // the bounds.
                        if (lat != 0 && lng != 0) {
                            // The first kept point seeds all four bounds, so they are never
                            // compared against the initial zeros.
                            if (isFirst) {
                                isFirst = false;
                                minLat = lat;
                                maxLat = lat;
                                minLng = lng;
                                maxLng = lng;
                            } else {
                                if (minLat > lat) {
                                    minLat = lat;
                                }
                                if (maxLat < lat) {
                                    maxLat = lat;
                                }
                                if (minLng > lng) {
                                    minLng = lng;
                                }
                                if (maxLng < lng) {
                                    maxLng = lng;
                                }
                            }
                            latLngList.add(new LatLng(lat, lng));
                        }
                    }

                }
            }

        }

        //记录轨迹的最小、最大经纬度，用于确定显示范围
        RecordMapInfo record = new RecordMapInfo();
        // With no kept points both corners stay at (0,0).
        LatLng minLatLng = new LatLng(minLat, minLng);
        LatLng maxLatLng = new LatLng(maxLat, maxLng);
        record.setLatLngList(latLngList);
        record.setMinLatLng(minLatLng);
        record.setMaxLatLng(maxLatLng);
        return record;
    }

    /**
     * mapType must be non-null. Every type ends in WGS-84, as in getGcj02LatLng: BD-09 and GCJ-02
     * input are converted, WGS-84 and any other type pass through unchanged.
     */
    public static RecordMapInfo stringToGcj02LatLng(String trajectory, String mapType) {
        String[] locationArr = trajectory.split(";");
        List<LatLng> latLngList = new ArrayList<>();
        int num = locationArr.length;
        int uplimit = 2000;//上限
        int k = 1;
        if (num > uplimit) {
            //进行删减处理
            k = num / uplimit;
        }
        boolean isFirst = true;
        double minLat = 0, minLng = 0, maxLat = 0, maxLng = 0;
        for (int i = 0; i < num; i++) {
            String str = locationArr[i];
            // Unlike stringToLatLng, the last entry is kept only if its index is a multiple of k.
            if (i % k == 0) {
                if (!str.isEmpty()) {
                    String[] latLngArr = str.split(",");
                    if (!StringUtil.isEmpty(latLngArr[0]) && !StringUtil.isEmpty(latLngArr[1])) {
                        double lat = Float.valueOf(latLngArr[0]);
                        double lng = Float.valueOf(latLngArr[1]);
                        if (mapType.equals("WGS-84")) {
                            // already WGS-84, the system the other types are converted to
                        } else if (mapType.equals("BD-09")) {
                            //百度地图 需要先转成国测局
                            Gps gpsGCJ = PositionUtil.bd09_To_Gcj02(lat, lng);
                            //再将国测局转成GPS
                            Gps gps84 = PositionUtil.gcj02_To_Wgs84_exact(gpsGCJ.getWgLat(), gpsGCJ.getWgLon());
                            lat = gps84.getWgLat();
                            lng = gps84.getWgLon();
                        } else if (mapType.equals("GCJ-02")) {
                            //国测局 直接转
                            Gps gps84 = PositionUtil.gcj02_To_Wgs84_exact(lat, lng);
                            lat = gps84.getWgLat();
                            lng = gps84.getWgLon();
                        }
                        // The zero check and the bounds use the converted coordinates.
                        if (lat != 0 && lng != 0) {
                            if (isFirst) {
                                isFirst = false;
                                minLat = lat;
                                maxLat = lat;
                                minLng = lng;
                                maxLng = lng;
                            } else {
                                if (minLat > lat) {
                                    minLat = lat;
                                }
                                if (maxLat < lat) {
                                    maxLat = lat;
                                }
                                if (minLng > lng) {
                                    minLng = lng;
                                }
                                if (maxLng < lng) {
                                    maxLng = lng;
                                }
                            }
                            latLngList.add(new LatLng(lat, lng));
                        }
                    }

                }
            }

        }

        //记录轨迹的最小、最大经纬度，用于确定显示范围
        RecordMapInfo record = new RecordMapInfo();
        LatLng minLatLng = new LatLng(minLat, minLng);
        LatLng maxLatLng = new LatLng(maxLat, maxLng);
        record.setLatLngList(latLngList);
        record.setMinLatLng(minLatLng);
        record.setMaxLatLng(maxLatLng);
        return record;
    }

    //某地图类型的坐标 转成 GPS坐标系的LatLng对象
    public static LatLng getGcj02LatLng(String mapType, String geolocation) {
        // geolocation is a single "lat,lng" pair with no sampling or zero filtering; a value
        // without a comma throws on latLngArr[1].
        String[] latLngArr = geolocation.split(",");
        double lat = Float.valueOf(latLngArr[0]);
        double lng = Float.valueOf(latLngArr[1]);
        if (mapType.equals("GCJ-02")) {
            Gps gps_WG2GC = PositionUtil.gcj02_To_Wgs84_exact(lat, lng);
            lat = gps_WG2GC.getWgLat();
            lng = gps_WG2GC.getWgLon();
        } else if (mapType.equals("BD-09")) {
            //百度地图 转成GPS
            Gps gpsGCJ = PositionUtil.bd09_To_Gps84(lat, lng);
            lat = gpsGCJ.getWgLat();
            lng = gpsGCJ.getWgLon();
        }
        // Any other mapType, including WGS-84, passes through unchanged.
        return new LatLng(lat, lng);
    }

    //格式化轨迹线显示所需要的经纬度List
    public static List<LatLng> stringToPointList(String trajectory) {
        String[] locationArr = trajectory.split(";");
        List<LatLng> latLngList = new ArrayList<>();
        int num = locationArr.length;
        int uplimit = 2000;//上限
        int k = 1;
        if (num > uplimit) {
            //进行删减处理
            k = num / uplimit;
        }
        for (int i = 0; i < num; i++) {
            String str = locationArr[i];
            if (i % k == 0) {
                if (!str.isEmpty()) {
                    String[] latLngArr = str.split(",");
                    if (!StringUtil.isEmpty(latLngArr[0]) && !StringUtil.isEmpty(latLngArr[1])) {
                        // Here lat and lng stay float and are widened only by the LatLng
                        // constructor; no bounds are tracked and no conversion is applied.
                        float lat = Float.valueOf(latLngArr[0]);
                        float lng = Float.valueOf(latLngArr[1]);
                        if (lat != 0 && lng != 0) {
                            latLngList.add(new LatLng(lat, lng));
                        }
                    }
                }
            }
        }
        return latLngList;
    }
}

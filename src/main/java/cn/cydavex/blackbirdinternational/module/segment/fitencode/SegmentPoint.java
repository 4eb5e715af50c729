/*
 * Holds one segment point in the whole-number units that go into a FIT point message: latitude and
 * longitude in semicircles, and altitude, cumulative distance and leader time each rounded with
 * Math.round.
 */
package cn.cydavex.blackbirdinternational.module.segment.fitencode;

import cn.cydavex.blackbirdinternational.util.GeoLocation;

/**
 * 赛段轨迹点
 */
public class SegmentPoint {

    //半圆单位的经纬度
    int lat;
    int lng;

    //海拔
    int alt;

    //累计距离
    int distance;

    //领跑者时间
    int leadTime;


    public SegmentPoint(int lat, int lng, int alt, int distance, int leadTime)
    {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.distance = distance;
        this.leadTime = leadTime;
    }

    /**
     * Math.round rounds halves upward, so a distance of 94.5 becomes 95.
     */
    public SegmentPoint(GeoLocation iWGS84Point, double dShowDis, double dLeaderTime)
    {
        this.lat = convertDoubleToSemi( iWGS84Point.getLatitude() );
        this.lng = convertDoubleToSemi( iWGS84Point.getLongitude() );
        this.alt = (int)Math.round(iWGS84Point.getAltitude());
        this.distance = (int)Math.round(dShowDis);
        this.leadTime = (int)Math.round(dLeaderTime);
    }

    public static int convertDoubleToSemi( double inCoord)
    {
        // Maps degrees to semicircles as degrees × 2^31 / 180. The +1.0 makes 2^31 a double, so it
        // cannot overflow as an int. For example, 90.0 × 2147483648 / 180 = 1073741824.
        return (int)Math.round((inCoord * (Integer.MAX_VALUE + 1.0)) / 180.0);
    }

}

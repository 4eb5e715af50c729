/*
 * Static, stateless helpers for trip display: second counts as clock or minute-second strings,
 * rounding and metre-to-kilometre text, a running-service check, a compass letter for the move
 * between two coordinates, great-circle distance in kilometres, a pair of coordinate offset
 * conversions, and a triangle angle from three map points. distance uses deg2rad and rad2deg,
 * getDistanceString uses doubleRound, and getAngle takes its side lengths from DistanceUtil.
 */
package cn.cydavex.blackbirdinternational.util;

import android.app.ActivityManager;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class PublicUtils {
    /**
     * 把秒转化为时间字符串(时:分:秒)
     */
    public static String secondToString(long second) {
        // hours first holds the total minutes, then the whole hours. For example, 3725 gives
        // "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
        long sd, hours, minutes;
        String minutesSecondsString, paddedString, secondsString;
        sd = second % 60;
        hours = second / 60;
        if (sd < 10)
            secondsString = "0" + String.valueOf(sd);
        else
            secondsString = String.valueOf(sd);

        minutes = hours % 60;
        hours = hours / 60;
        if (minutes < 10)
            paddedString = "0" + String.valueOf(minutes);
        else
            paddedString = String.valueOf(minutes);

        minutesSecondsString = paddedString + ":" + secondsString;

        if (hours < 10)
            paddedString = "0" + String.valueOf(hours);
        else
            paddedString = String.valueOf(hours);
        return paddedString + ":" + minutesSecondsString;
    }

    /**
     * 将秒转为字符串 小于一小时时为： 分'秒" 大于等于一小时时为： 时h分'（秒满30向上进一分）
     */
    public static String secondToString2(long second) {
        long sd, hours, minutes;
        String shrString, smiString, ssdString;
        sd = second % 60;
        hours = second / 60;
        // hours first holds the total minutes, then the whole hours.
        minutes = hours % 60;
        hours = hours / 60;
        // Under one hour the seconds are kept: 125 gives sd 5, minutes 2, hours 0 and returns
        // 02'05".
        if (hours < 1) {
            ssdString = (sd < 10) ? "0" + String.valueOf(sd) : String
                    .valueOf(sd);
            ssdString += "\"";
            shrString = ssdString;
        }else{
            shrString = "";
            // From one hour on the seconds are dropped and 30 or more rounds the minutes up, so
            // 3725 gives 1h02' and 3755 gives 1h03'.
            if(sd>=30){
                minutes += 1;
            }
        }

        if (hours < 1000) {
            ssdString = (minutes < 10) ? "0" + String.valueOf(minutes) : String
                    .valueOf(minutes);
            ssdString += "\'";
            smiString = ssdString;
            smiString += shrString;
        } else {
            if(hours>=30){
                hours += 1;
            }
            smiString = shrString;

        }

        if (hours > 0) {
            ssdString = String.valueOf(hours) + "h";
            ssdString += smiString;
        } else {
            ssdString = smiString;
        }
        return ssdString;
    }

    /**
     * 把秒转化为时间字符串(分'秒")
     */
    public static String secondToStringUpMinute(long second) {
        long sd, mi;
        String ssdString;
        sd = second % 60;
        // Minutes are not folded into hours, so 3725 gives 62'05".
        mi = second / 60;
        if (sd < 10)
            ssdString = "0" + String.valueOf(sd);
        else
            ssdString = String.valueOf(sd);
        return String.valueOf(mi) + "'" + ssdString + "\"";
    }

    /**
     * 对double类型保留小数位
     *
     * @param val   操作数
     * @param power 精度，保留位数
     */
    public static double doubleRound(double val, int power) {
        // Scales by 10 to the power, rounds to a whole number with Math.round, where halves go up,
        // and scales back: 1.23456 with power 2 becomes round(123.456) = 123, then 1.23.
        double tmp = Math.pow(10, power);
        return (double) Math.round(val * tmp) / tmp;
    }

    /**
     * 将米转成公里的字符串
     *
     * @param carryUnit 是否携带单位
     */
    public static String getDistanceString(long meter, boolean carryUnit) {
        String unit = "";
        if (carryUnit) {
            unit = "km";
        }
        // The rounded double is appended as it is, so 1500 m gives 1.5km and 1000 m gives 1.0km,
        // without zero padding.
        return doubleRound((double) meter / 1000, 2) + unit;
    }


    /**
     * 判断服务是否开启
     */
    public static boolean isServiceRunning(Context mContext, String ServiceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Compares the component's full class name exactly, so ServiceName must be fully
            // qualified.
            if (serviceList.get(i).service.getClassName().equals(ServiceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * @param distance  距离，10米以内的不算方向
     * @param lat1      起点纬度
     * @param lng1      起点经度
     * @param lat2      终点纬度
     * @param lng2      终点经度
     * @return 方向（东、南、西北...）
     */
    public static String GetDirection(long distance, double lat1, double lng1,
                                      double lat2, double lng2) {

        double ang = 0.0;// 计算角度
        double nX = lat2 - lat1;
        double nY = lng2 - lng1;
        String result = "";
        // nX is the latitude change and nY the longitude change; a negative distance gives an
        // empty string, and the distance test runs before any angle is computed.
        if (distance < 0) {
            result = "";
        } else if (distance <= 10) {
            result = "Z"; // 距离不大于10米 认为是原地不动
        } else if (nY == 0) {
            if (nX > 0) {
                result = "N";
            } else {
                result = "S";
            }
        } else {
            // ang is the angle off the east-west axis, from 0 to 90 degrees; in each sign quadrant
            // 15 or less gives E or W, 75 or more gives N or S, and anything between gives the
            // diagonal. For example nX 1, nY 1 gives 45 and NE; nX -0.1, nY 1 gives about 5.7 and
            // E.
            ang = Math.toDegrees(Math.atan(Math.abs(nX / nY)));
            if (nX >= 0 && nY >= 0) {
                if (ang <= 15) {
                    result = "E";
                } else if (ang >= 75) {
                    result = "N";
                } else {
                    result = "NE";
                }
            } else if (nX >= 0 && nY < 0) {
                if (ang <= 15) {
                    result = "W";
                } else if (ang >= 75) {
                    result = "N";
                } else {
                    result = "NW";
                }
            } else if (nX < 0 && nY < 0) {
                if (ang <= 15) {
                    result = "W";
                } else if (ang >= 75) {
                    result = "S";
                } else {
                    result = "SW";
                }
            } else if (nX < 0 && nY >= 0) {
                if (ang <= 15) {
                    result = "E";
                } else if (ang >= 75) {
                    result = "S";
                } else {
                    result = "SE";
                }
            }
        }
        return result;
    }
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        // Identical points return 0 at once, since rounding can push the cosine sum just above 1,
        // where acos gives NaN.
        if (lat1 == lat2 && lon1 == lon2) {
            return 0;
        }

        double theta = lon1- lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Arc degrees times 60 give nautical miles and times 1.1515 statute miles, so after the
        // kilometre factor one degree of latitude is about 111.2 km.
        dist = dist * 60 * 1.1515;
        // 英里转公里
        dist = dist * 1.609344;
        return (dist);
    }

    /**
     * 数据反编码处理
     */
    public static double[] gcjToBd(double bd_lat, double bd_lon) {
        // Treats longitude as x and latitude as y, nudges that point's polar radius and angle by
        // small sine and cosine terms, then shifts by 0.0065 in longitude and 0.006 in latitude;
        // the array holds latitude then longitude.
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        double x = bd_lon;
        double y = bd_lat;

        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);

        double gg_lng = z * Math.cos(theta) + 0.0065;
        double gg_lat = z * Math.sin(theta) + 0.006;

        return new double[]{gg_lat, gg_lng};
    }

    public static double[] bdToGcj(double gg_lat, double gg_lon) {
        double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        // Reverses gcjToBd step by step, removing the shift before the nudges, which are evaluated
        // at the shifted point, so a round trip is only approximate.
        double x = gg_lon - 0.0065;
        double y = gg_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double bd_lng = z * Math.cos(theta);
        double bd_lat = z * Math.sin(theta);
        return new double[]{bd_lat, bd_lng};
    }

    //已知三角形三条边，求一个角的度数
    public static double getAngle(LatLng aPoint, LatLng bPoint, LatLng cPoint) {
        // a,b,c,A,B,C代表三边三角，依b,a,c的顺序则为选角的顶点
        double a = DistanceUtil.getDistance(cPoint, bPoint);
        // The angle is at aPoint, between sides b and c and opposite side a.
        double b = DistanceUtil.getDistance(cPoint, aPoint);
        double c = DistanceUtil.getDistance(aPoint, bPoint);
        LogUtil.i("PublicUtils","a的值="+a+"，b的值="+b+"，c的值="+c);
        //利用余弦定律，可以算出角A角B角C的余弦之值
        double cosA = (b * b + c * c - a * a) / (2 * b * c);
        //a的角度
        double ALength = Math.acos(cosA) * 180 / Math.PI;
        LogUtil.i("PublicUtils","cosA="+cosA+"，a的角度是="+ALength);

        // Result in degrees: equal sides give cosA 0.5 and 60; when a squared equals b squared
        // plus c squared, cosA is 0 and the angle is 90.
        return ALength;
    }

    public static double deg2rad(double deg) {
        return (deg / 180.0 * Math.PI);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}

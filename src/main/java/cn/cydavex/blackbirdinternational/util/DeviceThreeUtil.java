/*
 * Converts between FIT timestamps in seconds and 14-digit year-to-second strings with a fixed
 * eight-hour shift, reports the default time zone's whole-hour raw offset, and compares dotted
 * numeric version strings.
 */
package cn.cydavex.blackbirdinternational.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceThreeUtil {
    private static final SimpleDateFormat SIMPLEDATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public static String getConvertTime(long timestamp) {
        long timeStap = 631065600000L; // fit文件时间戳是从1989-12-31开始
        long mTimeLong = (timeStap + timestamp * 1000L)-1000*60*60*8;
        Date date = new Date(mTimeLong);
        synchronized (SIMPLEDATEFORMAT) {
            return SIMPLEDATEFORMAT.format(date);
        }
    }


    public static long getFitTime(String time) {
        try {
            return getFitTime(SIMPLEDATEFORMAT.parse(time).getTime());
        } catch (ParseException e) {
        }
        // Unparseable strings return 0.
        return 0;
    }

    public static long getFitTime(long timeMillis) {
        long timeStap = 631065600000L; // fit文件时间戳是从1989-12-31开始、毫秒为单位
        // Inverse of getConvertTime: adds eight hours, then subtracts the FIT epoch.
        return (timeMillis+1000*60*60*8- timeStap) / 1000L;
    }

    public static int getLocalTimeZone() {
        // Integer division drops partial hours: +5:30 gives 5.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    /**
     * Returns true when ver1 is at least ver2; missing parts count as 0, so 1.2 against 1.2.0 is
     * true. A non-numeric part throws NumberFormatException.
     */
    public static boolean compareVersion(String ver1, String ver2) {
        String[] ver1Array = ver1.split("\\.");
        String[] ver2Array = ver2.split("\\.");

        for (int i = 0; i < ver1Array.length || i < ver2Array.length; i++) {
            int ver1Int = i < ver1Array.length ? Integer.parseInt(ver1Array[i]) : 0;
            int ver2Int = i < ver2Array.length ? Integer.parseInt(ver2Array[i]) : 0;
            if (ver1Int > ver2Int) {
                return true;
            } else if (ver1Int < ver2Int) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Static helpers that convert between millisecond values, Date objects and formatted strings,
 * compute intervals in a chosen unit, read week and calendar fields, and build a chat-style time
 * label. Overloads without a format fall back to DEFAULT_SDF. Every string time input passes
 * through string2Milliseconds, so a parse failure reaches callers as -1 milliseconds. Calendar
 * fields come from Calendar.getInstance, which uses the default time zone and locale.
 */
package cn.cydavex.blackbirdinternational.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Description：时间的通用工具类
 */
public class DateUtils {

    /**
     * 时间单位枚举类
     */
    public enum TimeUnit {
        /**
         * Chooses the divisor in milliseconds2Unit; each constant pairs with the int constant of
         * the same name.
         */
        MSEC, SEC, MIN, HOUR, DAY
    }

    /**
     * Throws so that the class is used only through its static members.
     */
    private DateUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Unit sizes in milliseconds, used as divisors: 90000 ms is 1 MIN and 90 SEC.
     */
    public static final int MSEC = 1;
    public static final int SEC = 1000;
    public static final int MIN = 60000;
    public static final int HOUR = 3600000;
    public static final int DAY = 86400000;

    /**
     * Default pattern for every overload without a format argument, including the current-time
     * string from getCurTimeString().
     */
    public static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1 through Saturday as 7.
     */
    static String[] dayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 毫秒值转相应格式时间字符串
     *
     * @param milliseconds
     * @return
     */
    public static String milliseconds2String(final long milliseconds) {
        return milliseconds2String(milliseconds, DEFAULT_SDF);
    }

    /**
     * 毫秒值转相应格式时间字符串
     *
     * @param milliseconds
     * @param format
     * @return
     */
    public static String milliseconds2String(final long milliseconds, SimpleDateFormat format) {
        return format.format(new Date(milliseconds));
    }

    /**
     * 相应格式时间字符串转毫秒值
     *
     * @param timeString
     * @return
     */
    public static long string2Milliseconds(final String timeString) {
        return string2Milliseconds(timeString, DEFAULT_SDF);
    }

    /**
     * 相应格式时间字符串转毫秒值
     *
     * @param timeString
     * @param format
     * @return
     */
    public static long string2Milliseconds(final String timeString, SimpleDateFormat format) {
        // On a ParseException the trace is printed and -1 is returned, and callers pass that -1 on
        // unchanged.
        try {
            return format.parse(timeString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 相应格式时间字符串转Date
     *
     * @param timeString
     * @return
     */
    public static Date string2Date(final String timeString) {
        return string2Date(timeString, DEFAULT_SDF);
    }

    /**
     * 相应格式时间字符串转Date
     *
     * @param timeString
     * @param format
     * @return
     */
    public static Date string2Date(final String timeString, SimpleDateFormat format) {
        // An unparseable string yields a Date at -1 ms rather than null.
        return new Date(string2Milliseconds(timeString, format));
    }

    /**
     * Date转相应格式时间字符串
     *
     * @param date
     * @return
     */
    public static String date2String(final Date date) {
        return date2String(date, DEFAULT_SDF);
    }

    /**
     * Date转相应格式时间字符串
     *
     * @param date
     * @param format
     * @return
     */
    public static String date2String(final Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /**
     * Date转毫秒值
     *
     * @param date
     * @return
     */
    public static long date2Milliseconds(final Date date) {
        return date.getTime();
    }

    /**
     * 毫秒值转Date
     *
     * @param milliseconds
     * @return
     */
    public static Date milliseconds2Date(final long milliseconds) {
        return new Date(milliseconds);
    }

    /**
     * 毫秒值转时间单位
     *
     * @param milliseconds
     * @return
     */
    private static long milliseconds2Unit(final long milliseconds, final TimeUnit tu) {
        // Integer division truncates: 5999 ms is 5 in SEC and 0 in MIN. Every constant returns
        // inside the switch, so no constant reaches the trailing -1.
        switch (tu) {
            case MSEC:
                return milliseconds / MSEC;
            case SEC:
                return milliseconds / SEC;
            case MIN:
                return milliseconds / MIN;
            case HOUR:
                return milliseconds / HOUR;
            case DAY:
                return milliseconds / DAY;
        }
        return -1;
    }

    /**
     * 计算time1和time2的差值，并转为tu时间单位
     *
     * @param time1
     * @param time2
     * @param tu
     * @return
     */
    public static long getIntervalTime(final String time1, final String time2, final TimeUnit tu) {
        return getIntervalTime(time1, time2, tu, DEFAULT_SDF);
    }

    /**
     * 计算time1和time2的差值，并转为tu时间单位
     *
     * @param time1
     * @param time2
     * @param tu
     * @param format
     * @return
     */
    public static long getIntervalTime(final String time1, final String time2, final TimeUnit tu, final SimpleDateFormat format) {
        long milliseconds1 = string2Milliseconds(time1, format);
        long milliseconds2 = string2Milliseconds(time2, format);
        // The absolute difference makes argument order irrelevant; with DEFAULT_SDF both strings
        // have second precision, so a 90 s gap gives 1 in MIN.
        return milliseconds2Unit(Math.abs(milliseconds1 - milliseconds2), tu);
    }

    /**
     * 计算time1和time2的差值，并转为tu时间单位
     *
     * @param time1
     * @param time2
     * @param tu
     * @return
     */
    public static long getIntervalTime(final Date time1, final Date time2, TimeUnit tu) {
        // Works like the string overload but keeps millisecond precision, because no formatting
        // step is involved.
        return milliseconds2Unit(Math.abs(date2Milliseconds(time2) - date2Milliseconds(time1)), tu);
    }

    /**
     * 获取当前时间毫秒值
     *
     * @return
     */
    public static long getCurTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * 获得当前时间yyyy-MM-dd HH:mm:ss的字符串
     *
     * @return
     */
    public static String getCurTimeString() {
        // Formatted with DEFAULT_SDF, so milliseconds are dropped.
        return date2String(new Date());
    }

    /**
     * 获得当前时间指定格式的字符串
     *
     * @param format
     * @return
     */
    public static String getCurTimeString(SimpleDateFormat format) {
        return date2String(new Date(), format);
    }

    /**
     * 获取当前时间Date
     *
     * @return
     */
    public static Date getCurTimeDate() {
        return new Date();
    }

    /**
     * 获取与当前时间的差值(调用方法时的时间，制定格式yyyy-MM-dd HH:mm:ss)，并转为tu时间单位
     *
     * @param time
     * @param tu
     * @return
     */
    public static long getIntervalByNow(final String time, final TimeUnit tu) {
        return getIntervalByNow(time, tu, DEFAULT_SDF);
    }

    /**
     * 获取与当前时间的差值(调用方法时的时间，制定格式yyyy-MM-dd HH:mm:ss)，并转为tu时间单位
     *
     * @param time
     * @param tu
     * @param format
     * @return
     */
    public static long getIntervalByNow(final String time, final TimeUnit tu, final SimpleDateFormat format) {
        // The current time is formatted and parsed with the given format.
        return getIntervalTime(getCurTimeString(format), time, tu, format);
    }

    /**
     * 获取与当前时间的差值，并转为tu时间单位
     *
     * @param time
     * @param tu
     * @return
     */
    public static long getIntervalByNow(final Date time, TimeUnit tu) {
        // Uses the current instant directly, so unlike the string overload no precision is lost
        // before conversion.
        return getIntervalTime(getCurTimeDate(), time, tu);
    }

    /**
     * 判断是否是闰年()
     * year能被4整除 并且 不能被100整除
     * 能被400整除
     *
     * @param year 年
     * @return true: 闰年<br>false: 平年
     */
    public static boolean isLeapYear(int year) {
        // Divisible by 4 and not by 100, or divisible by 400: year 100 is not a leap year and year
        // 400 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public static String getWeek(String time) {
        // Returns the full weekday name in the default locale; the string is parsed with
        // DEFAULT_SDF, so a bad string gives the weekday of -1 ms.
        SimpleDateFormat format1 = new SimpleDateFormat("EEEE", Locale.getDefault());
        return format1.format(string2Date(time));
    }

    public static String getWeek(String time, SimpleDateFormat format) {
        SimpleDateFormat format1 = new SimpleDateFormat("EEEE", Locale.getDefault());
        return format1.format(string2Date(time, format));
    }

    public static String getWeek(Date date) {
        SimpleDateFormat format1 = new SimpleDateFormat("EEEE", Locale.getDefault());
        return format1.format(date);
    }

    public static int getWeekIndex(String time) {
        return getWeekIndex(string2Date(time));
    }

    public static int getWeekIndex(String time, SimpleDateFormat format) {
        return getWeekIndex(string2Date(time, format));
    }

    public static int getWeekIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the default time zone.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getWeekOfMonth(String time) {
        return getWeekOfMonth(string2Date(time));
    }

    public static int getWeekOfMonth(String time, SimpleDateFormat format) {
        return getWeekOfMonth(string2Date(time, format));
    }

    public static int getWeekOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // WEEK_OF_MONTH depends on the default locale's first day of week and minimal days in the
        // first week.
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    public static int getWeekOfYear(String time) {
        return getWeekOfYear(string2Date(time));
    }

    public static int getWeekOfYear(String time, SimpleDateFormat format) {
        return getWeekOfYear(string2Date(time, format));
    }

    public static int getWeekOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Follows the same locale rules as getWeekOfMonth for where a week starts and which week
        // counts as the first.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public static int getSysYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getSysMonth() {
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * 返回适合聊天所需的时间
     */
    public static String getNewChatTime(long timesamp) {
        String result = "";
        Calendar clCurrent = Calendar.getInstance();
        Calendar clOld = Calendar.getInstance();
        clOld.setTimeInMillis(timesamp);

        // The period word comes from the hour: 0–5, 6–11, exactly 12, 13–17 and 18–23 each get
        // their own word, so 12:59 still takes the hour-12 word.
        int temp = clOld.get(Calendar.HOUR_OF_DAY);
        String noon = "";
        if (temp >= 0 && temp < 6) {
            noon = "凌晨";
        } else if (temp >= 6 && temp < 12) {
            noon = "早上";
        } else if (temp == 12) {
            noon = "中午";
        } else if (temp > 12 && temp < 18) {
            noon = "下午";
        } else if (temp >= 18) {
            noon = "晚上";
        }

        // Chinese characters are not pattern letters, so SimpleDateFormat copies them and the
        // period word as literal text.
        String pattern = "M月d日 " + noon + "HH:mm";
        String patternYear = "yyyy年M月d日 " + noon + "HH:mm";

        // A different year uses patternYear, and the same year with a different month uses
        // pattern. Only the same month reaches the day-difference switch, so the day before the
        // 1st of a month shows as a month-day date.
        if (clCurrent.get(Calendar.YEAR) == clOld.get(Calendar.YEAR)) {
            if (clCurrent.get(Calendar.MONTH) == clOld.get(Calendar.MONTH)) {
                // A difference of 0 days gives HH:mm, 1 gives the yesterday prefix, and 2 to 6 may
                // give a weekday name; any other difference, including a negative one for a later
                // time, uses pattern.
                switch (clCurrent.get(Calendar.DATE) - clOld.get(Calendar.DATE)) {
                    case 0:
                        result = getHourAndMin(timesamp);
                        break;
                    case 1:
                        result = "昨天 " + getHourAndMin(timesamp);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // A weekday name is used only when both days share WEEK_OF_MONTH and the
                        // old day is not Sunday: if now is Thursday, a Tuesday two days back gives
                        // dayNames[2] followed directly by HH:mm.
                        if (clOld.get(Calendar.WEEK_OF_MONTH) == clCurrent.get(Calendar.WEEK_OF_MONTH)) {
                            if (clOld.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                result = dayNames[clOld.get(Calendar.DAY_OF_WEEK) - 1] + getHourAndMin(timesamp);
                            } else {
                                result = getTime(timesamp, pattern);
                            }

                        } else {
                            result = getTime(timesamp, pattern);
                        }
                        break;
                    default:
                        result = getTime(timesamp, pattern);
                        break;
                }
            } else {
                result = getTime(timesamp, pattern);
            }

        } else {
            result = getYearTime(timesamp, patternYear);
        }

        return result;
    }

    /**
     * 获取指定时间的HH:mm格式字符串
     *
     * @param time 毫秒值
     * @return String
     */
    public static String getHourAndMin(long time) {
        // Builds a new formatter on each call; HH gives 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * 获取指定时间的指定格式的字符串
     *
     * @param time   毫秒值
     * @param format 指定的格式
     * @return String
     */
    public static String getTime(long time, String format) {
        SimpleDateFormat format_ = new SimpleDateFormat(format, Locale.getDefault());
        return format_.format(new Date(time));
    }

    /**
     * 获取指定时间的指定格式的字符串
     *
     * @param time   毫秒值
     * @param format 指定的格式
     * @return String
     */
    public static String getYearTime(long time, String format) {
        // Formats exactly as getTime does; the year appears only if the given pattern contains it.
        SimpleDateFormat format_ = new SimpleDateFormat(format, Locale.getDefault());
        return format_.format(new Date(time));
    }
}

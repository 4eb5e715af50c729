/*
 * Turns times into display text: relative "minutes/hours ago" labels, short dates, hour-minute
 * durations and formatted date strings. The two string-based relative formatters parse with the
 * shared DATE_TIME_FORMAT, shift the result by (8 - local zone) hours using DeviceThreeUtil, and
 * then bucket the gap to now into minutes, hours or a date. The timestamp overload skips that
 * shift. The static formatter fields are shared by every caller, and parseTime mutates
 * MONTH_DAY_FORMAT. The other helpers build a new formatter on each call.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * The pattern uses hh, the 12-hour field, so 14:05 prints as 02时05分.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("hh时mm分");

    public static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 朋友圈专用时间 1.一小时内 显示几分钟前 2.一小时到一天显示几小时前 3.超过一天显示时间 如一月一日
     *
     * @param time yyyy-MM-dd HH:mm:ss 格式的时间
     * @return 显示用的时间文字，解析失败时为“1分钟前”
     */
    public static String parseTime(String time) {
        String t;
        long diff;

        try {
            // Used as an hour offset, so a device at UTC+0 moves the parsed time back by (8 - 0) =
            // 8 hours before the gap is measured.
            int localTimeZone = DeviceThreeUtil.getLocalTimeZone();

            Date now = new Date(System.currentTimeMillis());
            Date date = DATE_TIME_FORMAT.parse(time);
            // 按东八区与本地时区的时差修正后再计算间隔
            diff = now.getTime() - (date.getTime() - (8 - localTimeZone) * 3600000);
            // Integer division truncates, so a gap of 59 min 59 s is 59 minutes, and 150 minutes
            // gives hour = 2, which produces "2小时前".
            diff = diff / 1000 / 60; //分钟
            long hour = diff / 60;
            if (diff < 60) {
                t = diff + "分钟前";
            } else if (hour < 24) {
                t = hour + "小时前";
            } else {
                // This resets the time zone on the shared formatter before it formats the
                // uncorrected parsed date.
                MONTH_DAY_FORMAT.setTimeZone(TimeZone.getDefault());
                t = MONTH_DAY_FORMAT.format(date);
            }
        } catch (Exception e) {
            // Parse failures and other exceptions, including a null time, all fall back to the
            // one-minute label.
            t = "1分钟前";
        }
        return t;
    }

    /**
     * 朋友圈时间，国际化版本
     *
     * @param time    yyyy-MM-dd HH:mm:ss 格式的时间
     * @param context 用于读取字符串资源，为 null 时使用应用的 context
     * @return 最后显示时间，已经国际化
     */
    public static String parseTime2(String time, Context context) {
        String t;
        long diff;

        try {
            int localTimeZone = DeviceThreeUtil.getLocalTimeZone();

            Date now = new Date(System.currentTimeMillis());
            Date date = DATE_TIME_FORMAT.parse(time);
            // 按东八区与本地时区的时差修正后再计算间隔
            diff = now.getTime() - (date.getTime() - (8 - localTimeZone) * 3600000);
            diff = diff / 1000 / 60; //分钟
            long hour = diff / 60;
            if (diff < 60) {
                // A null context falls back to AppApplication's context, so either path reads the
                // same string resource.
                if (context != null) {
                    t = diff + " " + context.getResources().getString(R.string.moment_item_time_minutes);
                } else {
                    t = diff + " " + AppApplication.getContext().getResources().getString(R.string.moment_item_time_minutes);
                }
            } else if (hour < 24) {
                if (context != null) {
                    t = hour + " " + context.getResources().getString(R.string.moment_item_time_hours);
                } else {
                    t = hour + " " + AppApplication.getContext().getResources().getString(R.string.moment_item_time_hours);
                }
            } else {
                t = DATE_FORMAT.format(date);
                // The prefix is only stripped when the current year appears in the text. For
                // example, "2023-05-01" becomes "05-01" when the system year is 2023. Other years
                // keep the full date.
                if (t.contains(String.valueOf(DateUtils.getSysYear()))) {
                    t = t.substring("yyyy-".length());
                }
            }
        } catch (Exception e) {
            // On failure this shows one minute with the localized unit, and it also chooses the
            // context by null check.
            if (context != null) {
                t = "1 " + context.getResources().getString(R.string.moment_item_time_minutes);
            } else {
                t = "1 " + AppApplication.getContext().getResources().getString(R.string.moment_item_time_minutes);
            }

        }
        return t;
    }
    /**
     * 朋友圈专用时间 1.一小时内 显示几分钟前 2.一小时到一天显示几小时前 3.超过一天显示时间 如 01-01
     *
     * @param timestamp 毫秒时间戳
     * @return 显示用的时间文字
     */
    public static String parseTime(long timestamp) {
        String t;
        long diff;
        // Created on each call with the default locale and time zone, so it does not share state
        // with the static fields.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd");
        try {
            Long tim = System.currentTimeMillis();
            Date now = new Date(tim);
            Date date = new Date(timestamp);
            // The timestamp is taken as an absolute instant, so unlike the string overloads no
            // zone offset is applied here.
            diff = now.getTime() - date.getTime();
            diff = diff / 1000 / 60; //分钟
            long hour = diff / 60;
            if (diff < 60) {
                t = diff + "分钟前";
            } else if (hour < 24) {
                t = hour + "小时前";
            } else {
                t = simpleDateFormat2.format(date);
            }
        } catch (Exception e) {
            t = "1分钟前";
        }
        return t;
    }

    /**
     * @param sportTime 分钟数
     * @return 不足一小时如 8m，超过一小时如 2h3m
     */
    //精度只有分钟 如：“2h30m”
    public static String getFormatDate(int sportTime) {
        if (sportTime < 60) {
            return sportTime + "m";
        } else {
            // Example: 150 minutes gives h = 2 and m = 150 - 120 = 30, so the result is "2h30m".
            // Any value below 60, including negatives, takes the first branch.
            int h = sportTime / 60;
            int m = sportTime - h * 60;
            return h + "h" + m + "m";
        }
    }

    /**
     * 将字符串按指定格式转为日期，解析失败时返回当前时间
     *
     */
    public static Date stringToDate(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // If parsing throws ParseException, the current time set here is what gets returned.
        Date date = new Date();
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * 年月日 int 转成指定格式的日期字符串
     *
     * @param year  如：2016
     * @param month 从 0 开始，如：8（9月）
     * @param day   如：7（7号）
     * @return 格式化后的日期字符串
     */
    public static String ymdToString(int year, int month, int day, String format) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(format);
        // The calendar starts at the current instant, so the time of day comes from now. Calendar
        // is lenient by default, so day 32 rolls into the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return sdf1.format(calendar.getTime());
    }

    /**
     * 时分秒 int 转成指定格式的时间字符串
     *
     * @param hour
     * @param minutes
     * @param seconds
     * @return 格式化后的时间字符串
     */
    public static String hmsToString(int hour, int minutes, int seconds, String format) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(format);
        // Only hour, minute and second are set, so the date part and the milliseconds come from
        // the current moment.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        return sdf1.format(calendar.getTime());
    }

    /**
     * 将毫秒数转换成字符串类型的时间
     *
     * @param millis 毫秒数
     * @return 字符串类型的时间
     */
    public static String milliseconds2String(final long millis) {
        // This passes the shared DEFAULT_SDF, so the output follows the device's default time
        // zone.
        return milliseconds2String(millis, DEFAULT_SDF);
    }

    /**
     * 将毫秒数转换成字符串类型的时间
     *
     * @param millis 毫秒数
     * @return 字符串类型的时间
     */
    public static String milliseconds2String(final long millis, SimpleDateFormat sdf) {
        return sdf.format(new Date(millis));
    }
}

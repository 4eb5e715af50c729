/*
 * Thin wrappers over android.util.Log, one per level, each passing the message through
 * String.valueOf.
 */
package cn.cydavex.blackbirdinternational.util;

import android.util.Log;

/**
 * 日志工具：转发到 android.util.Log。只传一条消息时使用默认 TAG。
 */
public class LogUtil {

    private static final String TAG = "BlackBird";

    public static void v(String msg) {
        // String.valueOf turns a null message into "null", since Log rejects a null message.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Log.e appends the throwable's stack trace after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}

/*
 * Static helpers shared across the app: the application context and handler, version info from the
 * package manager, soft keyboard control, UI-thread dispatch, a blank-string check and the image
 * cache folder. runOnUIThread builds on isRunOnUIThread and the shared handler.
 */
package cn.cydavex.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.cydavex.sdk.app.BaseApplication;

import java.io.File;

/**
 * app相关信息
 */
public class AppUtil {

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static Handler getHandler() {
        return BaseApplication.getHandler();
    }


    /**
     * myTid returns the calling thread's id, so this matches the main thread only when called from
     * it.
     */
    public static int getMainThreadId() {
        return android.os.Process.myTid();
    }


    public static String getAppVersionName(Context context) {
        // Starts empty so a failed lookup also yields an empty string; the result is never null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        // Stays -1 when the package lookup throws.
        int version = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static void openSoftInput(EditText edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        }
    }

    public static void hideSoftInput(EditText edit) {
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is hidden by the edit's window token, so the edit has to be attached to
            // a window.
            imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isRunOnUIThread() {
        //如果当前线程的Looper是主线程(UI线程)的Looper，那么当前就是UI线程
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 运行在主线程
     *
     * @param task 任务
     */
    public static void runOnUIThread(Runnable task) {
        // On the UI thread the task finishes before this returns; from any other thread it is only
        // queued and runs later.
        if (isRunOnUIThread()) {
            // 已经是主线程, 直接运行
            task.run();
        } else {
            // 放到主线程队列
            getHandler().post(task);
        }
    }

    /**
     * 字符串判空
     *
     * @param str 字符串
     * @return 是否为空
     */
    public static boolean isEmpty(String str) {
        // Whitespace counts as empty: "  " gives true, " a " gives false.
        return str == null || str.trim().length() == 0;
    }


    /**
     * 获取公共默认cacheDir目录
     *
     * @return glide 默认文件地址
     */
    public static String getGlideDir() {
        File cacheDir = BaseApplication.getInstance().getExternalCacheDir();
        String path;
        // Falls back to the application's default path when there is no external cache dir or
        // external storage is not mounted.
        if (cacheDir == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = BaseApplication.getInstance().getBaseDefaultPath().getPath();
        } else {
            path = cacheDir.getPath();
        }
        // Gives for example <cacheDir>/image/ with a trailing slash, so callers can append file
        // names directly.
        path = path + "/image/";
        File file = new File(path);
        // 如果不存在，就创建该文件夹
        try {
            // A failed mkdirs is not reported and the path is returned either way, so the folder
            // may not exist.
            if (!file.exists() || !file.isDirectory()) {
                boolean ret = file.mkdirs();
                if (ret) {
                    Log.e("mkdirs", "ok");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


}

package cn.cydavex.sdk.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.cydavex.sdk.helper.MultiLanguageUtil;

import java.io.File;

/**
 * Base application of the sdk: keeps the process-wide instance and a main-thread handler, and
 * initialises the language helper that every activity applies in attachBaseContext.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so getInstance and getContext work from here on. Before
        // onCreate, getContext throws.
        instance = this;
        // Bound to the main looper, so posts run on the UI thread whatever thread posts them.
        handler = new Handler(Looper.getMainLooper());
        MultiLanguageUtil.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Handler on the main thread, used to post work to the UI thread.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * Default folder of the app when there is no external cache folder: its internal cache folder.
     */
    public File getBaseDefaultPath() {
        // Internal cache can be cleared by the system when storage is low.
        return getCacheDir();
    }
}

/*
 * Keeps the process-wide application instance and sets up shared libraries when the process
 * starts. onCreate stores the instance first, because the static helpers reach the Context through
 * it. It then starts the local database, the HTTP client (base URL, timeouts and retries), BLE,
 * location, key-value storage and the segment matching service, in that order. getSite and
 * getChannelCode read manifest meta-data and fall back to defaults. getPhoneImei chooses a device
 * identifier by API level and falls back to a UUID stored through ShareUtil.
 */
package cn.cydavex.blackbirdinternational.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.sdk.app.BaseApplication;

import com.clj.fastble.BleManager;
import com.tencent.mmkv.MMKV;
import com.zhouyou.http.EasyHttp;

import java.io.File;
import java.util.UUID;

import org.litepal.LitePal;

public class AppApplication extends BaseApplication {
    /**
     * Assigned in onCreate; getContext dereferences it, so getSite, getChannelCode and getMetaData
     * work only once onCreate has run.
     */
    protected static AppApplication mInstance;
    public static boolean isRideRunning = false;

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public static synchronized AppApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs once the base context is attached and before onCreate, so classes in secondary dex
        // files can be loaded by the initializers below.
        MultiDex.install(this);
    }
    /**
     * Held in memory only, so it starts at 0 again whenever the process restarts.
     */
    private long sportDuration = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initializer runs, so code reached from the calls below can use getContext
        // or getInstance.
        mInstance = this;
        Constants.setIsDebug(this);
        /**初始化 LitePal 数据库**/
        LitePal.initialize(this);

        EasyHttp.init(this);//默认初始化
        //可以全局统一设置属性
        EasyHttp.getInstance()
                .setBaseUrl("https://client.api-host.example/")//设置全局URL  基类
                .debug("EasyHttp", false)
                .setReadTimeOut(30 * 1000)
                .setWriteTimeOut(3 * 1000)
                .setConnectTimeout(3 * 1000)
                .setRetryCount(3)//默认网络不好自动重试3次
                .setRetryDelay(500)//每次延时500ms重试
                .setRetryIncreaseDelay(500)//每次延时叠加500ms

        ;

        //蓝牙适配
        BleManager.getInstance().init(this);
        //GooGle定位
        GoogleLocationService.init(this);

        MMKV.initialize(getFilesDir().getAbsolutePath() + "mmkv_1");
        //启动匹配服务
        SegmentMatchService.getInstance(this);
    }

    /**
     * Joins the site code and build fields with ", ", for example "BAMBOO, <product>, <model>,
     * <sdk>, <device>" when there is no SITE meta-data.
     */
    public String getSystemInfo() {
        return getSite() + ", " + Build.PRODUCT +
                ", " + Build.MODEL + ", " + Build.VERSION.SDK + ", " + Build.DEVICE;
    }

    public static String getSite() {
        // getMetaData returns null both for a missing key and for a failed lookup, and either case
        // gives "BAMBOO".
        String site = getMetaData("SITE");
        if (site != null) {
            return site;
        } else {
            return "BAMBOO";
        }
    }

    public String getPhoneImei() {
        try {
            String szImei;
            // From Android 10 the identifier is ANDROID_ID; older versions ask telephony, which
            // needs READ_PHONE_STATE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                szImei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);


            } else {
                TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission this path returns an empty string, not the stored
                    // UUID that the other fallbacks use.
                    return "";
                }
                if (TelephonyMgr.getDeviceId() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        szImei = TelephonyMgr.getImei();
                    } else {
                        szImei = TelephonyMgr.getDeviceId();
                    }
                } else {
                    szImei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                }

            }

            // Null, empty, "0" and the two listed digit strings are treated as unusable and
            // replaced by the stored per-install ID.
            if ((szImei == null || "".equals(szImei) || "0".equals(szImei) || "000000000000000".equals(szImei) || "004999010640000".equals(szImei))) {
                szImei = getUUID();
            }

            Log.e("AppApplication:", "szImei:" + szImei);
            return szImei;
        } catch (SecurityException e) {
            e.printStackTrace();
            return getUUID();
        }
    }

    /**
     * Returns the ID saved through ShareUtil, creating and saving a random UUID on the first call,
     * so later calls return the same value.
     */
    private String getUUID() {
        String userID = ShareUtil.getUserID(this);
        if (userID == null) {
            userID = UUID.randomUUID().toString();
            ShareUtil.saveUserID(this, userID);
        }
        return userID;
    }

    public static String getChannelCode() {
        String channel = getMetaData("CHANNEL");
        if (channel != null) {
            return channel;
        } else {
            // Default used when the CHANNEL meta-data is missing or cannot be read.
            return "000";
        }
    }

    /**
     * Any exception is logged and gives null, including a null metaData bundle when the manifest
     * has no meta-data; a non-string value becomes text through toString, so an integer 100
     * becomes "100".
     */
    private static String getMetaData(String key) {
        String site = null;
        try {
            Context context = AppApplication.getContext();
            ApplicationInfo appInfo =
                    context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(),
                                    PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get(key);
            if (object != null) {
                site = object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return site;
    }

    public long getSportDuration() {
        return sportDuration;
    }

    public void setSportDuration(long sportDuration) {
        this.sportDuration = sportDuration;
    }
    public File getDefaultPath() {
        return getFilesDir();
    }



}

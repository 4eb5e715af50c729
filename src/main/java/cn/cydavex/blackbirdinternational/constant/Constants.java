/*
 * Collects app-wide string and number constants and a few static helpers built on the running
 * application instance. getBlackBirdDir maps a directory kind to a path under the external files
 * or cache root and creates that directory. When storage is not mounted or either root is
 * unavailable, both roots fall back to the instance's default path. getBlackBirdInnerFileDir
 * strips those same roots back off a full path. IS_DEBUG is shared mutable state that stays false
 * until setIsDebug reads the debuggable flag, and getVersion reads the installed version name.
 */
package cn.cydavex.blackbirdinternational.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import java.io.File;

public class Constants {
    public static final String ANDROID = "android";
    public static final String IPHONE = "iphone";
    public static final String BB10 = "BB10";
    /**
     * 设置默认是否启动了开发者模式
     */
    public static boolean IS_DEBUG = false;

    /**
     * 返回码ret
     */

    public static final String HTTP_RET = "ret";
    public static final String HTTP_FUNC = "func";
    public static final String HTTP_MORE = "more";
    public static final String HTTP_STATUS = "status";

    public static final String ERROR = "error";
    public static final String OK = "ok";

    public static final String ZERO = "0";

    public static final String NULL = "null";
    public static final String YES = "yes";
    public static final String NO = "no";

    public static final String CHECK_VERSION = "bk_checkVersion";


    /**
     * Each value selects a directory in getBlackBirdDir; TEMP and WEBCACHE resolve to the same
     * path.
     */
    public enum BlackBirdDirType{
        RECORDS,
        CACHES,
        SHARE,
        BOOK,
        CRASH,
        TEMP,
        WEBCACHE,
        PHOTOPATH,
        DEBUG,
        GLIDE,
        RECORDS_DEVICE_FIT,
        DEVICE_UPDATE,
        DEVICE,
        RECORDS_DEVICE_XML,
        LUBAN,
        MEDALS;
    }

    public static final int SPORT_ID_BIKE = 1;

    public static final String Notification_Config = "notification_config";
    public static final String Notification_Private_Message_Pref = "private_message";
    public static final String Notification_Private_Message_Sound_Pref = "private_message_sound";
    public static final String Notification_Private_Message_Vibrate_Pref = "private_message_vibrate";

    public static final int MAX_SHOW_POINT_NUMBER = 2000;

    public static final String BIKE_SERVICE_WEB_SITE = "https://www.blackbirdsport.com/";
    public static final String BLACK_BIRD_INTERNATIONAL_SITE = "https://client.blackbirdsport.com/";
    public static final String AUTHORITY = "cn.cydavex.blackbirdinternational.provider";

    /**
     * Values rise with severity (low 1, middle 2, high 3), so levels compare numerically even
     * though they are declared out of order.
     */
    public static final int UPDATE_LEVEL_MIDDLE = 2;//中更新级别
    public static final int UPDATE_LEVEL_LOW = 1;//轻更新级别
    public static final int UPDATE_LEVEL_HIGH = 3;//强更新级别

    public static class DeviceType {
        public static final String ANDROID = "android";
        public static final String BB10 = "BB10";
        public static final String BB16 = "BB16";
        public static final String BB16_1 = "BB16_1";
        public static final String BB16_2 = "BB16_2";
        public static final String BB16_3 = "BB16_3";
        public static final String BB10S = "BB10S";
        public static final String BB16S = "BB16S";
        public static final String BB16S_1 = "BB16S_1";
        public static final String BB16S_3 = "BB16S_3";
        public static final String BB18 = "BB18";
        public static final String BB18_1 = "BB18_1";
        public static final String BB18_2 = "BB18_2";
        public static final String BB18_3 = "BB18_3";
        public static final String BB18S = "BB18S";
        public static final String BB18S_1 = "BB18S_1";
        public static final String BB18S_3 = "BB18S_3";
        public static final String BB20 = "BB20";
        public static final String BB570 = "BB570";
    }

    /**
     * Returns path relative to its storage root: with a files root of "/x/files", the path
     * "/x/files/records/a.fit" gives "/records/a.fit". replace removes every occurrence of the
     * root, not only the leading one. path must not be null.
     */
    public static String getBlackBirdInnerFileDir(String path){
        // Both roots are read before the mount check; if either is unavailable the default path
        // is used for both.
        File sdDir = AppApplication.getInstance().getExternalFilesDir(null);
        File cDir = AppApplication.getInstance().getExternalCacheDir();
        String sdPath = sdDir != null ? sdDir.getPath() : null;
        String cPath = cDir != null ? cDir.getPath() : null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (!sdCardExist || sdPath == null || cPath == null) {
            sdPath = AppApplication.getInstance().getDefaultPath().getPath();
            cPath = AppApplication.getInstance().getDefaultPath().getPath();
        }
        // The files root is tried before the cache root, and a path under neither gives "". After
        // the fallback both roots are the same default path, so only this first branch can match.
        if(path.contains(sdPath)){
            return path.replace(sdPath,"");
        }else if(path.contains(cPath)){
            return path.replace(cPath,"");
        }else{
            return "";
        }
    }

    /**
     * 获取各个文件路径
     */
    public static String getBlackBirdDir(BlackBirdDirType blackBirdDirType){
        // The root is resolved again on each call, so the result follows the current storage
        // state; a call made after storage is unmounted returns a path under the default root.
        File sdDir = AppApplication.getInstance().getExternalFilesDir(null);
        File cDir = AppApplication.getInstance().getExternalCacheDir();
        String sdPath = sdDir != null ? sdDir.getPath() : null;
        String cPath = cDir != null ? cDir.getPath() : null;

        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (!sdCardExist || sdPath == null || cPath == null) {
            sdPath = AppApplication.getInstance().getDefaultPath().getPath();
            cPath = AppApplication.getInstance().getDefaultPath().getPath();
        }
        String res = "";
        switch(blackBirdDirType){
            case RECORDS: //个人记录
                res = sdPath+"/records/";
                break;
            case CACHES: //个人缓存数据
                // CACHES is the bare cache root, and the two synced-record kinds below also lack a
                // trailing slash, so a file name appended to these needs a separator; most other
                // kinds end in "/".
                res = cPath;
                break;
            case SHARE://分享图片
                res = cPath+"/share/";
                break;
            case LUBAN://分享图片压缩
                res = cPath+"/share/luban/";
                break;
            case BOOK://路书目录
                res = sdPath+"/books/";
                break;
            case CRASH://错误日志
                res = sdPath+"/crashs/";
                break;
            // TEMP falls through to share the web cache directory.
            case TEMP:
            case WEBCACHE://离线在线缓存目录
                res = cPath+"/webcache/";
                break;
            case DEBUG://adb调试缓存日志
                res = sdPath+"/debug/";
                break;
            case GLIDE://glide图片缓存目录
                res = cPath+"/image/";
                break;
            case RECORDS_DEVICE_FIT://同步之后的记录目录
                res = sdPath+"/records/device/fit";
                break;
            case RECORDS_DEVICE_XML://同步之后的记录目录
                res = sdPath+"/records/device/xml";
                break;
            case DEVICE_UPDATE:
                res = sdPath+"/device/update/";
                break;
            case DEVICE:
                res = sdPath+"/device/";
                break;
            case MEDALS://用户的勋章
                res = sdPath+"/M/";
                break;
        }
        File file = new File(res);
        try {
            // mkdirs also creates any missing parent directories. If a regular file already sits
            // at this path, mkdirs fails. Either way the path string is returned, so the only sign
            // of success is the log line.
            if (!file.exists() || !file.isDirectory()) {
                if(file.mkdirs()){
                    LogUtil.e("mkdirs","ok");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sets IS_DEBUG from the debuggable flag in the given context's application info; any
     * exception while reading it leaves debug off.
     */
    public static void setIsDebug(Context context){
        try {
            IS_DEBUG = context.getApplicationInfo() != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }catch(Exception e){
            IS_DEBUG = false;
        }
    }

    /**
     * Returns the installed versionName, or null when the package manager cannot find this app's
     * own package.
     */
    public static String getVersion(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppApplication.getInstance().getPackageManager().
                    getPackageInfo(AppApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo !=null?packageInfo.versionName:null;

    }


}

/*
 * Stores JSON strings as one file per key in the medals directory. Save overwrites the file, get
 * reads it back or returns null, and clear removes it.
 */
package cn.cydavex.blackbirdinternational.util;

import cn.cydavex.blackbirdinternational.constant.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 勋章与等级接口返回 json 的本地缓存：每个 key 一个文件，放在勋章目录（Constants.BlackBirdDirType.MEDALS）下。
 * key 如 "allMedals"、"myMedals"、"level"、"levelHistory"。
 */
public class HttpCache {

    private static final String TAG = "HttpCache";

    private static File getCacheFile(String key) {
        // The key is used directly as the file name, so it must be a valid name with no path
        // separators.
        return new File(Constants.getBlackBirdDir(Constants.BlackBirdDirType.MEDALS), key);
    }

    /**
     * 覆盖写入 key 对应的缓存；写失败只记日志。
     */
    public static void saveMedalsUrlCache(String json, String key) {
        // A null json leaves any earlier cache in place.
        if (json == null) {
            return;
        }
        try {
            FileUtil.writeTextFile(getCacheFile(key), json);
        } catch (IOException e) {
            LogUtil.e(TAG, "save " + key + " error", e);
        }
    }

    /**
     * 返回 key 对应的缓存内容；没有缓存（或内容为空、读失败）时返回 null。
     */
    public static String getMedalsUrlCache(String key) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            String json = FileUtil.readTextFile(file);
            // An empty file counts as no cache, so callers only need to test for null.
            return StringUtil.isEmpty(json) ? null : json;
        } catch (IOException e) {
            LogUtil.e(TAG, "read " + key + " error", e);
            return null;
        }
    }

    /**
     * 删除 key 对应的缓存。之后不再有该缓存时返回 true（本来就没有也算），删除失败返回 false。
     */
    public static boolean clearMealsUrlCache(String key) {
        File file = getCacheFile(key);
        return !file.exists() || file.delete();
    }
}

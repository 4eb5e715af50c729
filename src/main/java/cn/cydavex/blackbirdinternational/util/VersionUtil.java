/*
 * Gives the app's version name by delegating to Constants.
 */
package cn.cydavex.blackbirdinternational.util;

import cn.cydavex.blackbirdinternational.constant.Constants;

/**
 * 版本信息
 */
public class VersionUtil {

    /**
     * 本应用的 versionName；取不到时为 null。
     */
    public static String getVersion() {
        return Constants.getVersion();
    }
}

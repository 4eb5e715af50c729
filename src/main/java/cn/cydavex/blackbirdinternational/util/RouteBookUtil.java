/*
 * Maps a name to an index letter: the upper-cased first pinyin character if it is A to Z,
 * otherwise "#", which is also returned for an empty name.
 */
package cn.cydavex.blackbirdinternational.util;

/**
 * 路书 业务辅助
 */

public class RouteBookUtil {

    //获取#A-Z之一
    public static String nameToLetter(String name) {
        String str = "#";
        if (!StringUtil.isEmpty(name)) {
            str = StringUtil.getPinYin(name)
                    .substring(0, 1)
                    .toUpperCase();
            if (str.matches("[A-Z]")) {
                str = str.toUpperCase();
            } else {
                str = "#";
            }
        }
        return str;

    }
}

/*
 * Integer codes for the app's language choices. They are stored as the saved language index and
 * mapped to locales by MultiLanguageUtil, with 0 meaning follow the system.
 */
package cn.cydavex.sdk.helper;

public class LanguageType {

    //跟随系统
    public static final int LANGUAGE_FOLLOW_SYSTEM = 0;
    //英语
    public static final int LANGUAGE_EN = 1;
    //中文简体
    public static final int LANGUAGE_CHINESE_SIMPLIFIED = 2;
    //中文繁体
    public static final int LANGUAGE_CHINESE_TRADITIONAL = 3;
    //越南语
    public static final int LANGUAGE_VIETNAMESE = 4;
    //法语
    public static final int LANGUAGE_FRENCH = 5;
    //西班牙语
    public static final int LANGUAGE_SPANISH = 6;
    //葡萄牙语
    public static final int LANGUAGE_PORTUGUESE = 7;
    //泰语
    public static final int LANGUAGE_THAI = 8;
    //韩语
    public static final int LANGUAGE_KOREAN = 9;
    //日语
    public static final int LANGUAGE_JAPANESE = 10;
    //意大利语
    public static final int LANGUAGE_ITALIAN = 11;
    //德语
    public static final int LANGUAGE_GERMAN = 12;


    /**
     * Language-code prefixes that MultiLanguageUtil matches by substring against the system
     * locale. The order does not follow the constants, and "zh" serves both Chinese variants.
     */
    public static final String[] APP_LANGUAGES = {"zh", "en", "vi", "fr", "es", "pt", "th", "ko", "ja", "it", "de"};
}

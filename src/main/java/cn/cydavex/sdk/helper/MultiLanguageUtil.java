/*
 * Keeps the app's chosen display language and applies it to Android resources. A singleton created
 * once by init reads the saved language index through ShareUtil and maps it to a Locale, following
 * the system locale when the index is 0. It then writes that locale into a resource Configuration.
 * attachBaseContext picks the route by API level: from Android N it returns a new configuration
 * context, while earlier versions update the stored context's resources in place. init must run
 * before getInstance, updateLanguage or attachBaseContext, or getInstance throws.
 */
package cn.cydavex.sdk.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import cn.cydavex.sdk.R;
import cn.cydavex.sdk.util.ShareUtil;

import java.util.Locale;

public class MultiLanguageUtil {

    private static final String TAG = "MultiLanguageUtil";
    /**
     * Context from the first init call; every later lookup and resource update goes through it.
     */
    private Context mContext;

    private static MultiLanguageUtil instance;

    /**
     * 在 application 初始化该工具类
     *
     * @param context
     */
    public static void init(Context context) {
        // Double-checked lock: only the first call creates the instance, and later calls with
        // another context are ignored.
        if (instance == null) {
            synchronized (MultiLanguageUtil.class) {
                if (instance == null) {
                    instance = new MultiLanguageUtil(context);
                }
            }
        }
    }

    public static MultiLanguageUtil getInstance() {
        if (instance == null) {
            throw (new IllegalStateException("You must be init MultiLanguageUtil first"));
        }

        return instance;
    }

    private MultiLanguageUtil(Context context) {
        this.mContext = context;
    }

    public void setConfiguration() {
        // Writes the locale for the saved index into the stored context's Resources configuration,
        // so later lookups through those resources use it.
        Locale targetLocale = getLanguageLocale();
        Log.e(TAG, "LOCALE:" + targetLocale.getLanguage());
        Configuration configuration = mContext.getResources().getConfiguration();

        configuration.setLocale(targetLocale);
        Resources resources = mContext.getResources();

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 获取语言包
     */
    public Locale getLanguageLocale() {
        // The index is the one saved by updateLanguage. A value outside 0 to 12 lands in the
        // default branch and gives English.
        int type = ShareUtil.getCurrentLanguageIndex(mContext);
        Locale language = null;

        switch (type) {
            case LanguageType.LANGUAGE_FOLLOW_SYSTEM:
                //跟随系统
                language = getSysLocale();
                break;
            case LanguageType.LANGUAGE_EN:
                //英语
                language = Locale.ENGLISH;
                break;
            case LanguageType.LANGUAGE_CHINESE_SIMPLIFIED:
                //简体中文
                language = Locale.SIMPLIFIED_CHINESE;
                break;
            case LanguageType.LANGUAGE_CHINESE_TRADITIONAL:
                //繁体中文
                language = Locale.TRADITIONAL_CHINESE;
                break;
            case LanguageType.LANGUAGE_VIETNAMESE:
                //越南语
                language = new Locale("vi", "VN");
                break;
            case LanguageType.LANGUAGE_FRENCH:
                //法语
                language = Locale.FRENCH;
                break;
            case LanguageType.LANGUAGE_SPANISH:
                //西班牙语
                language = new Locale("es", "");
                break;
            case LanguageType.LANGUAGE_PORTUGUESE:
                //葡萄牙语
                language = new Locale("pt", "");
                break;
            case LanguageType.LANGUAGE_THAI:
                //泰语
                language = new Locale("th", "");
                break;
            case LanguageType.LANGUAGE_KOREAN:
                //韩语
                language = Locale.KOREAN;
                break;
            case LanguageType.LANGUAGE_JAPANESE:
                //日语
                language = Locale.JAPANESE;
                break;
            case LanguageType.LANGUAGE_ITALIAN:
                //意大利语
                language = Locale.ITALIAN;
                break;
            case LanguageType.LANGUAGE_GERMAN:
                //德语
                language = Locale.GERMAN;
                break;
            default:
                //默认英语
                language = Locale.ENGLISH;
                break;
        }
        Log.e(TAG, "local:" + language.getLanguage() + ",country:" + language.getCountry() + ",TAG:" + language.toLanguageTag());
        return language;
    }

    private boolean isLanguageSupported(Locale locale) {
        boolean isSupport = false;
        for (int i = 0; i < LanguageType.APP_LANGUAGES.length; i++) {
            // Substring test on the language code: "zh" and "en" pass, while "ru" matches no entry
            // and counts as unsupported.
            if (locale.getLanguage().contains(LanguageType.APP_LANGUAGES[i])) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * 拼接语言与国家代码
     *
     * @param locale
     */
    private String getSystemLanguage(Locale locale) {
        String language = locale.getLanguage() + "_" + locale.getCountry();
        return language;
    }

    public Locale getSysLocale() {
        Locale locale;
        // From N the first entry of the user's ordered locale list is used; before N only the
        // single default locale is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        // Unsupported system languages fall back to English; for example, a Russian system locale
        // yields Locale.ENGLISH.
        if (!isLanguageSupported(locale)) {
            locale = Locale.ENGLISH;
        }
        // Script tags split Chinese: "zh-Hans-CN" maps to SIMPLIFIED_CHINESE and "zh-Hant-TW" to
        // TRADITIONAL_CHINESE. A tag without a script, such as "zh-TW", is kept as it is.
        if (locale.toLanguageTag().contains("Hans")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (locale.toLanguageTag().contains("Hant")) {
            locale = Locale.TRADITIONAL_CHINESE;
        }
        return locale;
    }


    /**
     * 更新应用语言
     *
     * @param languageType 语言类型，参考 LanguageType
     */
    public void updateLanguage(int languageType) {
        // The index must be saved first, because setConfiguration reads it back through
        // getLanguageLocale.
        ShareUtil.saveLanguagePageIndex(mContext, languageType);
        MultiLanguageUtil.getInstance().setConfiguration();
    }

    /**
     * 获取当前语言名
     *
     * @return 当前语言名
     */
    public String getLanguageName(Context context) {
        // Only indices 1 to 3 get their own name. Index 0 and every other index, including
        // languages 4 to 12, show the auto-language string.
        int languageType = ShareUtil.getCurrentLanguageIndex(mContext);
        if (languageType == 1) {
            return mContext.getString(R.string.setting_language_english);
        } else if (languageType == 2) {
            return mContext.getString(R.string.setting_simplified_chinese);
        } else if (languageType == 3) {
            return mContext.getString(R.string.setting_traditional_chinese);
        } else {
            return mContext.getString(R.string.setting_language_auto);
        }
    }


    /**
     * 获取当前语言类型
     *
     * @return 当前语言类型
     */
    public int getLanguageType() {
        return ShareUtil.getCurrentLanguageIndex(mContext);
    }

    /**
     * 将当前语言设置应用到 context
     *
     * @param context
     */
    public static Context attachBaseContext(Context context) {
        // From N the caller must use the returned context. Before N the singleton's stored context
        // is updated and the given context is returned unchanged. Either way, getInstance throws
        // if init has not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context);
        } else {
            MultiLanguageUtil.getInstance().setConfiguration();
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The locale comes from the saved index through the singleton. createConfigurationContext
        // then yields a context whose resources use that locale.
        Locale locale = getInstance().getLanguageLocale();
        Log.e(TAG, "getLanguageType" + locale.getLanguage());
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }
}

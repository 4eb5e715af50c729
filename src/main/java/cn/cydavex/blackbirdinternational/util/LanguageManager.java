/*
 * Builds a fixed list of twelve Language beans once and shares it through a lazily created
 * instance. Each bean holds a display name read from string resources, a numeric type, a language
 * code and a region tag that is empty except for the two Chinese entries. The names are read with
 * the context passed on the first call, at construction time.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.user.bean.Language;

import java.util.ArrayList;
import java.util.List;

public class LanguageManager {

    /**
     * Only the first context passed to getInstance is kept; contexts passed on later calls are
     * ignored.
     */
    private static LanguageManager mInstance = null;
    private Context           context;
    private List<Language>    supportedLanguages = new ArrayList<>();


    public static synchronized LanguageManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LanguageManager.class) {
                if (mInstance == null) {
                    mInstance = new LanguageManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The constructor is public, so a separate instance with its own list can also be built
     * outside getInstance.
     */
    public LanguageManager(Context context) {
        this.context = context;
        initializeLanguages();
    }

    /**
     * List order and languageType differ: Simplified Chinese comes first with type 2, and English,
     * type 1, comes third.
     */
    private void initializeLanguages() {
        supportedLanguages.add(createLanguage(R.string.more_language_chinese, 2, "zh", "CN"));//中文
        supportedLanguages.add(createLanguage(R.string.more_language_traditional_chinese, 3, "zh", "TW"));//繁体中文
        supportedLanguages.add(createLanguage(R.string.more_language_english, 1, "en", ""));//英文
        supportedLanguages.add(createLanguage(R.string.more_language_vi, 4, "vi", ""));//越南文
        supportedLanguages.add(createLanguage(R.string.more_language_fr, 5, "fr", ""));//法文
        supportedLanguages.add(createLanguage(R.string.more_language_es, 6, "es", ""));//西班牙文
        supportedLanguages.add(createLanguage(R.string.more_language_pt, 7, "pt", ""));//葡萄牙文
        supportedLanguages.add(createLanguage(R.string.more_language_th, 8, "th", ""));//泰文
        supportedLanguages.add(createLanguage(R.string.more_language_ko, 9, "ko", ""));//韩文
        supportedLanguages.add(createLanguage(R.string.more_language_ja, 10, "ja", ""));//日文
        supportedLanguages.add(createLanguage(R.string.more_language_it, 11, "it", ""));//意大利文
        supportedLanguages.add(createLanguage(R.string.more_language_de, 12, "de", ""));//德文
    }


    /**
     * The first argument is a string resource id, resolved at once to the display name, so names
     * do not change if the locale changes later.
     */
    private Language createLanguage(int language, int languageType, String languageName, String languageTag) {
        Language bean = new Language();
        bean.setLanguage(getResString(language));
        bean.setLanguageType(languageType);
        bean.setLanguageName(languageName);
        bean.setLanguageTag(languageTag);
        return bean;
    }

    private String getResString(int id) {
        return context.getString(id);
    }


    /**
     * Returns the internal list itself, so any change a caller makes is seen by every user of this
     * instance.
     */
    public List<Language> getSupportedLanguages() {
        return supportedLanguages;
    }


}

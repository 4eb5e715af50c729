package cn.cydavex.blackbirdinternational.module.user.bean;

/**
 * One language the app can be switched to.
 */
public class Language {

    /**
     * Display name shown in the list.
     */
    private String language;
    /**
     * Type handed to MultiLanguageUtil.updateLanguage.
     */
    private int languageType;
    /**
     * ISO language code compared with the current locale, e.g. "zh".
     */
    private String languageName;
    /**
     * Region part told apart inside one language code, e.g. "CN" or "TW"; empty if none.
     */
    private String languageTag;
    /**
     * Plain list state set by the caller; nothing here keeps only one entry selected.
     */
    private boolean selected;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

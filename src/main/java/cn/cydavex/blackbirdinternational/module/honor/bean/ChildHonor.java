/*
 * Holds one difficulty tier of a medal. It is built from a JSON object by jsonToBean or filled
 * through its setters. Honor.jsonToHonor calls jsonToBean once for each element of its "extDiffi"
 * array and keeps the results in order as its child list. Every field that jsonToBean reads gets a
 * value even when its key is absent: text fields come out as empty strings and numbers as zero,
 * never null.
 */
package cn.cydavex.blackbirdinternational.module.honor.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 勋章子称号
 * <p>
 */

public class ChildHonor {

    /**
     * 徽章id
     */
    private long medalId;
    /**
     * 勋章难度级别id
     */
    private int medalDiffiId;
    /**
     * 图标地址
     */
    private String icon;
    /**
     * 深色图标地址
     */
    private String iconDark;
    /**
     * 难度级别
     */
    private int diffi;
    /**
     * ruleRef <br>规则地址
     */
    private String ruleRef;

    /**
     * 描述
     */
    private String mem;

    /**
     * iconEn <br> 英文图标
     */
    private String iconEn;
    /**
     * iconDarkEn <br> 英文深色图标
     */
    private String iconDarkEn;

    public long getMedalId() {
        return medalId;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public int getMedalDiffiId() {
        return medalDiffiId;
    }

    public void setMedalDiffiId(int medalDiffiId) {
        this.medalDiffiId = medalDiffiId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDiffi() {
        return diffi;
    }

    public void setDiffi(int diffi) {
        this.diffi = diffi;
    }

    public String getRuleRef() {
        return ruleRef;
    }

    public void setRuleRef(String ruleRef) {
        this.ruleRef = ruleRef;
    }

    public String getMem() {
        return mem;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }

    public String getIconDark() {
        return iconDark;
    }

    public void setIconDark(String iconDark) {
        this.iconDark = iconDark;
    }

    public String getIconEn() {
        return iconEn;
    }

    public void setIconEn(String iconEn) {
        this.iconEn = iconEn;
    }

    public String getIconDarkEn() {
        return iconDarkEn;
    }

    public void setIconDarkEn(String iconDarkEn) {
        this.iconDarkEn = iconDarkEn;
    }

    /**
     * Copies nine keys one at a time. A present key is read with the typed getter, so a value that
     * cannot be read as that type makes the getter throw JSONException and the whole parse fails;
     * there is no fallback to the default. Example: {"medalId":7,"icon":"a.png"} gives medalId 7
     * and icon "a.png", medalDiffiId and diffi 0, and the other five strings "".
     */
    public static ChildHonor jsonToBean(JSONObject j) throws JSONException {
        ChildHonor bean = new ChildHonor();

        // Each absent key falls back to 0 or "", so callers can use these getters without null
        // checks once the bean comes from this method.
        if (j.has("medalDiffiId")) {
            bean.setMedalDiffiId(j.getInt("medalDiffiId"));
        } else {
            bean.setMedalDiffiId(0);
        }

        if (j.has("icon")) {
            bean.setIcon(j.getString("icon"));
        } else {
            bean.setIcon("");
        }

        if (j.has("medalId")) {
            bean.setMedalId(j.getLong("medalId"));
        } else {
            // The cast only widens the int literal, so a missing "medalId" is stored as 0L.
            bean.setMedalId((long) 0);
        }

        if (j.has("diffi")) {
            bean.setDiffi(j.getInt("diffi"));
        } else {
            bean.setDiffi(0);
        }

        if (j.has("ruleRef")) {
            bean.setRuleRef(j.getString("ruleRef"));
        } else {
            bean.setRuleRef("");
        }

        if (j.has("mem")) {
            bean.setMem(j.getString("mem"));
        } else {
            bean.setMem("");
        }

        if (j.has("iconDark")) {
            bean.setIconDark(j.getString("iconDark"));
        } else {
            bean.setIconDark("");
        }

        if (j.has("iconEn")) {
            bean.setIconEn(j.getString("iconEn"));
        } else {
            bean.setIconEn("");
        }

        if (j.has("iconDarkEn")) {
            bean.setIconDarkEn(j.getString("iconDarkEn"));
        } else {
            bean.setIconDarkEn("");
        }

        return bean;
    }

    @Override
    public String toString() {
        return "ChildHonor{" +
                "medalId=" + medalId +
                ", medalDiffiId=" + medalDiffiId +
                ", icon='" + icon + '\'' +
                ", diffi=" + diffi +
                ", ruleRef='" + ruleRef + '\'' +
                ", mem='" + mem + '\'' +
                ", iconDark='" + iconDark + '\'' +
                '}';
    }
}

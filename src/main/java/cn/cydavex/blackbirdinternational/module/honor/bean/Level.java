/*
 * Describes one user level: its number, name, description, icon, image and rule address, built
 * from a JSON object by jsonToBean. As in the other parsers of this package, each absent key falls
 * back to 0 or "". After parsing, every getter returns a non-null value, while a key present with
 * the wrong type throws JSONException.
 */
package cn.cydavex.blackbirdinternational.module.honor.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 等级 实体类
 * <p>
 */

public class Level {
    /**
     * 等级标识
     */
    private int level;
    /**
     * 规则地址
     */
    private String ruleRef;
    /**
     * 等级说明
     */
    private String levelDesc;
    /**
     * 等级图标
     */
    private String levelIcon;
    /**
     * 等级名称
     */
    private String levelName;
    /**
     * 等级图片
     */
    private String levelImage;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getRuleRef() {
        return ruleRef;
    }

    public void setRuleRef(String ruleRef) {
        this.ruleRef = ruleRef;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelImage() {
        return levelImage;
    }

    public void setLevelImage(String levelImage) {
        this.levelImage = levelImage;
    }

    @Override
    public String toString() {
        return "Level{" +
                "level=" + level +
                ", ruleRef='" + ruleRef + '\'' +
                ", levelDesc='" + levelDesc + '\'' +
                ", levelIcon='" + levelIcon + '\'' +
                ", levelName='" + levelName + '\'' +
                ", levelImage='" + levelImage + '\'' +
                '}';
    }

    /**
     * Example: {"level":2,"levelName":"Silver"} gives level 2 and levelName "Silver", with
     * ruleRef, levelDesc, levelIcon and levelImage all "". An object with none of the six keys
     * gives level 0 and five empty strings.
     */
    public static Level jsonToBean(JSONObject j) throws JSONException {
        Level bean = new Level();

        if (j.has("level")) {
            bean.setLevel(j.getInt("level"));
        } else {
            bean.setLevel(0);
        }

        if (j.has("ruleRef")) {
            bean.setRuleRef(j.getString("ruleRef"));
        } else {
            bean.setRuleRef("");
        }

        if (j.has("levelDesc")) {
            bean.setLevelDesc(j.getString("levelDesc"));
        } else {
            bean.setLevelDesc("");
        }

        if (j.has("levelIcon")) {
            bean.setLevelIcon(j.getString("levelIcon"));
        } else {
            bean.setLevelIcon("");
        }

        if (j.has("levelName")) {
            bean.setLevelName(j.getString("levelName"));
        } else {
            bean.setLevelName("");
        }

        if (j.has("levelImage")) {
            bean.setLevelImage(j.getString("levelImage"));
        } else {
            bean.setLevelImage("");
        }

        return bean;
    }
}

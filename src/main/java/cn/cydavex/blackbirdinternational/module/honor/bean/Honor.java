/*
 * Describes one medal. jsonToHonor parses it from a JSON object and hands each tier to
 * ChildHonor.jsonToBean. A whole list can also go to a JSON string and back through Gson. The two
 * paths use different key sets: jsonToHonor reads keys such as "extDiffi", while Gson writes and
 * reads Java field names such as "childHonorList" and "isHasGet". A string from toJSONString
 * therefore belongs with fromJSONString, not with jsonToHonor. jsonToHonor never sets isHasGet,
 * flag, iconNeedShowUrl or requirement, so they keep their Java defaults until a setter is called.
 */
package cn.cydavex.blackbirdinternational.module.honor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 勋章 实体类
 * <p>
 */

public class Honor {
    private long medalId;//徽章id
    private long recordId;//徽章得主记录Id
    private String medalIcon;//图标地址
    private int diffi;//难度级别
    private String ruleRef;//规则地址
    private String medalName;//名称
    private String medalIconDark;//灰图标
    private String medalDesc;//描述
    private int medalType;//勋章类型
    /**
     * Gson uses this field name as the JSON key, so renaming it changes the key that toJSONString
     * writes and fromJSONString expects.
     */
    private boolean isHasGet;//是否已经获取
    private String releaseDesc;//颁发描述
    private String requirement;

    private String flag;//外部界面获取勋章状态
    private String iconNeedShowUrl;//动态显示的图标
    /**
     * Null after jsonToHonor when the input has no "extDiffi" key. Otherwise it is a new list,
     * possibly empty, with one tier per array element in array order. Callers must null-check it
     * before iterating.
     */
    private List<ChildHonor> childHonorList;
    /**
     * Kept as the raw string from "releaseTime" with no date parsing; it is "" when the key is
     * absent.
     */
    private String releaseTime;//最近一次获取时间

    /**
     * 有效期限制时间(days)
     */
    private int routeLimitMaxDays;

    /**
     * 勋章类别
     */
    private int medalCategory;

    /**
     * 英文图标
     */
    private String medalIconEn;
    /**
     * 英文深色图标
     */
    private String medalIconDarkEn;
    /**
     * 英文描述
     */
    private String medalDescEn;
    /**
     * 英文颁发描述
     */
    private String releaseDescEn;

    public int getMedalCategory() {
        return medalCategory;
    }

    public void setMedalCategory(int medalCategory) {
        this.medalCategory = medalCategory;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public long getMedalId() {
        return medalId;
    }

    public void setMedalId(long medalId) {
        this.medalId = medalId;
    }

    public String getMedalIcon() {
        return medalIcon;
    }

    public void setMedalIcon(String medalIcon) {
        this.medalIcon = medalIcon;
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

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getMedalIconDark() {
        return medalIconDark;
    }

    public void setMedalIconDark(String medalIconDark) {
        this.medalIconDark = medalIconDark;
    }

    public String getMedalDesc() {
        return medalDesc;
    }

    public void setMedalDesc(String medalDesc) {
        this.medalDesc = medalDesc;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public boolean isHasGet() {
        return isHasGet;
    }

    public void setHasGet(boolean hasGet) {
        isHasGet = hasGet;
    }

    public String getReleaseDesc() {
        return releaseDesc;
    }

    public void setReleaseDesc(String releaseDesc) {
        this.releaseDesc = releaseDesc;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    /**
     * Returns the stored list itself, so changes made through it change this Honor. It can be
     * null, as noted on the field.
     */
    public List<ChildHonor> getChildHonorList() {
        return childHonorList;
    }

    public String getIconNeedShowUrl() {
        return iconNeedShowUrl;
    }

    public void setIconNeedShowUrl(String iconNeedShowUrl) {
        this.iconNeedShowUrl = iconNeedShowUrl;
    }

    public void setChildHonorList(List<ChildHonor> childHonorList) {
        this.childHonorList = childHonorList;
    }

    public int getRouteLimitMaxDays() {
        return routeLimitMaxDays;
    }

    public void setRouteLimitMaxDays(int routeLimitMaxDays) {
        this.routeLimitMaxDays = routeLimitMaxDays;
    }

    public String getMedalIconEn() {
        return medalIconEn;
    }

    public void setMedalIconEn(String medalIconEn) {
        this.medalIconEn = medalIconEn;
    }

    public String getMedalIconDarkEn() {
        return medalIconDarkEn;
    }

    public void setMedalIconDarkEn(String medalIconDarkEn) {
        this.medalIconDarkEn = medalIconDarkEn;
    }

    public String getMedalDescEn() {
        return medalDescEn;
    }

    public void setMedalDescEn(String medalDescEn) {
        this.medalDescEn = medalDescEn;
    }

    public String getReleaseDescEn() {
        return releaseDescEn;
    }

    public void setReleaseDescEn(String releaseDescEn) {
        this.releaseDescEn = releaseDescEn;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    @Override
    public String toString() {
        return "Honor{" +
                "medalId=" + medalId +
                ", medalIcon='" + medalIcon + '\'' +
                ", diffi=" + diffi +
                ", ruleRef='" + ruleRef + '\'' +
                ", medalName='" + medalName + '\'' +
                ", medalIconDark='" + medalIconDark + '\'' +
                ", medalDesc='" + medalDesc + '\'' +
                ", medalType=" + medalType +
                ", medalCategory=" + medalCategory +
                ", releaseTime='" + releaseTime + '\'' +
                ", releaseDesc='" + releaseDesc + '\'' +
                ", medalIconEn='" + medalIconEn + '\'' +
                ", medalIconDarkEn='" + medalIconDarkEn + '\'' +
                ", medalDescEn='" + medalDescEn + '\'' +
                ", releaseDescEn='" + releaseDescEn + '\'' +
                ", childHonorList=" + childHonorList +
                ", isHasGet=" + isHasGet +
                ", flag='" + flag + '\'' +
                ", requirement='" + requirement + '\'' +
                ", iconNeedShowUrl='" + iconNeedShowUrl + '\'' +
                ", routeLimitMaxDays=" + routeLimitMaxDays +
                '}';
    }

    /**
     * Reads each known key if present and otherwise stores 0 or "", the same pattern as
     * ChildHonor.jsonToBean. A present key of the wrong type throws JSONException and aborts the
     * parse. Example: {"medalId":3,"medalName":"Run","extDiffi":[{"diffi":1},{"diffi":2}]} gives
     * medalId 3 and medalName "Run". recordId, diffi and the other numbers are 0, the other
     * strings are "", and the child list has two tiers with diffi 1 and 2.
     */
    public static Honor jsonToHonor(JSONObject j) throws JSONException {
        Honor bean = new Honor();
        if (j.has("medalId")) {
            bean.setMedalId(j.getLong("medalId"));
        } else {
            bean.setMedalId((long) 0);
        }

        if (j.has("recordId")) {
            bean.setRecordId(j.getLong("recordId"));
        } else {
            bean.setRecordId((long) 0);
        }

        if (j.has("medalIcon")) {
            bean.setMedalIcon(j.getString("medalIcon"));
        } else {
            bean.setMedalIcon("");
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

        if (j.has("medalName")) {
            bean.setMedalName(j.getString("medalName"));
        } else {
            bean.setMedalName("");
        }

        if (j.has("medalIconDark")) {
            bean.setMedalIconDark(j.getString("medalIconDark"));
        } else {
            bean.setMedalIconDark("");
        }

        if (j.has("releaseTime")) {
            bean.setReleaseTime(j.getString("releaseTime"));
        } else {
            bean.setReleaseTime("");
        }

        if (j.has("medalDesc")) {
            bean.setMedalDesc(j.getString("medalDesc"));
        } else {
            bean.setMedalDesc("");
        }

        if (j.has("medalCategory")) {
            bean.setMedalCategory(j.getInt("medalCategory"));
        } else {
            bean.setMedalCategory(0);
        }


        if (j.has("medalType")) {
            bean.setMedalType(j.getInt("medalType"));
        } else {
            bean.setMedalType(0);
        }

        if (j.has("releaseDesc")) {
            bean.setReleaseDesc(j.getString("releaseDesc"));
        } else {
            bean.setReleaseDesc("");
        }

        // Unlike the other keys this has no else branch. A missing "extDiffi" leaves
        // childHonorList null, while an empty array gives an empty list. If the key holds anything
        // other than an array, getJSONArray throws.
        if (j.has("extDiffi")) {
            JSONArray childrens = j.getJSONArray("extDiffi");
            List<ChildHonor> lis = new ArrayList<>();
            ChildHonor bean2;
            // Each element must be a JSON object, because getJSONObject throws otherwise. One bad
            // element therefore fails the whole medal, not just that tier.
            for (int i = 0; i < childrens.length(); i++) {
                bean2 = ChildHonor.jsonToBean(childrens.getJSONObject(i));
                lis.add(bean2);
            }
            bean.setChildHonorList(lis);
        }

        if (j.has("routeLimitMaxDays")) {
            bean.setRouteLimitMaxDays(j.getInt("routeLimitMaxDays"));
        } else {
            bean.setRouteLimitMaxDays(0);
        }

        if (j.has("medalIconEn")) {
            bean.setMedalIconEn(j.getString("medalIconEn"));
        } else {
            bean.setMedalIconEn("");
        }

        if (j.has("medalIconDarkEn")) {
            bean.setMedalIconDarkEn(j.getString("medalIconDarkEn"));
        } else {
            bean.setMedalIconDarkEn("");
        }

        if (j.has("medalDescEn")) {
            bean.setMedalDescEn(j.getString("medalDescEn"));
        } else {
            bean.setMedalDescEn("");
        }

        if (j.has("releaseDescEn")) {
            bean.setReleaseDescEn(j.getString("releaseDescEn"));
        } else {
            bean.setReleaseDescEn("");
        }

        return bean;
    }

    /**
     * Serializes with a default Gson. It writes every non-transient field under its Java name,
     * including the nested ChildHonor objects. With these default settings, fields whose value is
     * null are left out of the output.
     */
    public static String toJSONString(List<Honor> hos) {
        Gson gson = new Gson();
        return gson.toJson(hos);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type that erasure would otherwise
     * drop, so Gson builds Honor objects rather than generic maps. A null input returns null, and
     * malformed JSON makes Gson throw JsonSyntaxException. Fields absent from the string keep
     * their Java defaults: null, 0 or false.
     */
    public static List<Honor> fromJSONString(String JSONData) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Honor>>() {
        }.getType();
        return gson.fromJson(JSONData, listType);
    }

}

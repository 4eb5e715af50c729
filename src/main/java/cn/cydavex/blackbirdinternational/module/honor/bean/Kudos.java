/*
 * Holds one user entry in a kudos list: profile data, a city object and activity statistics, all
 * filled from JSON by parseFramJSON. Missing profile text becomes "", a missing level becomes 0,
 * missing statistics become the string "0" and a missing status becomes "1". After parsing, only
 * topCity can still be null. Implementing Serializable lets instances pass through Java
 * serialization, and the fixed serialVersionUID keeps the stream format stable while the fields
 * stay compatible.
 */
package cn.cydavex.blackbirdinternational.module.honor.bean;

import cn.cydavex.blackbirdinternational.module.user.bean.TopCity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @describe: 点赞 实体类
 * <p>
 */

public class Kudos implements Serializable {

    /**
     * Changing this value makes previously serialized Kudos objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1013777020874182291L;
    private String accountId;      // 账号Id
    private String nickname;       // 用户昵称
    private String portrait;       // 用户头像
    private String gender;         // 用户性别
    private String age;            // 用户年龄
    private int level;             // 用户等级
    private String tags;           // 用户称号
    /**
     * Stays null when the JSON has no "city" key. It is the only field parseFramJSON can leave
     * unset.
     */
    private TopCity topCity;       // 地区对象
    /**
     * score, distance, duration and avgSpeed are kept as text exactly as received, so any
     * arithmetic must parse them first. Their parse default is the string "0", not "".
     */
    private String score;          // 分数
    private String distance;       // 距离
    private String duration;       // 时长
    private String avgSpeed;       // 平均速度
    private String status;         // 结果状态

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public TopCity getTopCity() {
        return topCity;
    }

    public void setTopCity(TopCity topCity) {
        this.topCity = topCity;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Declared to throw Exception rather than JSONException, so callers must catch the broader
     * type. A present key of the wrong type still fails the whole parse. Example:
     * {"accountId":"a1","level":5} gives accountId "a1" and level 5, score, distance, duration and
     * avgSpeed "0", status "1", the other profile strings "", and topCity null.
     */
    public static Kudos parseFramJSON(JSONObject j) throws Exception {
        Kudos bean = new Kudos();
        if (j.has("accountId")) {
            bean.setAccountId(j.getString("accountId"));
        } else {
            bean.setAccountId("");
        }
        if (j.has("nickname")) {
            bean.setNickname(j.getString("nickname"));
        } else {
            bean.setNickname("");
        }
        if (j.has("portrait")) {
            bean.setPortrait(j.getString("portrait"));
        } else {
            bean.setPortrait("");
        }
        if (j.has("gender")) {
            bean.setGender(j.getString("gender"));
        } else {
            bean.setGender("");
        }
        if (j.has("age")) {
            bean.setAge(j.getString("age"));
        } else {
            bean.setAge("");
        }
        if (j.has("level")) {
            bean.setLevel(j.getInt("level"));
        } else {
            bean.setLevel(0);
        }
        if (j.has("tags")) {
            bean.setTags(j.getString("tags"));
        } else {
            bean.setTags("");
        }
        // No else branch here: without a "city" key topCity stays null. When the key is present,
        // the nested object is handed whole to TopCity.init, and any failure there ends this parse
        // as well.
        if (j.has("city")) {
            JSONObject city = j.getJSONObject("city");
            if (city != null) {
                bean.setTopCity(TopCity.init(city));
            }
        }
        if (j.has("score")) {
            bean.setScore(j.getString("score"));
        } else {
            bean.setScore("0");
        }
        if (j.has("distance")) {
            bean.setDistance(j.getString("distance"));
        } else {
            bean.setDistance("0");
        }
        if (j.has("duration")) {
            bean.setDuration(j.getString("duration"));
        } else {
            bean.setDuration("0");
        }
        if (j.has("avgSpeed")) {
            bean.setAvgSpeed(j.getString("avgSpeed"));
        } else {
            bean.setAvgSpeed("0");
        }
        if (j.has("status")) {
            bean.setStatus(j.getString("status"));
        } else {
            // The default "1" differs from the "0" used for the statistics above, so an absent
            // status reads as "1" and not as zero.
            bean.setStatus("1");
        }

        return bean;
    }

    @Override
    public String toString() {
        return "Kudos{" +
                "accountId='" + accountId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", portrait='" + portrait + '\'' +
                ", gender='" + gender + '\'' +
                ", age='" + age + '\'' +
                ", level=" + level +
                ", tags='" + tags + '\'' +
                ", topCity=" + topCity +
                ", score='" + score + '\'' +
                ", distance='" + distance + '\'' +
                ", duration='" + duration + '\'' +
                ", avgSpeed='" + avgSpeed + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

}

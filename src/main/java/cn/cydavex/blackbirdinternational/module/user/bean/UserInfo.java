/*
 * Holds one account from a user search response: parseJSON copies each key that is present into a
 * fresh instance, and the getters only read the fields back. A field whose key is absent keeps its
 * Java default, null for the strings and 0 for the numbers, so callers cannot tell a missing age
 * or score from a real 0.
 */
package cn.cydavex.blackbirdinternational.module.user.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One account of the user search result, with its ride totals.
 */
public class UserInfo {

    private long accountId;
    private String nickname;
    private String portrait;
    private String gender;
    private int age;
    private int level;
    private String cityName;
    private int score;
    /**
     * Total distance in metres.
     */
    private long distance;
    /**
     * Average speed in metres per hour.
     */
    private long avgSpeed;

    /**
     * Keys that are absent leave the field at its default; the city name comes from the nested
     * "city" object.
     */
    public static UserInfo parseJSON(JSONObject json) throws JSONException {
        UserInfo info = new UserInfo();
        if (json.has("accountId")) {
            // has only checks that the key exists, so a present value that cannot be read as a
            // number, such as JSON null, makes getLong throw and the whole parse fails instead of
            // skipping the field.
            info.accountId = json.getLong("accountId");
        }
        if (json.has("nickname")) {
            info.nickname = json.getString("nickname");
        }
        if (json.has("portrait")) {
            info.portrait = json.getString("portrait");
        }
        if (json.has("gender")) {
            info.gender = json.getString("gender");
        }
        if (json.has("age")) {
            info.age = json.getInt("age");
        }
        if (json.has("level")) {
            info.level = json.getInt("level");
        }
        if (json.has("city")) {
            // A "city" key whose value is not an object makes getJSONObject throw JSONException.
            JSONObject city = json.getJSONObject("city");
            // A city object without "cityName" leaves cityName null, the same as having no city at
            // all.
            if (city.has("cityName")) {
                info.cityName = city.getString("cityName");
            }
        }
        if (json.has("score")) {
            info.score = json.getInt("score");
        }
        if (json.has("distance")) {
            info.distance = json.getLong("distance");
        }
        if (json.has("avgSpeed")) {
            info.avgSpeed = json.getLong("avgSpeed");
        }
        return info;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getLevel() {
        return level;
    }

    public String getCityName() {
        return cityName;
    }

    public int getScore() {
        return score;
    }

    public long getDistance() {
        return distance;
    }

    public long getAvgSpeed() {
        return avgSpeed;
    }
}

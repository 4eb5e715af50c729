/*
 * Holds one yearly or monthly sport summary, adding year, month, maxScore and the adapter item
 * type to the fields inherited from SportInfo. parseFromJSON builds one from a JSON object and
 * copies only the keys that are present, so any absent key leaves its field at the constructed
 * value. The item type is never read from JSON, so callers must set it for the adapter to pick the
 * year or month layout.
 */
package cn.cydavex.blackbirdinternational.module.more.bean;

import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONObject;

/**
 * 用户统计
 */
public class UserSportStat extends SportInfo implements MultiItemEntity {

    private int year;

    private int month;

    /**
     * Returned through MultiItemEntity to choose the row layout; 0 and 1 are the only types the
     * stat adapter registers.
     */
    private int itemType;

    /**
     * Denominator of the monthly row's progress bar; a value of 0 shows no progress.
     */
    private int maxScore;

    public UserSportStat() {
        super(1);
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * 从JSONObject 转成UserSportStat 对象
     */
    public static UserSportStat parseFromJSON(JSONObject jsonObject) throws Exception {
        // Throws JSONException when a key is present but its value cannot be read as the requested
        // number.
        UserSportStat userStatSport = new UserSportStat();
        if (jsonObject.has("year"))
            userStatSport.setYear(jsonObject.getInt("year"));
        if (jsonObject.has("month")) {
            String month = jsonObject.getString("month");
            // A six-character month keeps only its last two characters, so "123412" becomes 12,
            // while any other length is parsed whole, so "7" gives 7. Non-numeric text throws
            // NumberFormatException.
            userStatSport.setMonth(Integer.parseInt(month.length() == 6 ? month.substring(4) : month));
        }
        if (jsonObject.has("maxScore"))
            userStatSport.setMaxScore(jsonObject.getInt("maxScore"));
        if (jsonObject.has("rank"))
            userStatSport.setRank(jsonObject.getInt("rank"));
        if (jsonObject.has("score"))
            userStatSport.setScore(jsonObject.getInt("score"));
        if (jsonObject.has("historyScore"))
            userStatSport.setHistoryScore(jsonObject.getInt("historyScore"));
        if (jsonObject.has("sportTimes"))
            userStatSport.setSportTimes(jsonObject.getInt("sportTimes"));
        if (jsonObject.has("maxSpeed"))
            userStatSport.setMaxSpeed(jsonObject.getInt("maxSpeed"));
        if (jsonObject.has("distance"))
            userStatSport.setDistance(jsonObject.getInt("distance"));
        if (jsonObject.has("duration"))
            userStatSport.setDuration(jsonObject.getLong("duration"));
        if (jsonObject.has("heightDistance"))
            userStatSport.setHeightDistance(jsonObject.getLong("heightDistance"));
        if (jsonObject.has("calories"))
            userStatSport.setCalories(jsonObject.getInt("calories"));

        return userStatSport;
    }

}

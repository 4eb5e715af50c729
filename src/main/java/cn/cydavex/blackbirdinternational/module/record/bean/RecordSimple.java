/*
 * Summary of one exercise record, filled either through the setters or by parseFramJSON, which
 * copies each known key of a JSON object into the matching field and builds the nested user from
 * the "account" object. The numeric fields are primitive ints, so any key absent from the JSON
 * leaves 0. recordId is a boxed Long, so it stays null when absent. The class is Serializable, so
 * an instance can be passed or stored as a whole.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

import cn.cydavex.blackbirdinternational.module.user.bean.User;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @brief 运动记录简要信息
 */
public class RecordSimple implements Serializable {
    /**
     * Fixed serial version, so previously serialized instances still deserialize after compatible
     * field changes; changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = 5831408516878491611L;

    /**
     * 运动ID
     */
    private Long recordId;

    /**
     * 用户
     */
    private User user;

    /**
     * 距离（单位：米）
     */
    private int distance;

    /**
     * 运动时长(单位：秒)
     */
    private int duration;

    /**
     * 运动得分
     */
    private int score;

    /**
     * 平均速度
     */
    private int avgSpeed;

    /**
     * 线路排名
     */
    private int routeRank;

    /**
     * 最大速度
     */
    private int maxSpeed;

    /**
     * 累计爬高
     */
    private int sumHeight;

    /**
     * 累计爬高距离
     */
    private int sumHeightDistance;

    /**
     * 卡路里
     */
    private int calories;

    /**
     * Null when the record came from JSON without a "recordId" key, so callers unboxing it into a
     * long must check first.
     */
    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getRouteRank() {
        return routeRank;
    }

    public void setRouteRank(int routeRank) {
        this.routeRank = routeRank;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getSumHeight() {
        return sumHeight;
    }

    public void setSumHeight(int sumHeight) {
        this.sumHeight = sumHeight;
    }

    public int getSumHeightDistance() {
        return sumHeightDistance;
    }

    public void setSumHeightDistance(int sumHeightDistance) {
        this.sumHeightDistance = sumHeightDistance;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        // Embeds user.toString(), or the text null when no account was parsed.
        return "RecordSimple{" +
                "recordId=" + recordId +
                ", user=" + user +
                ", distance=" + distance +
                ", duration=" + duration +
                ", score=" + score +
                ", avgSpeed=" + avgSpeed +
                ", routeRank=" + routeRank +
                ", maxSpeed=" + maxSpeed +
                ", sumHeight=" + sumHeight +
                ", sumHeightDistance=" + sumHeightDistance +
                ", calories=" + calories +
                '}';
    }

    /**
     * @brief 从JSON对象解析出数据
     * @param object (in)JSON对象
     * @return 解析出的对象
     * @throws Exception
     */
    public static RecordSimple parseFramJSON( final JSONObject object ) throws Exception {
        // Starting from defaults means each missing key simply leaves its field at 0 or null
        // instead of failing.
        RecordSimple record = new RecordSimple();

        // has() only tests whether the key is present. A key present with a JSON null or a
        // non-numeric value makes getLong/getInt throw JSONException, which aborts the whole parse
        // through the throws clause rather than skipping the field.
        if( object.has( "recordId" ) ) {
            record.setRecordId( object.getLong( "recordId" ) );
        }
        if( object.has( "distance" ) ) {
            // getInt coerces numeric text, so "1200" and 1200 both give 1200, and a fractional
            // value such as 3.7 is cut to 3.
            record.setDistance( object.getInt( "distance" ) );
        }
        if( object.has( "duration" ) ) {
            record.setDuration( object.getInt( "duration" ) );
        }
        if( object.has( "score" ) ) {
            record.setScore( object.getInt( "score" ) );
        }
        if( object.has( "avgSpeed" ) ) {
            record.setAvgSpeed( object.getInt( "avgSpeed" ) );
        }
        if( object.has( "routeRank" ) ) {
            record.setRouteRank( object.getInt( "routeRank" ) );
        }
        if( object.has( "maxSpeed" ) ) {
            record.setMaxSpeed( object.getInt( "maxSpeed" ) );
        }
        if( object.has( "sumHeight" ) ) {
            record.setSumHeight( object.getInt( "sumHeight" ) );
        }
        if( object.has( "sumHeightDistance" ) ) {
            record.setSumHeightDistance( object.getInt( "sumHeightDistance" ) );
        }
        if( object.has( "calories" ) ) {
            record.setCalories( object.getInt( "calories" ) );
        }
        // The user arrives under the key "account", not "user". Its value must be a JSON object or
        // getJSONObject throws, and the User constructor does the rest of the parsing.
        if( object.has( "account" ) ) {
            JSONObject userObject = object.getJSONObject( "account" );
            record.setUser( new User( userObject ) );
        }

        return record;
    }

}

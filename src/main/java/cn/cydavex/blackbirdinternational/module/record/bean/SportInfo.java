/*
 * Totals for one sport type: rank, scores, count, top speed, distance, duration, calories and
 * climb. The class extends LitePalSupport, so instances can be saved and queried through the
 * LitePal ORM as table rows. The constructor fixes the sport id and zeroes every total, while
 * setting rank to -1, the marker for data not yet fetched from the server. parseFromJSON starts
 * from such an instance and overwrites only the keys present in the JSON, so absent keys keep 0 or
 * -1.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

/**
 * @brief 运动信息，如总里程、运动时长、燃烧热量
 */
public class SportInfo extends LitePalSupport {

    /**
     * 运动类型ID
     */
    private int sportId;

    /**
     * 在用户所有记录中的排序。 -1表示数据未从后台获取
     */
    private int rank;

    /**
     * 总分数
     */
    private int score;

    /**
     * 总历史分数
     */
    private int historyScore;

    /**
     * 运动次数
     */
    private int sportTimes;

    /**
     * 最大速度（km/h）
     */
    private int maxSpeed;

    /**
     * 总里程（单位：米）
     */
    private long distance;

    /**
     * 运动时长(单位：秒)
     */
    private long duration;

    /**
     * 卡路里
     */
    private long calories;

    /**
     * 累计爬高
     */
    private long sumHeight;

    /**
     * 累计爬高距离
     */
    private long heightDistance;

    /**
     * @brief 按运动类型ID构造，其余数据为初始值
     */
    public SportInfo( int sportId ) {
        // rank starts at -1, not 0, so a caller can tell totals never loaded from the server apart
        // from a real rank; every other total starts at 0.
        this.sportId = sportId;
        rank = -1;
        score = 0;
        historyScore = 0;
        sportTimes = 0;
        maxSpeed = 0;
        distance = 0;
        duration = 0;
        calories = 0;
        sumHeight = 0;
        heightDistance = 0;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getHistoryScore() {
        return historyScore;
    }

    public void setHistoryScore(int historyScore) {
        this.historyScore = historyScore;
    }

    public int getSportTimes() {
        return sportTimes;
    }

    public void setSportTimes(int sportTimes) {
        this.sportTimes = sportTimes;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCalories() {
        return calories;
    }

    public void setCalories(long calories) {
        this.calories = calories;
    }

    public long getSumHeight() {
        return sumHeight;
    }

    public void setSumHeight(long sumHeight) {
        this.sumHeight = sumHeight;
    }

    public long getHeightDistance() {
        return heightDistance;
    }

    public void setHeightDistance(long heightDistance) {
        this.heightDistance = heightDistance;
    }

    @Override
    public String toString() {
        return "SportInfo{" +
                "sportId=" + sportId +
                ", rank=" + rank +
                ", score=" + score +
                ", historyScore=" + historyScore +
                ", sportTimes=" + sportTimes +
                ", maxSpeed=" + maxSpeed +
                ", distance=" + distance +
                ", duration=" + duration +
                ", calories=" + calories +
                ", sumHeight=" + sumHeight +
                ", heightDistance=" + heightDistance +
                '}';
    }

    /**
     * @brief 从JSON对象解析出数据
     * @param object (in)JSON对象
     * @return 解析出的对象
     * @throws Exception
     */
    public static SportInfo parseFromJSON(final JSONObject object) throws Exception {
        // The parsed object always has sport id 1 because the JSON is not read for it; a caller
        // handling another sport type must call setSportId afterwards.
        SportInfo sportInfo = new SportInfo( 1 );
        // If the reply has no rank key, rank keeps -1 even though other totals were filled.
        if( object.has( "rank" ) ) {
            sportInfo.setRank( object.getInt( "rank" ) );
        }
        if( object.has( "score" ) ) {
            sportInfo.setScore( object.getInt( "score" ) );
        }
        if( object.has( "historyScore" ) ) {
            // historyScore is fetched as text and parsed with Integer.parseInt, so text like "350"
            // gives 350. Text that is not a plain integer, such as "350.0" or an empty string,
            // throws NumberFormatException out of this method.
            sportInfo.setHistoryScore( Integer.parseInt( object.getString( "historyScore" ) ) );
        }
        if( object.has( "sportTimes" ) ) {
            sportInfo.setSportTimes( object.getInt( "sportTimes" ) );
        }
        if( object.has( "maxSpeed" ) ) {
            sportInfo.setMaxSpeed( object.getInt( "maxSpeed" ) );
        }
        // distance and calories are read with getInt and widened into their long fields, while
        // duration, sumHeight and heightDistance are read with getLong.
        if( object.has( "distance" ) ) {
            sportInfo.setDistance( object.getInt( "distance" ) );
        }
        if( object.has( "duration" ) ) {
            sportInfo.setDuration( object.getLong( "duration" ) );
        }
        if( object.has( "sumHeight" ) ) {
            sportInfo.setSumHeight( object.getLong( "sumHeight" ) );
        }
        if( object.has( "heightDistance" ) ) {
            sportInfo.setHeightDistance( object.getLong( "heightDistance" ) );
        }
        if( object.has( "calories" ) ) {
            sportInfo.setCalories( object.getInt( "calories" ) );
        }
        return sportInfo;
    }
}

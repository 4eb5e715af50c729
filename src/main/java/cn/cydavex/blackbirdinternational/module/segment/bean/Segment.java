/*
 * Carries one segment's details between list adapters and Android components as a Parcelable bean
 * holding identity, route-book reference, distance and climb figures, ranking, scope and social
 * counters. writeToParcel and the Parcel constructor are a matched pair that must name the same
 * fields in the same order and types. Eighteen fields travel, so scope, host, routebookUpdateTime,
 * subed, subCount, commentCount, track, createTime and codingType come back as their defaults
 * after a parcel round trip. getItemType lets a multi-type list adapter pick a layout per item,
 * and SegmentMatch copies track, codingType and scope from here to build its geohash set.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Segment implements Parcelable, MultiItemEntity {

    /**
     * Known values for the scope field: 10 classic, -1 invalid, 0 private, 1 public. setScope
     * accepts any int without checking it against this set, and a new Segment starts with scope 0.
     */
    public static int SegmentScopeClassic = 10;
    public static int SegmentScopeInvalid = -1;
    public static int SegmentScopePrivate = 0;
    public static int SegmentScopePublic = 1;

    private long segmentId;         // 片段ID
    private long rank;              // 排名
    private long duration;          // 用时
    private String topDate;             // 达成日期
    private int segmentDiffi;    // 难度
    private String segmentName;     // 片段名称
    private String segmentDesc;     // 片段描述
    private long cityId;            // 城市ID
    private long segmentDistance;   // 片段距离
    private long routeId;           // 路书ID（内部）
    private long segmentSumHeight;  // 片段累计爬升
    private long segmentAvgDegree;  // 片段平均坡度
    private String segmentStyle;    // 片段风格
    private long refRouteBookId;    // 路书ID
    private String routeBookMap;    // 片段地图
    private String routeBookName;

    //公私域,private 为私域,public 为公域
    private int scope;
    private User host;
    private long routebookUpdateTime;
    /**
     * Kept as text rather than a boolean; isSubed treats only the exact string "Y" as true.
     */
    private String subed;
    private int subCount = 0;
    private int commentCount = 0;
    /**
     * Encoded track string whose format depends on codingType; SegmentMatch passes both to
     * SegmentMatchService to derive geohash cells.
     */
    private String track;
    private long createTime;

    private int itemType;       // 显示类型
    private String cityName;    // 城市名称

    private String codingType;  // 轨迹编码类型

    public Segment() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel stores no
     * field names; adding or moving one read without the matching write shifts every later value
     * onto the wrong field.
     */
    protected Segment(Parcel in) {
        segmentId = in.readLong();
        rank = in.readLong();
        duration = in.readLong();
        topDate = in.readString();
        segmentDiffi = in.readInt();
        segmentName = in.readString();
        segmentDesc = in.readString();
        cityId = in.readLong();
        segmentDistance = in.readLong();
        routeId = in.readLong();
        segmentSumHeight = in.readLong();
        segmentAvgDegree = in.readLong();
        segmentStyle = in.readString();
        refRouteBookId = in.readLong();
        routeBookMap = in.readString();
        routeBookName = in.readString();
        itemType = in.readInt();
        cityName = in.readString();
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTopDate() {
        return topDate;
    }

    public void setTopDate(String topDate) {
        this.topDate = topDate;
    }

    public int getSegmentDiffi() {
        return segmentDiffi;
    }

    public void setSegmentDiffi(int segmentDiffi) {
        this.segmentDiffi = segmentDiffi;
    }

    /**
     * Maps the numeric difficulty to a short label. Both 0 and 1 give "U", and the number then
     * runs backwards as difficulty rises: 2 gives "3", 3 gives "2" and 4 gives "1". A value of 5
     * gives "HC", and any other value, including a negative one, gives an empty string. A Segment
     * with segmentDiffi 3 therefore displays "2".
     */
    public String getSegmentDiffDisplay() {
        switch (this.segmentDiffi) {
            case 0:
            case 1:
                return "U";
            case 2:
                return "3";
            case 3:
                return "2";
            case 4:
                return "1";
            case 5:
                return "HC";
            default:
                return "";
        }
    }

    /**
     * Builds the id string from refRouteBookId, not segmentId, by string concatenation;
     * refRouteBookId 1024 yields "1024", and an unset field yields "0" rather than null or an
     * empty string.
     */
    public String getSegmentUuid() {
        return refRouteBookId + "";
    }

    public long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public String getSegmentDesc() {
        return segmentDesc;
    }

    public void setSegmentDesc(String segmentDesc) {
        this.segmentDesc = segmentDesc;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public long getSegmentDistance() {
        return segmentDistance;
    }

    public void setSegmentDistance(long segmentDistance) {
        this.segmentDistance = segmentDistance;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public long getSegmentSumHeight() {
        return segmentSumHeight;
    }

    public void setSegmentSumHeight(long segmentSumHeight) {
        this.segmentSumHeight = segmentSumHeight;
    }

    public long getSegmentAvgDegree() {
        return segmentAvgDegree;
    }

    public void setSegmentAvgDegree(long segmentAvgDegree) {
        this.segmentAvgDegree = segmentAvgDegree;
    }

    public String getSegmentStyle() {
        return segmentStyle;
    }

    public void setSegmentStyle(String segmentStyle) {
        this.segmentStyle = segmentStyle;
    }

    public long getRefRouteBookId() {
        return refRouteBookId;
    }

    public void setRefRouteBookId(long refRouteBookId) {
        this.refRouteBookId = refRouteBookId;
    }

    public String getRouteBookMap() {
        return routeBookMap;
    }

    public void setRouteBookMap(String routeBookMap) {
        this.routeBookMap = routeBookMap;
    }

    /**
     * Required by MultiItemEntity; that library's multi-item adapter reads this value to choose
     * the layout for each row, and it stays 0 unless setItemType is called.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCodingType() {
        return codingType;
    }

    public void setCodingType(String codingType) {
        this.codingType = codingType;
    }

    /**
     * Omits itemType, cityName, scope, host, subed, both counters, track, createTime and
     * codingType, so log output does not show them.
     */
    @Override
    public String toString() {
        return "Segment{" +
                "segmentId=" + segmentId +
                ", rank=" + rank +
                ", duration=" + duration +
                ", topDate='" + topDate + '\'' +
                ", segmentDiff=" + segmentDiffi +
                ", segmentName='" + segmentName + '\'' +
                ", segmentDesc='" + segmentDesc + '\'' +
                ", cityId=" + cityId +
                ", segmentDistance=" + segmentDistance +
                ", routeId=" + routeId +
                ", segmentSumHeight=" + segmentSumHeight +
                ", segmentAvgDegree=" + segmentAvgDegree +
                ", segmentStyle='" + segmentStyle + '\'' +
                ", refRouteBookId=" + refRouteBookId +
                ", routeBookMap='" + routeBookMap + '\'' +
                ", routeBookName='" + routeBookName + '\'' +
                '}';
    }

    public String getRouteBookName() {
        return routeBookName;
    }

    public void setRouteBookName(String routeBookName) {
        this.routeBookName = routeBookName;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public User getHost() {
        return host;
    }

    public void setHost(User host) {
        this.host = host;
    }

    public long getRoutebookUpdateTime() {
        return routebookUpdateTime;
    }

    public void setRoutebookUpdateTime(long routebookUpdateTime) {
        this.routebookUpdateTime = routebookUpdateTime;
    }

    public String getSubed() {
        return subed;
    }

    /**
     * Calls equals on the literal, so a null subed gives false instead of throwing; "y", "yes" and
     * "N" also give false.
     */
    public boolean isSubed() {
        return "Y".equals(getSubed());
    }

    public void setSubed(String subed) {
        this.subed = subed;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns 0 because no field is a file descriptor needing special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted; each write here must keep its position matched with the read in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(segmentId);
        dest.writeLong(rank);
        dest.writeLong(duration);
        dest.writeString(topDate);
        dest.writeInt(segmentDiffi);
        dest.writeString(segmentName);
        dest.writeString(segmentDesc);
        dest.writeLong(cityId);
        dest.writeLong(segmentDistance);
        dest.writeLong(routeId);
        dest.writeLong(segmentSumHeight);
        dest.writeLong(segmentAvgDegree);
        dest.writeString(segmentStyle);
        dest.writeLong(refRouteBookId);
        dest.writeString(routeBookMap);
        dest.writeString(routeBookName);
        dest.writeInt(itemType);
        dest.writeString(cityName);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Segment objects and arrays from a
     * Parcel; it delegates to the protected constructor.
     */
    public static final Creator<Segment> CREATOR = new Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel in) {
            return new Segment(in);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };
}

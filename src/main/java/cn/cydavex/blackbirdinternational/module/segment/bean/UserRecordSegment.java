/*
 * Parcelable record of one segment match within a recorded ride. It holds the start and end point
 * numbers in the track, duration, average speed, account, segment and stream ids, start and end
 * times as text, the segment's name and difficulty, and a mark flag. writeToParcel and the Parcel
 * constructor must list the same thirteen fields in the same order and types. A separate map of
 * per-segment counts can be attached with setSegmentCountMap and queried with getSegmentCountById.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class UserRecordSegment implements Parcelable {

    /**
     * segmentCountMap is not parcelled, so it is null after a parcel round trip and
     * getSegmentCountById then returns 0.
     */
    private Map<Long, Integer> segmentCountMap;

    private long startNo;       // 轨迹的起始点序号
    private long recordId;
    private long duration;      // 时长
    private long avgSpeed;      // 平均速度
    private long endNo;         // 片段的结束点序号
    private long accountId;     // 用户Id
    private long segmentId;     // 片段Id
    private long streamId;
    /**
     * Start and end times are kept as the strings given; this class does no parsing or validation
     * of them.
     */
    private String startTime;   // 骑行开始时间
    private String endTime;     // 骑行结束时间
    private String segmentName; // 片段名称
    private int segmentDiff;    // 片段难度
    private int mark;           // 标志位

    /**
     * Returns 0 when the map was never set or has no entry for the id.
     */
    public int getSegmentCountById(long segmentId) {
        // The guard comes first because calling get on a null map would throw a
        // NullPointerException.
        if (segmentCountMap == null) {
            return 0;
        }
        // segmentId autoboxes to Long, matching the map's key type, whereas an Integer key would
        // never hit. For a map holding 7L mapped to 3, id 7 yields 3 and id 8 yields null.
        Integer count = segmentCountMap.get(segmentId);
        // Unboxing a null Integer straight to int would throw, so a missing entry is turned into 0
        // here.
        return count != null ? count : 0;
    }

    /**
     * Stores the caller's map itself without copying, so later changes the caller makes to it show
     * up in getSegmentCountById.
     */
    public void setSegmentCountMap(Map<Long, Integer> segmentCountMap) {
        this.segmentCountMap = segmentCountMap;
    }

    public long getStartNo() {
        return startNo;
    }

    public void setStartNo(long startNo) {
        this.startNo = startNo;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(long avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getEndNo() {
        return endNo;
    }

    public void setEndNo(long endNo) {
        this.endNo = endNo;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getStreamId() {
        return streamId;
    }

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public int getSegmentDiff() {
        return segmentDiff;
    }

    public void setSegmentDiff(int segmentDiff) {
        this.segmentDiff = segmentDiff;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Leaves out mark and segmentCountMap.
     */
    @Override
    public String toString() {
        return "UserRecordSegment{" +
                "startNo=" + startNo +
                ", recordId=" + recordId +
                ", duration=" + duration +
                ", avgSpeed=" + avgSpeed +
                ", endNo=" + endNo +
                ", accountId=" + accountId +
                ", segmentId=" + segmentId +
                ", streamId=" + streamId +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", segmentName='" + segmentName + '\'' +
                ", segmentDiff=" + segmentDiff +
                '}';
    }

    /**
     * Empty constructor for filling a record through setters; the map stays null until
     * setSegmentCountMap is called.
     */
    public UserRecordSegment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write must line up with the read at the same position in the Parcel constructor,
     * because the Parcel carries no field names; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startNo);
        dest.writeLong(recordId);
        dest.writeLong(duration);
        dest.writeLong(avgSpeed);
        dest.writeLong(endNo);
        dest.writeLong(accountId);
        dest.writeLong(segmentId);
        dest.writeLong(streamId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(segmentName);
        dest.writeInt(segmentDiff);
        dest.writeInt(mark);
    }

    /**
     * Mirror of writeToParcel; segmentDiff and mark are both ints and must be read in that order,
     * or their values swap silently.
     */
    protected UserRecordSegment(Parcel in) {
        startNo = in.readLong();
        recordId = in.readLong();
        duration = in.readLong();
        avgSpeed = in.readLong();
        endNo = in.readLong();
        accountId = in.readLong();
        segmentId = in.readLong();
        streamId = in.readLong();
        startTime = in.readString();
        endTime = in.readString();
        segmentName = in.readString();
        segmentDiff = in.readInt();
        mark = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild UserRecordSegment objects and arrays;
     * it delegates to the protected Parcel constructor.
     */
    public static final Creator<UserRecordSegment> CREATOR = new Creator<UserRecordSegment>() {
        @Override
        public UserRecordSegment createFromParcel(Parcel in) {
            return new UserRecordSegment(in);
        }

        @Override
        public UserRecordSegment[] newArray(int size) {
            return new UserRecordSegment[size];
        }
    };
}

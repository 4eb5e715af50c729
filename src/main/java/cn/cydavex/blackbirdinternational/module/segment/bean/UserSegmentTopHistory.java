/*
 * Holds one entry of a user's ranking history on a road segment: its segment id, rank, time, date,
 * difficulty and name. It is filled field by field through the setters from parsed JSON, and
 * implements Android's Parcelable so it can be passed between components. writeToParcel and the
 * Parcel constructor write and read the same six fields in the same fixed order.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSegmentTopHistory implements android.os.Parcelable {
    /**
     * Unique id of the segment leaderboard; stays -1 when the JSON creator finds no "SegmentId"
     * key.
     */
    private long segmentId;//路段排行榜唯一标识
    private long rank;//排名
    /**
     * Result time, kept as a long; the JSON creator stores -1 when it is missing.
     */
    private long duration;//成绩
    private String topDate;//日期
    /**
     * Difficulty factor, read by the creator from the JSON key "segmentDiffi"; -1 when absent.
     */
    private int segmentDiff;//难度系数
    private String segmentName;//路段名字

    public long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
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

    public int getSegmentDiff() {
        return segmentDiff;
    }

    public void setSegmentDiff(int segmentDiff) {
        this.segmentDiff = segmentDiff;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    @Override
    public String toString() {
        return "UserSegmentTopHistory{" +
                "segmentId=" + segmentId +
                ", rank=" + rank +
                ", duration=" + duration +
                ", topDate='" + topDate + '\'' +
                ", segmentDiff=" + segmentDiff +
                ", segmentName='" + segmentName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (three longs, a string, an int, a string) must match the read order
        // in the Parcel constructor exactly, or later fields would be read from the wrong bytes.
        dest.writeLong(this.segmentId);
        dest.writeLong(this.rank);
        dest.writeLong(this.duration);
        dest.writeString(this.topDate);
        dest.writeInt(this.segmentDiff);
        dest.writeString(this.segmentName);
    }

    /**
     * No-arg constructor used by UserSegmentTopHistoryCreator, which then fills each field through
     * its setter.
     */
    public UserSegmentTopHistory() {
    }

    protected UserSegmentTopHistory(Parcel in) {
        this.segmentId = in.readLong();
        this.rank = in.readLong();
        this.duration = in.readLong();
        this.topDate = in.readString();
        this.segmentDiff = in.readInt();
        this.segmentName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<UserSegmentTopHistory> CREATOR = new Parcelable.Creator<UserSegmentTopHistory>() {
        @Override
        public UserSegmentTopHistory createFromParcel(Parcel source) {
            return new UserSegmentTopHistory(source);
        }

        @Override
        public UserSegmentTopHistory[] newArray(int size) {
            return new UserSegmentTopHistory[size];
        }
    };
}

/*
 * Parcelable entry for one ranked effort on a segment. It holds the record and stream it came
 * from, the account and an optional User, duration, average speed, topDate with month, week and
 * year values, and a mark flag. Values move between Android components through writeToParcel and
 * the Parcel constructor, which must keep the same thirteen fields in the same order and types.
 * Unlike Segment, every field here is parcelled, including the user, which goes through Java
 * serialization.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.cydavex.blackbirdinternational.module.user.bean.User;

public class SegmentTop implements Parcelable {

    private long startNo;   // 整个轨迹的起始点序号
    private long recordId;
    private long duration;
    private long accountId;
    private long segmentId;
    private long topMonth;
    private long topWeek;
    private String topDate;
    private long topYear;
    /**
     * Parcelled with writeSerializable, so User must implement java.io.Serializable; a null user
     * writes a null marker and reads back as null.
     */
    private User segmentTopUser;

    private long streamId;
    private long avgSpeed;      // 当前轨迹的平均速度
    private int mark;           // 标志位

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

    public long getTopMonth() {
        return topMonth;
    }

    public void setTopMonth(long topMonth) {
        this.topMonth = topMonth;
    }

    public long getTopWeek() {
        return topWeek;
    }

    public void setTopWeek(long topWeek) {
        this.topWeek = topWeek;
    }

    public String getTopDate() {
        return topDate;
    }

    public void setTopDate(String topDate) {
        this.topDate = topDate;
    }

    public long getTopYear() {
        return topYear;
    }

    public void setTopYear(long topYear) {
        this.topYear = topYear;
    }

    public User getSegmentTopUser() {
        return segmentTopUser;
    }

    public void setSegmentTopUser(User segmentTopUser) {
        this.segmentTopUser = segmentTopUser;
    }

    public long getStreamId() {
        return streamId;
    }

    /**
     * Omits mark, so two entries differing only in mark print the same.
     */
    @Override
    public String toString() {
        return "SegmentTop{" +
                "startNo=" + startNo +
                ", recordId=" + recordId +
                ", duration=" + duration +
                ", accountId=" + accountId +
                ", segmentId=" + segmentId +
                ", topMonth=" + topMonth +
                ", topWeek=" + topWeek +
                ", topDate='" + topDate + '\'' +
                ", topYear=" + topYear +
                ", segmentTopUser=" + segmentTopUser +
                ", streamId=" + streamId +
                ", avgSpeed=" + avgSpeed +
                '}';
    }

    public long getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(long avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    /**
     * Empty constructor for code that fills an entry through setters; CREATOR uses the Parcel
     * constructor instead.
     */
    public SegmentTop() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly, because a
     * Parcel stores values without names; flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startNo);
        dest.writeLong(recordId);
        dest.writeLong(duration);
        dest.writeLong(accountId);
        dest.writeLong(segmentId);
        dest.writeLong(topMonth);
        dest.writeLong(topWeek);
        dest.writeString(topDate);
        dest.writeLong(topYear);
        // The read side casts readSerializable back to User, so writing any other Serializable
        // type here would fail with ClassCastException when the entry is rebuilt.
        dest.writeSerializable(segmentTopUser);
        dest.writeLong(streamId);
        dest.writeLong(avgSpeed);
        dest.writeInt(mark);
    }

    /**
     * Mirror of writeToParcel: mark, written last as an int, must also be read last with readInt,
     * and the user is read between topYear and streamId.
     */
    protected SegmentTop(Parcel in) {
        startNo = in.readLong();
        recordId = in.readLong();
        duration = in.readLong();
        accountId = in.readLong();
        segmentId = in.readLong();
        topMonth = in.readLong();
        topWeek = in.readLong();
        topDate = in.readString();
        topYear = in.readLong();
        segmentTopUser = (User) in.readSerializable();
        streamId = in.readLong();
        avgSpeed = in.readLong();
        mark = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild SegmentTop objects and arrays; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<SegmentTop> CREATOR = new Creator<SegmentTop>() {
        @Override
        public SegmentTop createFromParcel(Parcel in) {
            return new SegmentTop(in);
        }

        @Override
        public SegmentTop[] newArray(int size) {
            return new SegmentTop[size];
        }
    };
}

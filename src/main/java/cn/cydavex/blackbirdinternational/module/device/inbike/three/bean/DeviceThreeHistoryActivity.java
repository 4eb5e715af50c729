/*
 * Holds one history activity record for display in a list: status, upload state, score, duration,
 * distance, average speed, download percent, selection and upload flags, time values, size, list
 * item type and progress. It travels between Android components as a Parcelable, where
 * writeToParcel writes every field in a fixed order and the Parcel constructor reads them back in
 * that same order, reached through CREATOR. A field added to the class has to be written and read
 * at the same position in both, or every value after it is read into the wrong field.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.three.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Date;

public class DeviceThreeHistoryActivity implements MultiItemEntity, Parcelable {

    //正常
    public static final int DEVICE_THREE_HISTORY_ACTIVITY_NORMAL = 0;
    //正在更新
    public static final int DEVICE_THREE_HISTORY_ACTIVITY_UPDATE = 1;

    private int status;
    private int uploadStatus;
    private int score;
    private long duration;
    private long distance;
    private int avgSpeed;
    private double downPercent;

    private boolean isSelected;
    private boolean upLoad;
    private String displayTime;
    private long localTime;
    private Date dateTime;
    private double size;
    private long timeOffset;

    /**
     * Returned by getItemType, which the multi-item adapter of the BaseRecyclerViewAdapterHelper
     * library uses to pick a layout for this row.
     */
    private int itemType;
    private int progress;

    /**
     * Leaves numeric fields at 0, both flags false, and displayTime and dateTime null until the
     * setters fill them.
     */
    public DeviceThreeHistoryActivity() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getDownPercent() {
        return downPercent;
    }

    public void setDownPercent(double downPercent) {
        this.downPercent = downPercent;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isUpLoad() {
        return upLoad;
    }

    public void setUpLoad(boolean upLoad) {
        this.upLoad = upLoad;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * Gives 0 when setItemType was never called.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format; the Parcel constructor below must read the
        // same types in the same sequence.
        dest.writeInt(this.status);
        dest.writeInt(this.uploadStatus);
        dest.writeInt(this.score);
        dest.writeLong(this.duration);
        dest.writeLong(this.distance);
        dest.writeInt(this.avgSpeed);
        dest.writeDouble(this.downPercent);
        // Each boolean takes one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.upLoad ? (byte) 1 : (byte) 0);
        dest.writeString(this.displayTime);
        dest.writeLong(this.localTime);
        // A null date is written as -1; otherwise the date's milliseconds since the epoch are
        // written, so a date at 1000 ms writes 1000.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        dest.writeDouble(this.size);
        dest.writeLong(this.timeOffset);
        dest.writeInt(this.itemType);
        dest.writeInt(this.progress);
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel, reading each value in the order
     * it was written; it is protected and reached through CREATOR.
     */
    protected DeviceThreeHistoryActivity(Parcel in) {
        this.status = in.readInt();
        this.uploadStatus = in.readInt();
        this.score = in.readInt();
        this.duration = in.readLong();
        this.distance = in.readLong();
        this.avgSpeed = in.readInt();
        this.downPercent = in.readDouble();
        // Any nonzero byte reads back as true, matching the 1 or 0 written for each flag.
        this.isSelected = in.readByte() != 0;
        this.upLoad = in.readByte() != 0;
        this.displayTime = in.readString();
        this.localTime = in.readLong();
        long tmpDateTime = in.readLong();
        // The -1 written for a null date turns back into null; any other value becomes a new Date
        // with that millisecond time.
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        this.size = in.readDouble();
        this.timeOffset = in.readLong();
        this.itemType = in.readInt();
        this.progress = in.readInt();
    }

    /**
     * Android looks up this static field by name to recreate instances from a Parcel; newArray
     * returns an array of the requested size whose slots are all null.
     */
    public static final Parcelable.Creator<DeviceThreeHistoryActivity> CREATOR = new Parcelable.Creator<DeviceThreeHistoryActivity>() {
        @Override
        public DeviceThreeHistoryActivity createFromParcel(Parcel source) {
            return new DeviceThreeHistoryActivity(source);
        }

        @Override
        public DeviceThreeHistoryActivity[] newArray(int size) {
            return new DeviceThreeHistoryActivity[size];
        }
    };
}

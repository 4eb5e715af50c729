/*
 * Text and position shown on a watermark image for a finished exercise: formatted mileage, time,
 * altitude, climb and date strings, the image path, one latitude/longitude pair and a track
 * string. It implements Parcelable, so it can travel inside Android Intents or Bundles.
 * writeToParcel and the Parcel constructor must handle the nine fields in exactly the same order
 * and with matching types, because a Parcel stores values by position, not by name.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 水印图片上展示的运动数据
 */
public class WaterImage implements Parcelable {
    // 公里
    private String  mileageStr;
    // 开始时间+结束时间
    private String  timeStr;
    // 305米/最大805米
    private String  altitudeStr;
    // 569米(累计爬高)/284米(爬升距离)
    private String  climbStr;
    // 当前图片路径
    private String  imagePath;


    // 日期时间及总时长
    private String  dateTimeStr;
    // 轨迹坐标
    private float   lat;
    private float   lng;
    private String  track;

    public String getMileageStr() {
        return mileageStr;
    }

    public void setMileageStr(String mileageStr) {
        this.mileageStr = mileageStr;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getAltitudeStr() {
        return altitudeStr;
    }

    public void setAltitudeStr(String altitudeStr) {
        this.altitudeStr = altitudeStr;
    }

    public String getClimbStr() {
        return climbStr;
    }

    public void setClimbStr(String climbStr) {
        this.climbStr = climbStr;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDateTimeStr() {
        return dateTimeStr;
    }

    public void setDateTimeStr(String dateTimeStr) {
        this.dateTimeStr = dateTimeStr;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLng() {
        return lng;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    @Override
    public String toString() {
        return "WaterImage{" +
                "mileageStr='" + mileageStr + '\'' +
                ", timeStr='" + timeStr + '\'' +
                ", altitudeStr='" + altitudeStr + '\'' +
                ", climbStr='" + climbStr + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", dateTimeStr='" + dateTimeStr + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", track='" + track + '\'' +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors; the fields are only strings and floats.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is six strings, two floats, then track. Any field added or moved here must
        // be added or moved at the same spot in the Parcel constructor, or every later value is
        // read into the wrong field.
        dest.writeString(mileageStr);
        dest.writeString(timeStr);
        dest.writeString(altitudeStr);
        dest.writeString(climbStr);
        dest.writeString(imagePath);
        dest.writeString(dateTimeStr);
        dest.writeFloat(lat);
        dest.writeFloat(lng);
        dest.writeString(track);
    }

    /**
     * Leaves all strings null and both coordinates 0, to be filled through the setters.
     */
    public WaterImage() {

    }

    /**
     * Reads in the order written by writeToParcel; null strings written by writeString come back
     * as null.
     */
    public WaterImage(Parcel parcel) {
        mileageStr      = parcel.readString();
        timeStr         = parcel.readString();
        altitudeStr     = parcel.readString();
        climbStr        = parcel.readString();
        imagePath       = parcel.readString();
        dateTimeStr     = parcel.readString();
        // same order as writeToParcel: lat first, then lng
        lat             = parcel.readFloat();
        lng             = parcel.readFloat();
        track           = parcel.readString();
    }

    /**
     * Android requires this public static CREATOR field to rebuild instances from a Parcel;
     * without it unparceling fails at runtime.
     */
    public static final Creator<WaterImage> CREATOR = new Creator<WaterImage>() {
        @Override
        public WaterImage[] newArray(int size) {
            return new WaterImage[size];
        }

        @Override
        public WaterImage createFromParcel(Parcel source) {
            return new WaterImage(source);
        }
    };
}

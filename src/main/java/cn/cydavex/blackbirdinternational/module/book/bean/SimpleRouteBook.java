/*
 * Holds one route book entry as eleven string fields, including flags such as the download state,
 * which elsewhere are compared against text like "yes" rather than stored as booleans. Instances
 * move between Android components through Parcelable: writeToParcel writes the fields in a fixed
 * order and the private Parcel constructor reads them back in that same order. toJson builds a
 * flat JSON object by hand, passing each value through escape first. Getters and setters add no
 * checks, so any field may be null.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleRouteBook implements Parcelable {

    // 路书Id
    private String simpleRouteBookId;

    // 本地自定义别名
    private String simpleRouteBookLocalAlias;

    // 路书名称
    private String simpleRouteBookName;

    // 路书昵称
    private String simpleRouteBookNickname;

    // 路书Url
    private String simpleRouteBookUrl;

    // 路书关联的记录Id
    private String simpleRouteBookRefRecordId;

    // 是否已下载
    private String simpleRouteBookDownload;

    // 路书轨迹
    private String simpleRouteBookTrackmap;

    // 路书里程
    private String simpleRouteBookDistance;

    // 路书是否存在
    private String simpleRouteBookIsexit;

    // 路书列表排序，用来存储拼音首字母
    private String simpleRouteBookSortLetters;

    public String getSimpleRouteBookId() {
        return simpleRouteBookId;
    }

    public void setSimpleRouteBookId(String simpleRouteBookId) {
        this.simpleRouteBookId = simpleRouteBookId;
    }

    public String getSimpleRouteBookLocalAlias() {
        return simpleRouteBookLocalAlias;
    }

    public void setSimpleRouteBookLocalAlias(String simpleRouteBookLocalAlias) {
        this.simpleRouteBookLocalAlias = simpleRouteBookLocalAlias;
    }

    public String getSimpleRouteBookName() {
        return simpleRouteBookName;
    }

    public void setSimpleRouteBookName(String simpleRouteBookName) {
        this.simpleRouteBookName = simpleRouteBookName;
    }

    public String getSimpleRouteBookNickname() {
        return simpleRouteBookNickname;
    }

    public void setSimpleRouteBookNickname(String simpleRouteBookNickname) {
        this.simpleRouteBookNickname = simpleRouteBookNickname;
    }

    public String getSimpleRouteBookUrl() {
        return simpleRouteBookUrl;
    }

    public void setSimpleRouteBookUrl(String simpleRouteBookUrl) {
        this.simpleRouteBookUrl = simpleRouteBookUrl;
    }

    public String getSimpleRouteBookRefRecordId() {
        return simpleRouteBookRefRecordId;
    }

    public void setSimpleRouteBookRefRecordId(String simpleRouteBookRefRecordId) {
        this.simpleRouteBookRefRecordId = simpleRouteBookRefRecordId;
    }

    public String getSimpleRouteBookDownload() {
        return simpleRouteBookDownload;
    }

    public void setSimpleRouteBookDownload(String simpleRouteBookDownload) {
        this.simpleRouteBookDownload = simpleRouteBookDownload;
    }

    public String getSimpleRouteBookTrackmap() {
        return simpleRouteBookTrackmap;
    }

    public void setSimpleRouteBookTrackmap(String simpleRouteBookTrackmap) {
        this.simpleRouteBookTrackmap = simpleRouteBookTrackmap;
    }

    public String getSimpleRouteBookDistance() {
        return simpleRouteBookDistance;
    }

    public void setSimpleRouteBookDistance(String simpleRouteBookDistance) {
        this.simpleRouteBookDistance = simpleRouteBookDistance;
    }

    public String getSimpleRouteBookIsexit() {
        return simpleRouteBookIsexit;
    }

    public void setSimpleRouteBookIsexit(String simpleRouteBookIsexit) {
        this.simpleRouteBookIsexit = simpleRouteBookIsexit;
    }

    public String getSimpleRouteBookSortLetters() {
        return simpleRouteBookSortLetters;
    }

    public void setSimpleRouteBookSortLetters(String simpleRouteBookSortLetters) {
        this.simpleRouteBookSortLetters = simpleRouteBookSortLetters;
    }

    /**
     * Writes ten fields under JSON keys that differ from the field names, such as "routebookId"
     * and "letter"; the existence flag is not included. Every value is wrapped in quotes, so a
     * null field becomes the quoted text null rather than a JSON null. For example, a name of Ride
     * "A" is written as "routebookName":"Ride \"A\"".
     */
    public String toJson() {
        return "{\"routebookId\":" + "\"" + escape(this.simpleRouteBookId) + "\"" +
                ",\"refRecordId\":" + "\"" + escape(this.simpleRouteBookRefRecordId) + "\"" +
                ",\"bookUrl\":" + "\"" + escape(this.simpleRouteBookUrl) + "\"" +
                ",\"routebookName\":" + "\"" + escape(this.simpleRouteBookName) + "\"" +
                ",\"localAlias\":" + "\"" + escape(this.simpleRouteBookLocalAlias)  + "\"" +
                ",\"nickname\":" + "\"" + escape(this.simpleRouteBookNickname) + "\"" +
                ",\"download\":" + "\"" + escape(this.simpleRouteBookDownload) + "\"" +
                ",\"trackMap\":" + "\"" + escape(this.simpleRouteBookTrackmap) + "\"" +
                ",\"distance\":" + "\"" + escape(this.simpleRouteBookDistance) + "\"" +
                ",\"letter\":" + "\"" + escape(this.simpleRouteBookSortLetters) + "\"" + "}";
    }

    // 转义JSON字符串中的反斜杠和引号，null保持不变
    private static String escape(String value) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would be doubled again. For example, a"b\c becomes a\"b\\c.
        // Other control characters such as newlines pass through unchanged.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android the parcel holds no file descriptors, which holds because only
        // strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor exactly, since
        // parcels carry no field names. Adding, removing or reordering a field here without the
        // same change there shifts every later value into the wrong field.
        dest.writeString(simpleRouteBookId);
        dest.writeString(simpleRouteBookLocalAlias);
        dest.writeString(simpleRouteBookName);
        dest.writeString(simpleRouteBookNickname);
        dest.writeString(simpleRouteBookUrl);
        dest.writeString(simpleRouteBookRefRecordId);
        dest.writeString(simpleRouteBookDownload);
        dest.writeString(simpleRouteBookTrackmap);
        dest.writeString(simpleRouteBookDistance);
        dest.writeString(simpleRouteBookIsexit);
        dest.writeString(simpleRouteBookSortLetters);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances, for example
     * from a Bundle extra. newArray only allocates an empty array of the requested size.
     */
    public static final Creator<SimpleRouteBook> CREATOR = new Creator<SimpleRouteBook>() {

        @Override
        public SimpleRouteBook createFromParcel(Parcel source) {
            return new SimpleRouteBook(source);
        }

        @Override
        public SimpleRouteBook[] newArray(int size) {
            return new SimpleRouteBook[size];
        }
    };

    /**
     * Kept public because declaring the private Parcel constructor removes the implicit
     * no-argument one.
     */
    public SimpleRouteBook() {

    }

    private SimpleRouteBook(Parcel in){
        // Reads must stay in the same order as writeToParcel. readString returns null wherever a
        // null was written.
        this.simpleRouteBookId = in.readString();
        this.simpleRouteBookLocalAlias = in.readString();
        this.simpleRouteBookName = in.readString();
        this.simpleRouteBookNickname = in.readString();
        this.simpleRouteBookUrl = in.readString();
        this.simpleRouteBookRefRecordId = in.readString();
        this.simpleRouteBookDownload = in.readString();
        this.simpleRouteBookTrackmap = in.readString();
        this.simpleRouteBookDistance = in.readString();
        this.simpleRouteBookIsexit = in.readString();
        this.simpleRouteBookSortLetters = in.readString();
    }
}

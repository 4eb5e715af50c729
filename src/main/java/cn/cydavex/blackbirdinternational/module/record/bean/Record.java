/*
 * Holds the summary of one recorded session: track and pace strings, start and end position and
 * time, heights, calories, score, and min/avg/max figures for speed, heart rate, cadence, power
 * and temperature. Extending LitePalSupport makes it a LitePal model, so its fields can be stored
 * in the local database. parseFramJSON builds an instance from a JSON object, copying only the
 * keys it knows and that are present. It converts time strings to epoch milliseconds, and it marks
 * absent temperatures with -100 and an empty or absent segment list with null. Fields that
 * parseFramJSON never reads keep their Java defaults of 0 or null.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.module.segment.bean.creator.UserRecordSegmentCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.LitePalSupport;

/**
 * As a LitePalSupport subclass, an instance is saved or deleted through the calls it inherits from
 * that base class.
 */
public class Record extends LitePalSupport {
    /**
     * parseFramJSON never reads this, so it stays null on a record built from JSON.
     */
    private String localRecordId;
    /**
     * Boxed so that it can stay null until a JSON recordId is read. parseFramJSON reads it with
     * getLong.
     */
    private Long recordId;
    private String recordFileName;
    private String photos;
    /**
     * track and pace are kept as the raw JSON strings; nothing here parses their contents.
     */
    private String track;
    private String pace;
    /**
     * Coordinates are stored as float, so JSON doubles lose precision. A float holds about seven
     * significant digits, so 116.397128 keeps roughly 116.3971.
     */
    private float startLat;
    private float startLng;
    /**
     * parseFramJSON never sets startHeight or endHeight, and it never sets the pace, height, heart
     * rate, cadence or power fields. A JSON-built record therefore keeps 0 for all of them.
     */
    private int startHeight;
    /**
     * When parsed from JSON, this holds epoch milliseconds from Date.getTime, as does endTime.
     */
    private long startTime;
    private float endLat;
    private float endLng;
    private int endHeight;
    private long endTime;
    /**
     * Filled with getInt by parseFramJSON, so a JSON value always fits in int even though the
     * field is long.
     */
    private long duration;
    /**
     * Also a long field read with getInt, which truncates a fractional JSON number; 1234.9 becomes
     * 1234.
     */
    private long distance;
    private int maxPace;
    private int avgPace;
    private int maxSpeed;
    /**
     * Read from JSON like maxSpeed. The un-uploaded list shows it divided by 1000 with two
     * decimals.
     */
    private int avgSpeed;
    /**
     * sumHeight, sumHeightDistance and sumHeightTime are all read with getInt. The last two are
     * widened into long fields.
     */
    private int sumHeight;
    private long sumHeightDistance;
    private long sumHeightTime;
    private int calories;
    /**
     * Shown as plain text by the un-uploaded list adapter.
     */
    private int score;
    private int trackTimeFrame;
    private int maxHeight;
    private int minHeight;
    private int maxHeartRate;
    private int minHeartRate;
    private int avgHeartRate;
    private int maxCadence;
    private int minCadence;
    private int avgCadence;
    private int maxPower;
    private int minPower;
    private int avgPower;
    /**
     * Each temperature is -100 on a JSON-built record whose object lacked that key. On a record
     * created any other way that never set it, the temperature is 0.
     */
    private int avgTemperature;
    private int maxTemperature;
    private int minTemperature;
    /**
     * Null when the JSON had no recordSegments key or an empty array. Otherwise it holds one entry
     * per array element, in array order.
     */
    private List<UserRecordSegment> userRecordSegments;
    private int status;
    private double percent;
    private int uploadStatus;

    /**
     * Package-private, unlike the other fields, yet still reachable through getCheckTag and
     * setCheckTag.
     */
    long checkTag;

    private String deviceType;//对应的设备类型名称
    private String fittime;
    private String sn;//对应的 设备sn 字符串

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFittime() {
        return fittime;
    }

    public void setFittime(String fittime) {
        this.fittime = fittime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLocalRecordId() {
        return localRecordId;
    }

    public void setLocalRecordId(String localRecordId) {
        this.localRecordId = localRecordId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getPace() {
        return pace;
    }

    public void setPace(String pace) {
        this.pace = pace;
    }

    public float getStartLat() {
        return startLat;
    }

    public void setStartLat(float startLat) {
        this.startLat = startLat;
    }

    public float getStartLng() {
        return startLng;
    }

    public void setStartLng(float startLng) {
        this.startLng = startLng;
    }

    public int getStartHeight() {
        return startHeight;
    }

    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public float getEndLat() {
        return endLat;
    }

    public void setEndLat(float endLat) {
        this.endLat = endLat;
    }

    public float getEndLng() {
        return endLng;
    }

    public void setEndLng(float endLng) {
        this.endLng = endLng;
    }

    public int getEndHeight() {
        return endHeight;
    }

    public void setEndHeight(int endHeight) {
        this.endHeight = endHeight;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public int getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(int maxPace) {
        this.maxPace = maxPace;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getSumHeight() {
        return sumHeight;
    }

    public void setSumHeight(int sumHeight) {
        this.sumHeight = sumHeight;
    }

    public long getSumHeightDistance() {
        return sumHeightDistance;
    }

    public void setSumHeightDistance(long sumHeightDistance) {
        this.sumHeightDistance = sumHeightDistance;
    }

    public long getSumHeightTime() {
        return sumHeightTime;
    }

    public void setSumHeightTime(long sumHeightTime) {
        this.sumHeightTime = sumHeightTime;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTrackTimeFrame() {
        return trackTimeFrame;
    }

    public void setTrackTimeFrame(int trackTimeFrame) {
        this.trackTimeFrame = trackTimeFrame;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public long getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(long checkTag) {
        this.checkTag = checkTag;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public int getMinCadence() {
        return minCadence;
    }

    public void setMinCadence(int minCadence) {
        this.minCadence = minCadence;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getMaxPower() {
        return maxPower;
    }

    public void setMaxPower(int maxPower) {
        this.maxPower = maxPower;
    }

    public int getMinPower() {
        return minPower;
    }

    public void setMinPower(int minPower) {
        this.minPower = minPower;
    }

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public int getAvgTemperature() {
        return avgTemperature;
    }

    public void setAvgTemperature(int avgTemperature) {
        this.avgTemperature = avgTemperature;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public int getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(int minTemperature) {
        this.minTemperature = minTemperature;
    }

    public List<UserRecordSegment> getUserRecordSegments() {
        return userRecordSegments;
    }

    public void setUserRecordSegments(List<UserRecordSegment> userRecordSegments) {
        this.userRecordSegments = userRecordSegments;
    }

    /**
     * Copies each known key only when it is present, so absent keys keep their Java defaults. A
     * key that is present but cannot be coerced to the requested type throws a JSONException. A
     * time string that does not match the pattern throws a ParseException. In either case the
     * whole method fails instead of skipping that field.
     */
    public static Record parseFramJSON(JSONObject o) throws Exception {
        Record record = new Record();
        if (o.has("recordId"))
            record.setRecordId(o.getLong("recordId"));
        if (o.has("distance"))
            record.setDistance(o.getInt("distance"));
        if (o.has("duration"))
            record.setDuration(o.getInt("duration"));
        if (o.has("score"))
            record.setScore(o.getInt("score"));
        if (o.has("avgSpeed"))
            record.setAvgSpeed(o.getInt("avgSpeed"));
        if (o.has("maxSpeed"))
            record.setMaxSpeed(o.getInt("maxSpeed"));
        if (o.has("sumHeight"))
            record.setSumHeight(o.getInt("sumHeight"));
        if (o.has("sumHeightDistance"))
            record.setSumHeightDistance(o.getInt("sumHeightDistance"));
        if (o.has("sumHeightTime"))
            record.setSumHeightTime(o.getInt("sumHeightTime"));
        if (o.has("track"))
            record.setTrack(o.getString("track"));
        if (o.has("pace"))
            record.setPace(o.getString("pace"));
        // The pattern is read in the device's default time zone. The same string therefore maps to
        // different epoch milliseconds on devices set to different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (o.has("startTime"))
            record.setStartTime(sdf.parse(o.getString("startTime")).getTime());
        if (o.has("endTime"))
            record.setEndTime(sdf.parse(o.getString("endTime")).getTime());
        if (o.has("startLat"))
            record.setStartLat((float) o.getDouble("startLat"));
        if (o.has("startLng"))
            record.setStartLng((float) o.getDouble("startLng"));
        if (o.has("endLat"))
            record.setEndLat((float) o.getDouble("endLat"));
        if (o.has("endLng"))
            record.setEndLng((float) o.getDouble("endLng"));
        if (o.has("calories"))
            record.setCalories(o.getInt("calories"));
        if (o.has("trackTimeFrame"))
            record.setTrackTimeFrame(o.getInt("trackTimeFrame"));

        //minTemperature
        if (o.has("minTemperature")) {
            // Each temperature is handled on its own. For example, an object carrying only
            // maxTemperature gets that value plus -100 for min and avg.
            record.setMinTemperature(o.getInt("minTemperature"));
        } else {
            record.setMinTemperature(-100);
        }
        //avgTemperature
        if (o.has("avgTemperature")) {
            record.setAvgTemperature(o.getInt("avgTemperature"));
        } else {
            record.setAvgTemperature(-100);
        }
        //maxTemperature
        if (o.has("maxTemperature")) {
            record.setMaxTemperature(o.getInt("maxTemperature"));
        } else {
            record.setMaxTemperature(-100);
        }
        //解析片段
        if (o.has("recordSegments")) {
            JSONArray array = o.getJSONArray("recordSegments");
            // An empty array is turned into null rather than an empty list, so it matches the case
            // where the key is missing.
            if (array.length() > 0) {
                List<UserRecordSegment> userRecordSegments = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Elements are converted in array order. An element that is not a JSON object
                    // throws and aborts the parse.
                    userRecordSegments.add(UserRecordSegmentCreator.jsonToObject(array.getJSONObject(i)));
                }
                record.setUserRecordSegments(userRecordSegments);
            } else {
                record.setUserRecordSegments(null);
            }
        }
        return record;
    }

    @Override
    public String toString() {
        // Includes every scalar field, checkTag among them. The segment list is not included.
        return "Record{" +
                "localRecordId='" + localRecordId + '\'' +
                ", recordId=" + recordId +
                ", recordFileName='" + recordFileName + '\'' +
                ", photos='" + photos + '\'' +
                ", track='" + track + '\'' +
                ", pace='" + pace + '\'' +
                ", startLat=" + startLat +
                ", startLng=" + startLng +
                ", startHeight=" + startHeight +
                ", startTime=" + startTime +
                ", endLat=" + endLat +
                ", endLng=" + endLng +
                ", endHeight=" + endHeight +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", distance=" + distance +
                ", maxPace=" + maxPace +
                ", avgPace=" + avgPace +
                ", maxSpeed=" + maxSpeed +
                ", avgSpeed=" + avgSpeed +
                ", sumHeight=" + sumHeight +
                ", sumHeightDistance=" + sumHeightDistance +
                ", sumHeightTime=" + sumHeightTime +
                ", calories=" + calories +
                ", score=" + score +
                ", trackTimeFrame=" + trackTimeFrame +
                ", maxHeight=" + maxHeight +
                ", minHeight=" + minHeight +
                ", maxHeartRate=" + maxHeartRate +
                ", minHeartRate=" + minHeartRate +
                ", avgHeartRate=" + avgHeartRate +
                ", maxCadence=" + maxCadence +
                ", minCadence=" + minCadence +
                ", avgCadence=" + avgCadence +
                ", maxPower=" + maxPower +
                ", minPower=" + minPower +
                ", avgPower=" + avgPower +
                ", avgTemperature=" + avgTemperature +
                ", maxTemperature=" + maxTemperature +
                ", minTemperature=" + minTemperature +
                ", status=" + status +
                ", percent=" + percent +
                ", uploadStatus=" + uploadStatus +
                ", deviceType='" + deviceType + '\'' +
                ", fittime='" + fittime + '\'' +
                ", sn='" + sn + '\'' +
                ", checkTag=" + checkTag +
                '}';
    }
}

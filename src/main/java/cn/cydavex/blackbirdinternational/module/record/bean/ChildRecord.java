package cn.cydavex.blackbirdinternational.module.record.bean;

/**
 * One part of a record as listed by ChildRecordAdapter.
 */
public class ChildRecord {

    /**
     * Distance in metres.
     */
    private long distance;
    /**
     * Duration in seconds.
     */
    private long duration;
    /**
     * The start time is kept as text, as received; it is not parsed here.
     */
    private String startTime;

    public long getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public String getStartTime() {
        return startTime;
    }
}

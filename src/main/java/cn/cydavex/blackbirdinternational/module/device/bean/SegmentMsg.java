/*
 * Plain holder for one segment: ids, distance, total timer time, and start and end points, each
 * given as a number and a time. It does no checks and no conversion, so values go in and out
 * unchanged, and toString prints all of them for logging.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

public class SegmentMsg {
    private long segmentId;
    private long segmentCode;
    private float distance;
    private float totalTimerTime;
    /**
     * startNo and endNo are boxed Integer values, so unlike the primitive fields they can be null
     * when unset, and their getters return that null. Unboxing such a null into an int throws
     * NullPointerException.
     */
    private Integer startNo;
    private long startTime;
    private Integer endNo;
    private long endTime;

    public long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    public long getSegmentCode() {
        return segmentCode;
    }

    public void setSegmentCode(long segmentCode) {
        this.segmentCode = segmentCode;
    }

    public float getTotalTimerTime() {
        return totalTimerTime;
    }

    public void setTotalTimerTime(float totalTimerTime) {
        this.totalTimerTime = totalTimerTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public Integer getStartNo() {
        return startNo;
    }

    public void setStartNo(Integer startNo) {
        this.startNo = startNo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Integer getEndNo() {
        return endNo;
    }

    public void setEndNo(Integer endNo) {
        this.endNo = endNo;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // A null startNo or endNo prints as null, while primitive fields that were never set print
        // 0.
        return "SegmentMsg{" +
                "segmentId=" + segmentId +
                ", segmentCode=" + segmentCode +
                ", distance=" + distance +
                ", totalTimerTime=" + totalTimerTime +
                ", startNo=" + startNo +
                ", startTime=" + startTime +
                ", endNo=" + endNo +
                ", endTime=" + endTime +
                '}';
    }
}

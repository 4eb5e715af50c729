/*
 * Mutable holder for one matched stretch of a recorded track, with its start and end point numbers
 * and timestamps, the matched point count, and running totals for duration and distance.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

public class RecordSegmentInfo {
    public int startNO;
    public int endNO;
    public long startTimeStamp;
    public long endTimeStamp;
    public int matchTrackNumbers;
    public int totalSegmentTrackNumbers;
    public long totalDuration;
    public double totalDistance;

    /**
     * endNO and endTimeStamp start at -1 and the counters and totals at zero, so only the start
     * point, start time and total point count come from the caller.
     */
    public RecordSegmentInfo(int startNO, long startTimeStamp, int totalSegmentTrackNumbers) {
        this.startNO = startNO;
        this.endNO = -1;
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = -1;
        this.matchTrackNumbers = 0;
        this.totalSegmentTrackNumbers = totalSegmentTrackNumbers;
        this.totalDuration = 0;
        this.totalDistance = 0.0;
    }
}

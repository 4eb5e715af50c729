/*
 * Carrier for the values decoded from one file, with one getter and setter per field and nothing
 * computed here. Consistency between fields, such as the centre lying inside the
 * northeast/southwest box, is not checked by this class. Object fields start null and numeric
 * fields 0 until set.
 */
package com.melnevel.fitwrapper;

import java.util.Date;

/**
 * What FitDecoder reads from one FIT file: file id values, start time and time zone, the track's
 * start, end, centre and bounding corners, the session summary and the records.
 */
public class FitDecodeResult {

    private long fileLength;
    private Date createTime;
    private int product;
    /**
     * A long is wide enough for an unsigned 32-bit FIT serial such as 4000000000, which would
     * overflow an int.
     */
    private long serial;
    /** Seconds, local minus UTC; Long.MAX_VALUE when unknown. */
    private long timeZoneOffset;
    /**
     * A Date is an instant, so showing it in local time needs timeZoneOffset; an offset of 28800 s
     * turns 00:00 UTC into 08:00.
     */
    private Date startTime;
    /**
     * Any Point here may carry Double.MAX_VALUE in both coordinates for no position;
     * Point.isCorrect rejects that marker because lat == lon.
     */
    private Point startPoint;
    private Point endPoint;
    private Point centerPoint;
    /**
     * Northeast holds the largest latitude and longitude and southwest the smallest; a track
     * within 30..31 N and 120..121 E gives (31, 121) and (30, 120).
     */
    private Point northeast;
    private Point southwest;
    private RideActivityResult rideActivity;
    /**
     * Entry i of every WaypointArray list belongs to record i, so coords must be read together
     * with times at the same index.
     */
    private WaypointArray waypoints;

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public long getSerial() {
        return serial;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public long getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(long timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }

    public Point getCenterPoint() {
        return centerPoint;
    }

    public void setCenterPoint(Point centerPoint) {
        this.centerPoint = centerPoint;
    }

    public Point getNortheast() {
        return northeast;
    }

    public void setNortheast(Point northeast) {
        this.northeast = northeast;
    }

    public Point getSouthwest() {
        return southwest;
    }

    public void setSouthwest(Point southwest) {
        this.southwest = southwest;
    }

    public RideActivityResult getRideActivity() {
        return rideActivity;
    }

    public void setRideActivity(RideActivityResult rideActivity) {
        this.rideActivity = rideActivity;
    }

    public WaypointArray getWaypoints() {
        return waypoints;
    }

    public void setWaypoints(WaypointArray waypoints) {
        this.waypoints = waypoints;
    }
}

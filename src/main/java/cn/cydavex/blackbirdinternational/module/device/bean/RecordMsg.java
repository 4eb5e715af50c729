package cn.cydavex.blackbirdinternational.module.device.bean;

import com.garmin.fit.DateTime;

/**
 * The values of one FIT record message kept for converting a bike computer file into a record.
 * Position is in semicircles; heart rate and cadence stay boxed as the FIT message gives them.
 */
public class RecordMsg {

    private DateTime timeStamp;
    /**
     * Semicircles, as FIT stores them: degrees = semicircles * 180 / 2^31. For example, 2^30 is 90
     * degrees, and an int covers the whole ±180 range.
     */
    private int positionLat;
    private int positionLong;
    private float altitude;
    /**
     * Boxed so that a message without heart rate keeps null instead of reading as 0. Unboxing it
     * without a null check throws.
     */
    private Short heartRate;
    private Short cadence;
    /**
     * Distance from the start in metres.
     */
    private float distance;
    /**
     * Speed in metres per second.
     */
    private float speed;
    /**
     * A signed byte, so the value runs from -128 to 127.
     */
    private byte temperature;
    /**
     * A primitive int, so an absent value cannot be told apart from 0.
     */
    private int power;

    public DateTime getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(DateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getPositionLat() {
        return positionLat;
    }

    public void setPositionLat(int positionLat) {
        this.positionLat = positionLat;
    }

    public int getPositionLong() {
        return positionLong;
    }

    public void setPositionLong(int positionLong) {
        this.positionLong = positionLong;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public Short getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Short heartRate) {
        this.heartRate = heartRate;
    }

    public Short getCadence() {
        return cadence;
    }

    public void setCadence(Short cadence) {
        this.cadence = cadence;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public byte getTemperature() {
        return temperature;
    }

    public void setTemperature(byte temperature) {
        this.temperature = temperature;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}

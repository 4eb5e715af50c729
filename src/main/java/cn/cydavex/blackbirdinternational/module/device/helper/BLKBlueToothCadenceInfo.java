package cn.cydavex.blackbirdinternational.module.device.helper;

/**
 * Values computed from two cadence/speed sensor readings, cadence in rpm, speed in m/s,
 * and the distance (m) and time (s) between the two wheel events.
 */
public class BLKBlueToothCadenceInfo {

    /**
     * Set to -1 by the ride service when the speed sensor disconnects.
     */
    private long cadence;
    private double speed;
    private double distance;
    private double duration;
    /**
     * When the values were computed, in epoch milliseconds.
     */
    private long timeStamp;

    /**
     * Only cadence can change after construction. The other four values are fixed here.
     */
    public BLKBlueToothCadenceInfo(long cadence, double speed, double distance, double duration, long timeStamp) {
        this.cadence = cadence;
        this.speed = speed;
        this.distance = distance;
        this.duration = duration;
        this.timeStamp = timeStamp;
    }

    public long getCadence() {
        return cadence;
    }

    /**
     * The only setter. Whoever reads a cadence must expect the -1 that marks a lost sensor, not a
     * real rpm.
     */
    public void setCadence(long cadence) {
        this.cadence = cadence;
    }

    public double getSpeed() {
        return speed;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

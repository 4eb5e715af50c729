/*
 * Holds one sensor reading: a cumulative wheel revolution count and a cumulative crank revolution
 * count, each paired with the time of its last event. It only stores and returns these values and
 * does no computation on them.
 */
package cn.cydavex.blackbirdinternational.module.device.ble;

public class BlueToothCadenceData {

    private long wheelCycles; //车轮累计转动次数
    private long wheelInterval; //最后一次车轮事件时间

    private long cadenceCycles; //踏频累计转动次数
    private long cadenceInterval; //最后一次踏频事件时间

    /**
     * Stores the four values as given, with no range or order checks. The parameter order is wheel
     * count, wheel time, crank count, crank time.
     */
    public BlueToothCadenceData(long wheelCycles, long wheelInterval, long cadenceCycles, long cadenceInterval) {
        this.wheelCycles = wheelCycles;
        this.wheelInterval = wheelInterval;
        this.cadenceCycles = cadenceCycles;
        this.cadenceInterval = cadenceInterval;
    }

    /**
     * Leaves every field at zero, the Java default for long, until the setters fill it in.
     */
    public BlueToothCadenceData() { }

    public long getWheelCycles() {
        return wheelCycles;
    }

    public void setWheelCycles(long wheelCycles) {
        this.wheelCycles = wheelCycles;
    }

    public long getWheelInterval() {
        return wheelInterval;
    }

    public void setWheelInterval(long wheelInterval) {
        this.wheelInterval = wheelInterval;
    }

    public long getCadenceCycles() {
        return cadenceCycles;
    }

    public void setCadenceCycles(long cadenceCycles) {
        this.cadenceCycles = cadenceCycles;
    }

    public long getCadenceInterval() {
        return cadenceInterval;
    }

    public void setCadenceInterval(long cadenceInterval) {
        this.cadenceInterval = cadenceInterval;
    }

    @Override
    public String toString() {
        // The printed label is BLKBlueToothCadenceData rather than the class name, which matters
        // when searching logs.
        return "BLKBlueToothCadenceData{" +
                "wheelCycles=" + wheelCycles +
                ", wheelInterval=" + wheelInterval +
                ", cadenceCycles=" + cadenceCycles +
                ", cadenceInterval=" + cadenceInterval +
                '}';
    }
}

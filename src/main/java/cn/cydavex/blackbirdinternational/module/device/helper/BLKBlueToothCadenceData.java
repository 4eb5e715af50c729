/*
 * Holds one set of raw sensor counters: a cumulative wheel revolution count with its wheel event
 * time, and a crank revolution count with its crank event time. DeviceBleUtil.decodeCSData builds
 * one per notification through the four-argument constructor, and any pair the packet does not
 * carry stays at zero. Values are stored exactly as given, with no scaling or checks.
 */
package cn.cydavex.blackbirdinternational.module.device.helper;

/**
 * 原始数据
 */
public class BLKBlueToothCadenceData {
    //原始数据
    private long wheelCycles;//轮转数
    private long wheelInterval;//轮时间
    private long cadenceCycles;//踏频圈数
    private long cadenceInterval;//踏频圈时间

    public BLKBlueToothCadenceData() {
    }

    /**
     * Argument order is wheel count, wheel time, crank count, crank time; all four are long, so
     * swapped arguments still compile.
     */
    public BLKBlueToothCadenceData(long wheelCycles, long wheelInterval, long cadenceCycles, long cadenceInterval) {
        this.wheelCycles = wheelCycles;
        this.wheelInterval = wheelInterval;
        this.cadenceCycles = cadenceCycles;
        this.cadenceInterval = cadenceInterval;
    }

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
        return "BLKBlueToothCadenceData{" +
                "wheelCycles=" + wheelCycles +
                ", wheelInterval=" + wheelInterval +
                ", cadenceCycles=" + cadenceCycles +
                ", cadenceInterval=" + cadenceInterval +
                '}';
    }
}

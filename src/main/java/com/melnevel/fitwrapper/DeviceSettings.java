/*
 * Carries a bike computer's settings between the app and FIT code as a plain holder. It has no
 * checks: every setter stores its value as given. Fields never set keep Java's defaults of 0 or
 * false. The first seven fields describe the bike and rider that can be written. The last five
 * describe the device itself.
 */
package com.melnevel.fitwrapper;

/**
 * The profile a bike computer keeps in FIT form: time zone, bike (wheel size, weight), rider
 * (gender, age, height, weight) and, when read back, the device's own identity.
 */
public class DeviceSettings {

    /** UTC offset as the device's FIT device_settings gives it. */
    private int timezone;
    /**
     * Stored as given; no unit is converted here.
     */
    private double wheelSize;
    private double bikeWeight;
    /** true for male. */
    private boolean male;
    private int age;
    private double height;
    private double weight;

    /**
     * Identity fields, filled only when settings are read from a device and otherwise left at 0.
     */
    private int deviceType;
    private long serialNumber;
    private int hardWareVersion;
    /**
     * A `double`, unlike the `int` hardware version, so fractional versions fit.
     */
    private double softwareVersion;
    private int manufacturer;

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public double getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(double wheelSize) {
        this.wheelSize = wheelSize;
    }

    public double getBikeWeight() {
        return bikeWeight;
    }

    public void setBikeWeight(double bikeWeight) {
        this.bikeWeight = bikeWeight;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getHardWareVersion() {
        return hardWareVersion;
    }

    public void setHardWareVersion(int hardWareVersion) {
        this.hardWareVersion = hardWareVersion;
    }

    public double getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(double softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }
}

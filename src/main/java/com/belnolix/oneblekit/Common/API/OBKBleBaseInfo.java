/*
 * Plain holder of one device's identity and state values, with one getter and setter per field and
 * no checks or copying. A reader must treat each field as possibly unset: object fields stay null
 * and battery stays 0 until something sets them.
 */
package com.belnolix.oneblekit.Common.API;

/**
 * What OBKApiBase.getDeviceBaseInfo gathers from a device; a field whose step timed out stays
 * unset.
 */
public class OBKBleBaseInfo {

    /**
     * Unlike the other fields this one has no null state, so an unset battery reads as 0 and
     * cannot be told apart from a reported 0.
     */
    private int battery;
    /**
     * The text fields default to null, not an empty string, so each one needs a null check before
     * use.
     */
    private String firmVersion;
    private String hardVersion;
    private String softVersion;
    /**
     * The array is stored and returned as given, so changing the returned array also changes this
     * object's value.
     */
    private byte[] systemId;
    private String modelString;
    private String serialNumber;
    private String manufacturerName;
    /**
     * Both MAC fields are kept as strings, unlike systemId, which stays raw bytes.
     */
    private String deviceMac;
    private String dfuMac;
    private String customerName;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getFirmVersion() {
        return firmVersion;
    }

    public void setFirmVersion(String firmVersion) {
        this.firmVersion = firmVersion;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public byte[] getSystemId() {
        return systemId;
    }

    public void setSystemId(byte[] systemId) {
        this.systemId = systemId;
    }

    public String getModelString() {
        return modelString;
    }

    public void setModelString(String modelString) {
        this.modelString = modelString;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDfuMac() {
        return dfuMac;
    }

    public void setDfuMac(String dfuMac) {
        this.dfuMac = dfuMac;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}

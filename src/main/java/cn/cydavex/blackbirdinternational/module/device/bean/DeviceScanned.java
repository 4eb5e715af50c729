/*
 * Mutable bean for one scan result. Each field has a plain getter and setter with no checks, so
 * any value is stored as given.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

/**
 * A bike computer seen in a scan.
 */
public class DeviceScanned {

    private String deviceName;
    private String mac;
    /**
     * Stored exactly as the scan reported it; nothing here converts or clamps it.
     */
    private int rssi;
    /**
     * 1 when connected, 0 otherwise.
     */
    private int status;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted, but only 1 and 0 carry the meanings described for this field.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}

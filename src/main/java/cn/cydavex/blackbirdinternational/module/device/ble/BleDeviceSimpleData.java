package cn.cydavex.blackbirdinternational.module.device.ble;

/**
 * A sensor seen in a scan: its name, address and signal strength (RSSI in dBm).
 */
public class BleDeviceSimpleData {

    private String name;
    private String address;
    /**
     * RSSI is negative, and a value closer to zero means a stronger signal. For example, -50 is
     * stronger than -90.
     */
    private int signalIntensity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSignalIntensity() {
        return signalIntensity;
    }

    public void setSignalIntensity(int signalIntensity) {
        this.signalIntensity = signalIntensity;
    }
}

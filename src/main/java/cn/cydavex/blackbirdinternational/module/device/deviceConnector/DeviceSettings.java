/*
 * Holds the three on/off device options: auto pause, auto record and auto sleep.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector;

public class DeviceSettings {

    /**
     * Codes 0, 1 and 2 name the three options in the same order as the fields below.
     */
    public static int DeviceSettingAutoPause = 0;
    public static int DeviceSettingAutoRecord = 1;
    public static int DeviceSettingAutoSleep = 2;

    /**
     * The fields are package-private, so code in this package can set them without the setters.
     * All of them start false.
     */
    boolean isAutoPause;

    boolean isAutoRecord;

    boolean isAutoSleep;

    public boolean isAutoPause() {
        return isAutoPause;
    }

    public void setAutoPause(boolean autoPause) {
        isAutoPause = autoPause;
    }

    public boolean isAutoRecord() {
        return isAutoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        isAutoRecord = autoRecord;
    }

    public boolean isAutoSleep() {
        return isAutoSleep;
    }

    public void setAutoSleep(boolean autoSleep) {
        isAutoSleep = autoSleep;
    }
}

/*
 * Read and write callbacks for device settings, grouped in pairs. Each write reports only a
 * success flag, while each read returns the value itself.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector;

import java.util.List;

public interface ConnectorSettingListener {

    void onReadWheelSize(int wheelSize);
    void onWriteWheelSize(boolean writeSuccess);

    void onReadHeartWarnValue(int warnValue);
    void onWriteHeartWarnValue(boolean writeSuccess);

    void onWriteDeviceSettings(boolean writeSuccess, int type);
    void onReadDeviceSettings(DeviceSettings settings);

    void onWritePage(boolean writeSuccess);
    /**
     * Delivers every page in one list, while a page write reports a single flag.
     */
    void onReadPage(List<DeviceUIPage> allPages);

    void onFormatData(boolean formatSuccess);
    void onRestoreFactory(boolean restoreSuccess);
}

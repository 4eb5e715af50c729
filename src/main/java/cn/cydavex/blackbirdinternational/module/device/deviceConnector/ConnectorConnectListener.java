/*
 * Callbacks for a connector's link state and errors, and for the firmware version and serial
 * number read from the device.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector;

public interface ConnectorConnectListener {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onError(String homeTeamId, int totalList);

    // 固件版本
    void onFirmwareVersion(String version);

    void onReadSerialNumber(String serialNumber);

}

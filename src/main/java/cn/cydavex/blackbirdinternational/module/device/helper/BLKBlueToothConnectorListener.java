/*
 * Callback contract for a Bluetooth connector: device connection state changes, plus speed,
 * cadence, battery and heart-rate updates identified by device address.
 */
package cn.cydavex.blackbirdinternational.module.device.helper;

import android.bluetooth.BluetoothDevice;

public interface BLKBlueToothConnectorListener {
    void connectorStatChanged(BluetoothDevice device, int newStat, int status, int type);

    void singleSpeedUpdate(String address, BLKBlueToothCadenceInfo info1);

    void cadenceUpdate(String address, BLKBlueToothCadenceInfo info);

    void batteryUpdate(String address, int newBattery);

    void heartRateUpdate(String address, int newHeartRate);
}

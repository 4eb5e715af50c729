/*
 * Callbacks for Bluetooth sensor events. Each update names its device by address, and cadence and
 * single-speed updates both carry a BlueToothCadenceInfo.
 */
package cn.cydavex.blackbirdinternational.module.device.ble;

import android.bluetooth.BluetoothDevice;

public interface BlueToothConnectorListener {

    public void connectorStatChanged(BluetoothDevice gatt, int status, int newState, int channel);

    public void heartRateUpdate(String address, int heartRate);

    public void cadenceUpdate(String address, BlueToothCadenceInfo cadence);

    public void singleSpeedUpdate(String address, BlueToothCadenceInfo cadence);

    public void batteryUpdate(String address, int batteryValue);
}

package com.belnolix.oneblekit.Common.Manager;

import android.bluetooth.BluetoothDevice;

import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;

/**
 * What an OBKBleManager reports to its API object. All calls come on the main thread.
 */
public interface OBKBleManagerCallBack {

    /**
     * When Bluetooth is off, no status call follows. After a failed connect, BleDisconnected
     * follows.
     */
    void bleConnectError(String errorString, OBKBleManager bleManager);

    /**
     * BleDisconnected comes after every ended link, including one ended by disconnectBle, but not
     * when connect replaces a link.
     */
    void bleConnectStatus(OBKBleDeviceStatus bleStatus, OBKBleManager bleManager);

    /**
     * The device a connection is being made to.
     */
    void bleConnectDevice(BluetoothDevice bleDevice, OBKBleManager bleManager);

    /**
     * A step of the connection or a received value, for logging.
     */
    void bleConnectLog(String log, OBKBleManager bleManager);

    /**
     * A result of the device protocol; resultId is an ordinal of its result id enum.
     */
    void bleResultData(Object resultObject, int resultId, OBKBleManager bleManager);

    /**
     * A common result; resultId is an ordinal of BleInformationId.
     */
    void bleBaseResultData(Object resultObject, int resultId, OBKBleManager bleManager);
}
